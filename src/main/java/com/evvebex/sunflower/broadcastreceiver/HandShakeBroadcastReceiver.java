/*
 * Processes the server's handshake reply after a TCP connection. When the JSON carries a children
 * list, each child's online flag is written to local user data, a success toast is shown and
 * onSuccess runs. Otherwise the content is parsed as an error through DataPackage.parseError and
 * reported with onFail. Every call ends with abortBroadcast, whether or not content was present.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.tcp.DataPackage;
import com.evvebex.sunflower.tcp.TcpResponse;
import com.evvebex.sunflower.utils.ExToast;

import java.util.List;

import org.json.JSONException;

/**
 * TCP 连接后服务器返回的孩子端在线的信息
 */
public class HandShakeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "HANDSHAKE";

    private HandShakeListener mListener;

    public HandShakeBroadcastReceiver(HandShakeListener listener){
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        if (content != null) {
            MyHandShake myHandShake = new Gson().fromJson(content, MyHandShake.class);
            // An empty children list still counts as success; a missing list sends control to the
            // error branch.
            if (myHandShake != null && myHandShake.children != null) {
                for (OnlineStatus st : myHandShake.children) {
                    Log.d(TAG, "recv online state is " + String.valueOf(st.online));
                    if (st != null && st.id != null){
                        UsersInfoOpt.getInstance().updateLocalUserOnline(st.id, st.online);
                    }
                }

                Log.d(TAG, "HandShake success!");
                ExToast.getInstance().show("连接TCP服务器成功");
                if (mListener != null){
                    mListener.onSuccess();
                }

            }else {
                // If parseError throws JSONException, the catch reports success instead of
                // failure.
                try {
                    TcpResponse.HandShakeFail fail = DataPackage.parseError(content);
                    Log.d(TAG, "HandShake fail!");
                    ExToast.getInstance().show("连接TCP服务器失败(code:" + fail.code + " error:" + fail.error + ")");
                    if (mListener != null){
                        mListener.onFail(fail.error, fail.code);
                    }

                }catch (JSONException e) {
                    Log.d(TAG, "HandShake success!");
                    ExToast.getInstance().show("连接TCP服务器成功");
                    if (mListener != null){
                        mListener.onSuccess();
                    }
                }
            }
        }
        this.abortBroadcast();
    }

    private class MyHandShake{
        /**
         * Gson fills this list from the children array by field name; entries without an id are
         * skipped in onReceive.
         */
        List<OnlineStatus> children;
    }

    private class OnlineStatus{
        String id;
        boolean online;



    }

    public interface HandShakeListener{
        public void onSuccess();

        public void onFail(String error, int code);
    }
}
