package com.evvebex.sunflower.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvebex.sunflower.SunflowerApplication;

/**
 * The app-wide short toast. It needs no Context from the caller (it uses the application) and may
 * be called from any thread: the toast is shown on the main thread. A new message replaces the one
 * on screen instead of queueing behind it.
 */
public class ExToast {

    private static ExToast sInstance;

    private final Context mContext;
    private final Handler mHandler;
    private Toast mToast;

    private ExToast(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized ExToast getInstance() {
        if (sInstance == null) {
            sInstance = new ExToast(SunflowerApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * A null or empty text shows nothing.
     */
    public void show(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    private void showNow(String text) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
