/*
 * Receives heartbeat broadcasts and only writes one debug log line for each; no listener, state or
 * reply is involved.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 接受心跳的接收机 这里不需要触发任何事件 只要记录日志即可
 */
public class HeartBeatReceiver extends BroadcastReceiver {


    private static final String TAG = "HeartBeat";

    public HeartBeatReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "recv heart beat!");
    }
}
