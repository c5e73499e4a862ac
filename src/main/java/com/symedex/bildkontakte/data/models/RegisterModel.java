/*
 * Gson model for a registration result. It holds user and register ids, a token read from "token",
 * a state flag, a list of missing entries, and form errors as lists of messages keyed by name.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class RegisterModel {
    @SerializedName("userId")
    public String userId;

    @SerializedName("registerId")
    public String registerId;

    @SerializedName("token")
    public String registerToken;

    @SerializedName("state")
    public boolean state;

    @SerializedName("missing")
    public List<String> missing;

    @SerializedName("formErrors")
    public Map<String, List<String>> formErrors;
}
