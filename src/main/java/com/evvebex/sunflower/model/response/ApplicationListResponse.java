/*
 * Response wrapper holding the application list parsed from a reply.
 */
package com.evvebex.sunflower.model.response;

import com.google.gson.annotations.SerializedName;
import com.evvebex.sunflower.dao.SpecialApps;

import java.util.List;

public class ApplicationListResponse {
    /**
     * Gson reads the JSON key applications into this field, so the Java name differs from the wire
     * name.
     */
    @SerializedName("applications")
    private List<SpecialApps> applicationItems;

    public List<SpecialApps> getApplicationItems() {
        return applicationItems;
    }

    public void setApplicationItems(List<SpecialApps> applicationItems) {
        this.applicationItems = applicationItems;
    }
}
