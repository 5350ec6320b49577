/*
 * Network callback for a child's position history that passes each success or failure first to the
 * listener given to setListener and then to NetworkHandler's own handling, so setListener must be
 * called before the request completes.
 */
package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.model.response.ChildHistoryPosResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 异步回调，获取儿童的历史坐标
 * 
 */
public class ChildHistoryPosCallback extends NetworkHandler<ChildHistoryPosResponse> {

	public interface ChildHistoryPosCallbackListener {
		public void success(ChildHistoryPosResponse result,
				retrofit.client.Response response);

		public void failure(RetrofitError error);
	}

	private ChildHistoryPosCallbackListener mListener;

	@Override
	public void success(ChildHistoryPosResponse result,
			retrofit.client.Response response) {
		// The listener runs before the base handling, the reverse of the order in ConfigCallback.
		mListener.success(result, response);
		super.success(result, response);
	}

	@Override
	public void failure(RetrofitError error) {
		mListener.failure(error);
		super.failure(error);
	}

	public void setListener(ChildHistoryPosCallbackListener listener) {
		mListener = listener;
	}

}
