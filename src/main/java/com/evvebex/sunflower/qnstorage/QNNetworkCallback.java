package com.evvebex.sunflower.qnstorage;

/**
 * Result of a QNHttpClient upload, delivered on the main thread.
 */
public interface QNNetworkCallback {

    void onSuccess(QNFileInfo info);

    /**
     * @param result why the upload failed (the HTTP status and body, or the I/O error)
     */
    void onFail(String result);
}
