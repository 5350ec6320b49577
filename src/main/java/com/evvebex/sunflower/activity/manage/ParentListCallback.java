/*
 * Retrofit handler for parent-list responses that forwards each success or failure to a listener
 * before running NetworkHandler's own handling. setListener must be called before a response
 * arrives, because both callbacks call the listener without a null check.
 */
package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.model.response.ParentListResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParentListCallback extends NetworkHandler<ParentListResponse>{

	public interface ParentListCallbackListener {
		public void success(ParentListResponse t, Response response);
		public void failure(RetrofitError arg0);
	}

	private ParentListCallbackListener mListener;
	
	@Override
	public void failure(RetrofitError arg0) {
		mListener.failure(arg0);
		super.failure(arg0);
	}
	
	@Override
	public void success(ParentListResponse t, Response response) {
		mListener.success(t, response);
		super.success(t, response);
	}

	public void setListener(ParentListCallbackListener listener) {
		this.mListener = listener;
	}
	
}
