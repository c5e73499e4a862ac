/*
 * Gson model with the same error, errno and error_description keys as BaseModel, but no data
 * payload.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class MaintenanceModeModel {
    @SerializedName("error")
    public boolean error;

    @SerializedName("errno")
    public int errorNumber;

    @SerializedName("error_description")
    public String[] errorDescription;
}
