/*
 * Network handler for version-check responses that can hold an UpdateVersionListener and a layout
 * View. Its success and failure overrides only pass results to the base NetworkHandler. The view
 * can be given to the constructor or to setUpdateView.
 */
package com.evvebex.sunflower.activity.me;

import android.view.View;

import com.evvebex.sunflower.model.response.UpdateVersionResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateVersion extends NetworkHandler<UpdateVersionResponse> {

    private UpdateVersionListener mListener;
    private View mLayoutView;

    public UpdateVersion() {
        super();
    }
    
    public UpdateVersion(View updateView) {
        super();
        mLayoutView = updateView;
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
    }

    @Override
    public void success(UpdateVersionResponse updateVersionResponse, Response response) {
        super.success(updateVersionResponse, response);
    }
    
    public void setUpdateListener(UpdateVersionListener listener){
        mListener = listener;
    }
    
    /**
     * Unlike the one-argument constructor, this method rejects null with IllegalArgumentException.
     */
    public void setUpdateView(View updateView){
        if(null == updateView){
            throw new IllegalArgumentException("view should not be null");
        }
        mLayoutView = updateView;
    }

    public interface UpdateVersionListener {
        /**
         * Unlike UpdateVersionCallback's listener, this success method also receives a View.
         */
        public void success(View view, UpdateVersionResponse updateVersionResponse, Response response);
        public void failure(RetrofitError error);
    }
}
