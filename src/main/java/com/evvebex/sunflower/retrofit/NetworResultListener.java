/*
 * Callback contract: typed data plus raw Response on success, or a RetrofitError.
 */
package com.evvebex.sunflower.retrofit;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface NetworResultListener<T> {

    public void onSuccess(T data, Response response);

    public void onFailure(RetrofitError error);

}
