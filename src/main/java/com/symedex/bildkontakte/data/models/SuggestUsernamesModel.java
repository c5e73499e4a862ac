/*
 * Gson-mapped reply with two flags; the usernames list is read from the JSON key
 * nicknameSuggestions, not usernames.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SuggestUsernamesModel {
    @SerializedName(value="usernameForbidden")
    public boolean usernameForbidden;

    @SerializedName(value="userExists")
    public boolean userExists;

    @SerializedName(value="nicknameSuggestions")
    public List<String> usernames;
}
