/*
 * Receives either a typed Retrofit result with its response, or a Retrofit error.
 */
package com.evvebex.sunflower.activity.manage;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface NetworkFeedCallback<T> {
	public void success(T t, Response response);
	public void failure(RetrofitError arg0);
}
