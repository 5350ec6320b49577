/*
 * Reads a code and an error string from the broadcast's JSON content, logs them under the TCP tag,
 * and forwards both to the listener given at construction.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP 服务器上传错误
 */
public class ErrorReceiver extends BroadcastReceiver {

    private ErrorListener mListener;

    public ErrorReceiver(ErrorListener listener){
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        try {
            JSONObject jsonObject = new JSONObject(content);
            // getString turns a numeric code into text; missing keys or bad JSON go to the catch,
            // which only prints the stack trace, so the listener hears nothing.
            String code = jsonObject.getString("code");
            String error = jsonObject.getString("error");

            Log.d("TCP", "Recv Error --> code[" + code + "] error[" + error +"]");
            onError(code, error);

            if (mListener != null){
                mListener.onError(code, error);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onError(String code, String error) {
    }

    public interface ErrorListener{
        void onError(String code, String error);
    }
}
