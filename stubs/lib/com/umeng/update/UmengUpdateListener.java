// Stand-in for com.umeng.update.UmengUpdateListener of the Umeng update SDK (not served by any
// registry).
package com.umeng.update;

/**
 * Receives the result of UmengUpdateAgent.update on the main thread. updateStatus: 0 a newer
 * version exists (updateInfo describes it), 1 up to date, 2 not on Wi-Fi while only Wi-Fi is
 * allowed, 3 time-out or other failure.
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
