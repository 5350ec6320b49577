/*
 * Passes data-update notices to a listener. The "content" extra must hold JSON with "id" and
 * "type", which are wrapped in an UpdateCommondInfo and handed over. If either key is missing,
 * getString throws, the error is printed, and the listener is not called.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDataReceiver extends BroadcastReceiver{

    /**
     * Optional; a null listener means the parsed notice is simply discarded.
     */
    private UpdateDataListener mListener;

    public UpdateDataReceiver(UpdateDataListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        try {
            JSONObject json = new JSONObject(content);
            String userId = json.getString("id");
            String type = json.getString("type");

            // Only the type is logged; the id goes to the listener alone.
            Log.d("TCP", "Recv Update Data --> type[" + type + "]");
            UpdateCommondInfo model = new UpdateCommondInfo(userId, type);
            if (mListener != null) {
                mListener.update(model);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface UpdateDataListener {
        void update(UpdateCommondInfo data);
    }

    /**
     * Non-static inner class, so each instance is bound to a receiver instance and cannot be
     * created without one.
     */
    public class UpdateCommondInfo {
        public UpdateCommondInfo(String userId, String type) {
            this.id = userId;
            this.type = type;
        }
        private String id;
        private String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
