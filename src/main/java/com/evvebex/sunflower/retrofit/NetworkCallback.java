/*
 * A Retrofit Callback that also carries a string tag and a cancel flag.
 */
package com.evvebex.sunflower.retrofit;

import retrofit.Callback;

public interface NetworkCallback<T> extends Callback<T> {
	
	String getTag();
	
	String setTag(String tag);
	
	boolean isCanceled();
	
	void cancel();
	
}
