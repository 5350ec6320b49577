/*
 * Network callback for the config response that lets NetworkHandler handle each success or failure
 * before passing it on to the listener given to setListener, which must be set before the response
 * arrives.
 */
package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.model.response.ConfigResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * deal with the configs synchronized from the server
 * 
 */
public class ConfigCallback extends NetworkHandler<ConfigResponse> {

	public interface ConfigListener {
		public void success(ConfigResponse result,
				retrofit.client.Response response);

		public void failure(RetrofitError error);
	}

	private ConfigListener mListener;

	@Override
	public void success(ConfigResponse result,
			retrofit.client.Response response) {
		// Base handling comes first here, so the listener sees the result only after it.
		super.success(result, response);
		mListener.success(result, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		mListener.failure(error);
	}

	public void setListener(ConfigListener listener) {
		mListener = listener;
	}
}
