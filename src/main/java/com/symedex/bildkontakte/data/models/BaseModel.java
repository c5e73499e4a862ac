/*
 * Gson envelope for a response, holding an error flag, an error number, description strings and
 * the payload of type T under "data".
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

public class BaseModel<T> {
    @SerializedName("error")
    public boolean error;

    @SerializedName("errno")
    public int errorNumber;

    @SerializedName("error_description")
    public String[] errorDescription;

    @SerializedName("data")
    public T data;
}
