/*
 * Wraps a Retrofit callback so that subclasses can update local data and then call super, which
 * runs NetworkHandler and then forwards the result to an optional listener. The tag lets a caller
 * hand context to the subclass's success handler.
 */
package com.evvebex.sunflower.model.opt;

import android.util.Log;

import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.retrofit.RestError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Network callback that forwards results to an optional listener and carries a tag object.
 */
public class OptCallback<T> extends NetworkHandler<T> {
	private transient Callback<T> mCallbackListener;
	
	// Additional object with any class type
	private Object mTag;
	
    public void setNetworkCallback(Callback<T> callback) {
        this.mCallbackListener = callback;
    }
    
    public void setObject(Object tag) {
    	this.mTag = tag;
    }
    
    public Object getObject () {
    	return this.mTag;
    }
    
    @Override
    public void failure(RetrofitError error) {
    	super.failure(error);
    	if(error.getResponse()!=null) {
    		int statusCode = error.getResponse().getStatus();
    		// For status 500 or 501 the body is read as a RestError and its details are logged.
    		// Any other status logs the error message.
    		if(statusCode == 500 || statusCode == 501) {
    			RestError restError = (RestError)error.getBodyAs(RestError.class);
    			Log.d("Error", restError.errorDetails);
    		} else {
    			Log.d("Error", error.getMessage());
    		}
    	}
    	// The listener is notified whether or not a response was present.
    	if(mCallbackListener!=null) {
    		mCallbackListener.failure(error);
    	}
    }
    
    @Override
    public void success(T result, Response response) {
    	// The base handler runs before the listener.
    	super.success(result, response);
    	if(mCallbackListener!=null) {
    		mCallbackListener.success(result, response);
    	}
    }
}
