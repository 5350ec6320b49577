package com.evvebex.sunflower.model.response;

/**
 * Reply of GET and PATCH /students/{stu_id}/config.
 */
public class ConfigResponse {
    private Config config;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
