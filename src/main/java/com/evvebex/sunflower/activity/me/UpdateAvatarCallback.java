/*
 * Connects the avatar-update network handler to a plain listener. Each success or failure first
 * goes through the base NetworkHandler and is then passed to whatever listener setListener
 * installed.
 */
package com.evvebex.sunflower.activity.me;

import com.evvebex.sunflower.model.response.UpdateAvatarResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateAvatarCallback extends NetworkHandler<UpdateAvatarResponse>{
    
    private UpdateAvatarListener mUpdateAvatarListener;

    @Override
    public void failure(RetrofitError error) {
        // The base handler runs first, so its generic handling is done before the listener reacts.
        super.failure(error);
        // Results that arrive before setListener is called are handled only by the base class.
        if (mUpdateAvatarListener != null) {
            mUpdateAvatarListener.failure(error);
        }
    }

    @Override
    public void success(UpdateAvatarResponse updateAvatarResponse, Response response) {
        super.success(updateAvatarResponse, response);
        if (mUpdateAvatarListener != null) {
            mUpdateAvatarListener.success(updateAvatarResponse, response);
        }
    }

    public void setListener(UpdateAvatarListener updateAvatarListener){
        mUpdateAvatarListener = updateAvatarListener;
    }
    
    public interface UpdateAvatarListener{
        public void success(UpdateAvatarResponse updateAvatarResponse, Response response);
        public void failure(RetrofitError error);
    }
}
