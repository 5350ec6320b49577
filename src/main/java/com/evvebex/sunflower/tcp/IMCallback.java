/*
 * Callback with start, success and failure hooks for a transfer.
 */
package com.evvebex.sunflower.tcp;

public interface IMCallback {
    public void onTranslateStart();
    public void onTranslateSuccess();
    public void onTranslateFail();
}
