/*
 * Adapts the retrofit callback for special-number requests: it runs NetworkHandler's own handling
 * first, then forwards the same result to the listener given to setListener.
 */
package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.model.response.SpecialNumberResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpecialNumberCallback extends NetworkHandler<SpecialNumberResponse> {

    public interface SpecialNumberChildrenListener {
        void success(SpecialNumberResponse specialNumberResponse, Response response);

        void failure(RetrofitError error);
    }

    /**
     * Must be set before the request completes, because both callbacks call it without a null
     * check.
     */
    private SpecialNumberChildrenListener mListener;

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        mListener.failure(error);
    }

    @Override
    public void success(SpecialNumberResponse specialNumberResponse, Response response) {
        super.success(specialNumberResponse, response);
        mListener.success(specialNumberResponse, response);
    }

    public void setListener(SpecialNumberChildrenListener listener) {
        mListener = listener;
    }
}
