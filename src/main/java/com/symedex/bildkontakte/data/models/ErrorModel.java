/*
 * Gson model for an error response, holding an error string and its description.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class ErrorModel {
    @SerializedName("error")
    public String error;

    @SerializedName("error_description")
    public String errorDescription;
}
