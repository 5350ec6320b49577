/*
 * Version-check handler used by UpdateActivity. Each result goes through the base NetworkHandler
 * and then to the listener. setUpdateListener must be called before the request returns, because
 * both overrides call mListener without a null check.
 */
package com.evvebex.sunflower.activity.me;

import com.evvebex.sunflower.model.response.UpdateVersionResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateVersionCallback extends NetworkHandler<UpdateVersionResponse> {

    private UpdateVersionListener mListener;

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        mListener.failure(error);
    }

    @Override
    public void success(UpdateVersionResponse updateVersionResponse, Response response) {
        super.success(updateVersionResponse, response);
        mListener.success(updateVersionResponse, response);
    }
    
    public void setUpdateListener(UpdateVersionListener listener){
        mListener = listener;
    }

    public interface UpdateVersionListener {
        public void success(UpdateVersionResponse updateVersionResponse, Response response);
        public void failure(RetrofitError error);
    }
}
