// Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (not served by any
// registry). It asks the update service at the URL of the system property "sunflower.update"
// (default: "update" under the REST base URL of "sunflower.api") with a plain HTTP GET for
// {"version_code": int, "version": String, "update_log": String, "path": String} and compares
// version_code with the installed versionCode.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for a newer version of the app and shows it.
 */
public class UmengUpdateAgent {

    private static final String DEFAULT_API = "https://api.service.example/v2/index.php/";

    private static final int STATUS_YES = 0;

    private static final int STATUS_NO = 1;

    private static final int STATUS_NO_WIFI = 2;

    private static final int STATUS_TIMEOUT = 3;

    private static final int TIMEOUT_MS = 10000;

    private static boolean updateOnlyWifi = true;

    private static UmengUpdateListener updateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /**
     * The listener of every later update() call; replaces the previous one.
     */
    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Checks on a background thread; the listener set at this call gets the result once, on the
     * main thread. Shows no dialog of its own.
     */
    public static void update(Context context) {
        final Context appContext = context.getApplicationContext();
        final UmengUpdateListener listener = updateListener;
        if (updateOnlyWifi && !isOnWifi(appContext)) {
            deliver(listener, STATUS_NO_WIFI, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                UpdateResponse response = null;
                try {
                    JSONObject json = new JSONObject(get(System.getProperty("sunflower.update",
                            System.getProperty("sunflower.api", DEFAULT_API) + "update")));
                    int installed = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), 0).versionCode;
                    if (json.getInt("version_code") > installed) {
                        response = new UpdateResponse(json.optString("version"),
                                json.optString("update_log"), json.optString("path"));
                        status = STATUS_YES;
                    } else {
                        status = STATUS_NO;
                    }
                } catch (Exception e) {
                    status = STATUS_TIMEOUT;
                }
                deliver(listener, status, response);
            }
        }).start();
    }

    /**
     * A dialog naming the new version with its change log. "Update now" opens the APK address.
     */
    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static boolean isOnWifi(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void deliver(final UmengUpdateListener listener, final int status,
            final UpdateResponse response) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(status, response);
            }
        });
    }

    /**
     * The body of a successful GET, as UTF-8 text.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
