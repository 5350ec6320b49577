package com.evvebex.sunflower.retrofit;

import com.evvebex.sunflower.model.response.ResultResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for calls whose reply carries nothing but a result (for example deleting a child). The
 * base handling runs first, then the listener, if one is set.
 */
public class CallbackForNoResponse extends NetworkHandler<ResultResponse> {

    public interface CallbackForNoResponseListener {
        void success(ResultResponse noResponse, Response response);

        void failure(RetrofitError error);
    }

    private CallbackForNoResponseListener mListener;

    public CallbackForNoResponse() {
    }

    public void setListener(CallbackForNoResponseListener listener) {
        mListener = listener;
    }

    @Override
    public void success(ResultResponse noResponse, Response response) {
        super.success(noResponse, response);
        if (mListener != null) {
            mListener.success(noResponse, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        if (mListener != null) {
            mListener.failure(error);
        }
    }
}
