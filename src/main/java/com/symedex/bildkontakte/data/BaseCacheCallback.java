/*
 * Hands data from a cache-only request to an ApiCallback with the cached flag true, and stays
 * silent otherwise.
 */
package com.symedex.bildkontakte.data;

import com.symedex.bildkontakte.data.models.BaseModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseCacheCallback<T> implements Callback<BaseModel<T>> {

    private final ApiCallback<T> callback;

    public BaseCacheCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void success(BaseModel<T> baseModel, Response response) {
        if (callback != null) {
            if (baseModel != null && !baseModel.error) {
                callback.onSuccess(baseModel.data, true);
            }
        }
    }

    /**
     * Failures, including a cache miss, are ignored, so the caller hears nothing when no cached
     * copy exists.
     */
    @Override
    public void failure(RetrofitError error) {
    }
}
