/*
 * Passes user-profile responses through the base NetworkHandler and then to an UpdateMeListener.
 * setListener must be called before the request completes, because both overrides call the
 * listener without a null check.
 */
package com.evvebex.sunflower.activity.me;

import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateMeCallback extends NetworkHandler<UserResponse> {
	
	private UpdateMeListener mUpdateMeListener;
	
	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		mUpdateMeListener.failure(error);
	}

	@Override
	public void success(UserResponse updateAvatarResponse, Response response) {
		super.success(updateAvatarResponse, response);
		mUpdateMeListener.sucess(updateAvatarResponse, response);
	}
    
    public void setListener(UpdateMeListener updateAvatarListener){
    	mUpdateMeListener = updateAvatarListener;
    }
    
    public interface UpdateMeListener{
        /**
         * The listener method is spelled "sucess" and implementers must use that exact name.
         */
        public void sucess(UserResponse updateAvatarResponse, Response response);
        public void failure(RetrofitError error);
    }
    
}
