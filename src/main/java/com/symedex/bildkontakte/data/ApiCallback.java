package com.symedex.bildkontakte.data;

import com.symedex.bildkontakte.data.models.BaseModel;

import retrofit.RetrofitError;

/**
 * Receives the outcome of an API call through exactly one of three paths: success, transport or
 * HTTP error, or a response whose payload reports an error.
 */
public interface ApiCallback<T> {

    /**
     * Notifies the caller of the success
     *
     * @param data received API response
     * @param fromCache <code>true</code> when resource is loaded from cache
     */
    void onSuccess(T data, boolean fromCache);

    /**
     * Notifies the caller of API errors
     *
     * @param errorType type of the error
     * @param retrofitError the Retrofit error object
     * @param data received API response
     */
    void onError(ErrorType errorType, RetrofitError retrofitError, T data);

    /**
     * Notifies the caller of data errors
     *
     * @param errorType type of the error
     * @param data received response
     */
    void onDataError(ErrorType errorType, BaseModel<T> data);
}
