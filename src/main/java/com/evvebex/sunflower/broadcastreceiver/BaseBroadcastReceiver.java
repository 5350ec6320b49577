/*
 * Generic receiver that only stores one listener of type T for subclasses; setmListener and
 * setOnBroadcastReceiver write the same field, and its own onReceive does nothing.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseBroadcastReceiver<T> extends BroadcastReceiver {
    private T mListener;

    public T getmListener() {
        return mListener;
    }

    public void setmListener(T mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public void setOnBroadcastReceiver(T onBroadcastReceiver){
        this.mListener = onBroadcastReceiver;
    }
}
