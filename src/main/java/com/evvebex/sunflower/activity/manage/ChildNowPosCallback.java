/*
 * Same forwarding as ChildHistoryPosCallback, but for a single current Location: each result or
 * error goes to the listener first, then to NetworkHandler, and a listener must be set before the
 * call completes.
 */
package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.dao.Location;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 异步回调，获取儿童当时坐标
 * 
 */
public class ChildNowPosCallback extends NetworkHandler<Location> {

	public interface ChildNowPosCallbackListener {
		public void success(Location result, retrofit.client.Response response);

		public void failure(RetrofitError error);
	}

	private ChildNowPosCallbackListener mListener;

	@Override
	public void success(Location result, retrofit.client.Response response) {
		mListener.success(result, response);
		super.success(result, response);
	}

	@Override
	public void failure(RetrofitError error) {
		mListener.failure(error);
		super.failure(error);
	}

	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void setListener(ChildNowPosCallbackListener listener) {
		mListener = listener;
	}

}
