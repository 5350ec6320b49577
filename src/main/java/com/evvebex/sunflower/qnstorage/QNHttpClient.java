package com.evvebex.sunflower.qnstorage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.utils.URLHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Picture upload in the form of Qiniu's (七牛) form upload: a multipart/form-data POST to the upload
 * URL (system property sunflower.upload) with the fields token, key (left out when null: the
 * service names the file) and file. The service answers {"key": "<stored name>", "hash": "..."};
 * the callback gets the stored name on the main thread.
 */
public class QNHttpClient {

    /** Qiniu's form upload host, the service the code names. */
    private static final String DEFAULT_UPLOAD_SITE = "http://upload.qiniu.com/";

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /** File name sent with an upload from memory (the app's cropped avatars are JPEG). */
    private static final String BYTES_FILE_NAME = "image.jpg";

    private static QNHttpClient sInstance;

    private final OkHttpClient mClient;
    private final Handler mMainHandler;

    private QNHttpClient() {
        mClient = new OkHttpClient();
        mClient.setConnectTimeout(Constant.CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        mClient.setReadTimeout(Constant.RW_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        mClient.setWriteTimeout(Constant.RW_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized QNHttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new QNHttpClient();
        }
        return sInstance;
    }

    /**
     * Uploads the file at filePath.
     *
     * @param token  sent as the token field (the app passes the logged-in user's session token)
     * @param key    the name to store under, or null to let the service choose
     * @param params extra form fields, or null
     */
    public void uploadImage(String filePath, String token, String key,
            QNNetworkCallback callback, Map<String, String> params) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            deliverFailure(callback, "file not found: " + filePath);
            return;
        }
        upload(RequestBody.create(OCTET_STREAM, file), file.getName(), token, key, callback,
                params);
    }

    /**
     * Uploads data; the other arguments as for the file upload.
     */
    public void uploadImage(byte[] data, String token, String key,
            QNNetworkCallback callback, Map<String, String> params) {
        if (data == null) {
            deliverFailure(callback, "no data");
            return;
        }
        upload(RequestBody.create(OCTET_STREAM, data), key != null ? key : BYTES_FILE_NAME, token,
                key, callback, params);
    }

    /**
     * The URL of a stored picture; the same as URLHelper.getAbsoluteUrl(name).
     */
    public String getImageUrl(String name) {
        return URLHelper.getAbsoluteUrl(name);
    }

    private void upload(RequestBody fileBody, String fileName, String token, String key,
            final QNNetworkCallback callback, Map<String, String> params) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        builder.addFormDataPart("token", token == null ? "" : token);
        if (key != null) {
            builder.addFormDataPart("key", key);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        builder.addFormDataPart("file", fileName, fileBody);

        Request request;
        try {
            request = new Request.Builder()
                    .url(System.getProperty("sunflower.upload", DEFAULT_UPLOAD_SITE))
                    .post(builder.build())
                    .build();
        } catch (IllegalArgumentException e) {
            deliverFailure(callback, e.getMessage());
            return;
        }

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliverFailure(callback, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    deliverFailure(callback, response.code() + " " + body);
                    return;
                }
                QNFileInfo info = null;
                try {
                    info = new Gson().fromJson(body, QNFileInfo.class);
                } catch (RuntimeException e) {
                    info = null;
                }
                if (info == null || TextUtils.isEmpty(info.getName())) {
                    deliverFailure(callback, "no key in the answer: " + body);
                    return;
                }
                deliverSuccess(callback, info);
            }
        });
    }

    private void deliverSuccess(final QNNetworkCallback callback, final QNFileInfo info) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(info);
            }
        });
    }

    private void deliverFailure(final QNNetworkCallback callback, final String message) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(message);
            }
        });
    }
}
