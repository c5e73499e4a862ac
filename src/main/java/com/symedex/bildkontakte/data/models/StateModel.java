/*
 * Gson-mapped reply with a boolean from key state and a map of string lists from formErrors.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class StateModel {
    @SerializedName(value="state")
    public boolean state;

    @SerializedName(value="formErrors")
    public Map<String, List<String>> formErrors;
}
