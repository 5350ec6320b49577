/*
 * Gson model of a REST error body, mapping the JSON fields code, msg and error onto public fields.
 */
package com.evvebex.sunflower.retrofit;

import com.google.gson.annotations.SerializedName;

public class RestError {

	@SerializedName("code")
	public int code;
	
	@SerializedName("msg")
	public String  msg;
	
	@SerializedName("error")
	public String errorDetails;
}
