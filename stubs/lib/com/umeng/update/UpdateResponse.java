// Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK (not served by any
// registry): the newest version as the update service describes it.
package com.umeng.update;

/**
 * The newest version: its name, its change log and the address of its APK.
 */
public class UpdateResponse {

    public final String version;

    public final String updateLog;

    public final String path;

    UpdateResponse(String version, String updateLog, String path) {
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
