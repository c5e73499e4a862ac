/*
 * Gson model for the version check. It holds update and force-update flags, an integer forceTill,
 * the last allowed version and target OS strings, and a list of supported versions, each an app
 * version string with an integer OS value.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastAllowedVersionModel {
    @SerializedName("updateAvailable")
    public boolean updateAvailable;

    @SerializedName("forceUpdate")
    public boolean forceUpdate;

    @SerializedName("forceTill")
    public int forceTill;

    @SerializedName("lastAllowedVersion")
    public String lastAllowedVersion;

    @SerializedName("targetOS")
    public String targetOS;

    @SerializedName("versions")
    public ArrayList<SupportedVersion> versions;

    public static final class SupportedVersion {

        @SerializedName("app")
        public String app;

        @SerializedName("os")
        public int os;
    }
}
