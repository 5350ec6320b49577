package com.evvebex.sunflower.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.retrofit.RestError;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Small helpers shared by screens, adapters and the TCP layer.
 */
public class CommonUtils {

    // The colours WatchManagerFragment uses for the same state.
    private static final int COLOR_ONLINE = 0xff2ccf22;
    private static final int COLOR_OFFLINE = 0xff9f9f9f;

    /**
     * The standard toast for a failed REST call. Both arguments may be null: the context of a
     * detached fragment is null, and the image upload reports its failures with a null error.
     * With no HTTP reply the text is the network error; with a reply it is the server's message
     * from the RestError body ({code, msg, error}), else the HTTP status line.
     */
    public static void networkCommonOnfailure(Context ctx, RetrofitError error) {
        Context context = ctx != null ? ctx : SunflowerApplication.getInstance();
        ExToast.getInstance().show(getFailureMessage(context, error));
    }

    private static String getFailureMessage(Context context, RetrofitError error) {
        String networkError = context.getString(R.string.network_isnot_available);
        if (error == null) {
            return networkError;
        }
        Response response = error.getResponse();
        if (error.getKind() == RetrofitError.Kind.NETWORK || response == null) {
            return networkError;
        }
        try {
            RestError restError = (RestError) error.getBodyAs(RestError.class);
            if (restError != null) {
                if (!TextUtils.isEmpty(restError.msg)) {
                    return restError.msg;
                }
                if (!TextUtils.isEmpty(restError.errorDetails)) {
                    return restError.errorDetails;
                }
            }
        } catch (Exception e) {
            // The body is not a RestError: fall back to the status line.
        }
        if (!TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        return response.getStatus() + " " + response.getReason();
    }

    public static boolean isNetWorkConnected(Context ctx) {
        Context context = ctx != null ? ctx : SunflowerApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Big-endian: [0] is the high byte, [1] the low byte. The TCP frame reader must read the
     * length, seq and command fields in the same order.
     */
    public static byte[] shortToByte(short value) {
        return new byte[]{(byte) ((value >> 8) & 0xff), (byte) (value & 0xff)};
    }

    /**
     * Cleans the body of a TCP broadcast before Gson parses it: a body that arrives as a quoted
     * JSON string is unquoted, and anything before the first '{' or after the last '}' is cut.
     * Text without an object is returned trimmed, so Gson reports it as a syntax error.
     */
    public static String TcpContentFilter(String content) {
        if (content == null) {
            return null;
        }
        String text = content.trim();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            try {
                String unquoted = new Gson().fromJson(text, String.class);
                if (unquoted != null) {
                    text = unquoted.trim();
                }
            } catch (Exception e) {
                // Not a valid JSON string: keep the text as it is.
            }
        }
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start >= 0 && end > start) {
            text = text.substring(start, end + 1);
        }
        return text;
    }

    /**
     * Online or offline state of a child row: the status text and its colour, and the row's
     * background.
     */
    public static void setTextColor(Context context, TextView status, View background,
            boolean online) {
        if (online) {
            status.setText(context.getString(R.string.status_online));
            status.setTextColor(COLOR_ONLINE);
            if (background != null) {
                background.setBackgroundResource(R.drawable.bg_online);
            }
        } else {
            status.setText(context.getString(R.string.status_offline));
            status.setTextColor(COLOR_OFFLINE);
            if (background != null) {
                background.setBackgroundResource(R.drawable.bg_offline);
            }
        }
    }
}
