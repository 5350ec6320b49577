package com.evvebex.sunflower.model.response;

/**
 * Reply of GET /version: the newest version available.
 */
public class UpdateVersionResponse {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
