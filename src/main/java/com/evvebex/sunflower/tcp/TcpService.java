package com.evvebex.sunflower.tcp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvebex.sunflower.SunflowerApplication;

/**
 * Keeps the push channel of TcpConnectionManager up while a user is logged in; the system restarts
 * it if it is killed. Started by SunflowerApplication.startSunflowerService and stopped on logout,
 * after the channel itself has been closed. Nothing binds to it.
 */
public class TcpService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (SunflowerApplication.getInstance().isLogin()) {
            TcpConnectionManager.getInstance().login();
        }
        return START_STICKY;
    }
}
