/*
 * Passes a special-number edit result on to a listener after NetworkHandler's own handling runs.
 * On both success and failure, super is called first and the listener then gets the same
 * arguments. setListener must be called before the response arrives, because mListener is used
 * without a null check.
 */
package com.evvebex.sunflower.retrofit.callbacks;

import com.evvebex.sunflower.dao.SpecialNumber;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditSpecialNumberCallback extends NetworkHandler<SpecialNumber>{
	public interface SpecialNumberEditListener{
		void failure(RetrofitError error );
		void success(SpecialNumber data, Response response);
	}
	private SpecialNumberEditListener mListener;
	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		mListener.failure(error);
	}

	@Override
	public void success(SpecialNumber data, Response response) {
		super.success(data, response);
		mListener.success(data, response);
	}

	public void setListener(SpecialNumberEditListener listener) {
		this.mListener = listener;
	}

}
