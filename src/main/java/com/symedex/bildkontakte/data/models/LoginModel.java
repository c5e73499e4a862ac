/*
 * Holds the single field that Gson fills from the answer's "access_token" key; it stays null when
 * that key is absent.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the OAuth token request (and of the Facebook connect). Only the access token is used;
 * a missing or empty one counts as a failed login.
 */
public class LoginModel {
    @SerializedName("access_token")
    public String accessToken;
}
