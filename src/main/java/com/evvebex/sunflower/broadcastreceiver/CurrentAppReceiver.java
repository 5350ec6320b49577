/*
 * Parses the broadcast's JSON content into a CurrentApp holding id, app_id and app_name from its
 * current_app object, and hands it to the listener if one is set.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvebex.sunflower.utils.ExToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孩子端当前应用
 */
public class CurrentAppReceiver extends BroadcastReceiver {
    private OnCurrentAppListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        String str = intent.getStringExtra("content");

        try {
            // Any missing key or malformed JSON throws JSONException: a toast is shown and the
            // listener is not called.
            JSONObject jsonObject = new JSONObject(str);
            JSONObject currentObj = jsonObject.getJSONObject("current_app");
            CurrentApp currentApp = new CurrentApp();
            currentApp.id = currentObj.getString("id");
            currentApp.app_id = currentObj.getString("app_id");
            currentApp.app_name = currentObj.getString("app_name");


            if (mListener != null){
                mListener.onMessageArrival(currentApp);
            }

        } catch (JSONException e) {
            ExToast.getInstance().show("孩子端当前应用解析出错");
        }

    }

    public void setCurrentAppListener(OnCurrentAppListener listener){
        this.mListener = listener;
    }

    public interface OnCurrentAppListener{
        void onMessageArrival(CurrentApp app);
    }

    /**
     * Plain holder filled field by field; as a non-static inner class it can only be created
     * through a CurrentAppReceiver instance.
     */
    public class CurrentApp{
        public String id;
        public String app_name;
        public String app_id;
    }

}
