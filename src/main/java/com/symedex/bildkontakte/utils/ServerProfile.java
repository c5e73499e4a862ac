/*
 * Holds the API and image server base URLs, build flags, and two pairs of API client credentials,
 * one for phones and one for tablets. getClientId and getClientSecret both choose their pair with
 * Utils.isTablet(), so on one device they return values from the same pair.
 */
package com.symedex.bildkontakte.utils;

public class ServerProfile {

    public final static String CLIENT_ID = "YOUR_CLIENT_ID";
    public final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public final static String CLIENT_ID_TABLET = "YOUR_TABLET_CLIENT_ID";
    public final static String CLIENT_SECRET_TABLET = "YOUR_TABLET_CLIENT_SECRET";

    public final static String API_BASE_URL = "https://api.service.example";
    /**
     * Ends with a slash because constructImageUrlWithSize appends the size segment directly after
     * it.
     */
    public final static String IMAGE_BASE_URL = "http://images.cdn.example/images/user/";
    public final static boolean DEBUG_BUILD = false;
    public final static boolean DEBUG_PICASSO = false;




    /**
     * Returns false without reading DEBUG_BUILD, so changing that constant does not change this
     * result.
     */
    public static boolean isDebugBuild() {
        return false;
    }

    public static String getClientId() {
        return (Utils.isTablet()) ?
            CLIENT_ID_TABLET :
            CLIENT_ID
        ;
    }

    public static String getClientSecret() {
        return (Utils.isTablet()) ?
            CLIENT_SECRET_TABLET :
            CLIENT_SECRET
        ;
    }

}
