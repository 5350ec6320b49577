/*
 * Relays the outcome of an image upload request to an optional listener after the base network
 * handler has run, passing along a chat message stored beforehand. The message and listener are
 * plain fields set through the setters, so they must be in place before the response arrives. With
 * no listener, only the base handling happens.
 */
package com.evvebex.sunflower.chat;

import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.model.response.UpdateAvatarResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateImageCallback extends NetworkHandler<UpdateAvatarResponse> {
    private UpdateImageListener mUpdateImageListener;
    private IMMessage message;

    public void failure(RetrofitError error) {
        super.failure(error);
        if (null != mUpdateImageListener) {
            mUpdateImageListener.failure(error);
        }
    }

    public void success(UpdateAvatarResponse response, Response response2) {
        super.success(response, response2);
        if (null != mUpdateImageListener) {
            mUpdateImageListener.success(response, response2, message);
        }
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setListener(UpdateImageListener updateImageListener) {
        this.mUpdateImageListener = updateImageListener;
    }

    public interface UpdateImageListener {
        public void failure(RetrofitError error);

        public void success(UpdateAvatarResponse response, Response response2, IMMessage message);
    }
}
