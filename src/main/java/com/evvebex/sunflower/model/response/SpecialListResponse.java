/*
 * Response holding a list of special app entities parsed from a reply.
 */
package com.evvebex.sunflower.model.response;

import com.google.gson.annotations.SerializedName;
import com.evvebex.sunflower.dao.SpecialApps;

import java.util.List;

public class SpecialListResponse {
    /**
     * Reads the special_apps key into full SpecialApps entities, unlike SpecialAppBody, which uses
     * PureSpecialApp.
     */
    @SerializedName("special_apps")
    private List<SpecialApps> applicationItems;

    public List<SpecialApps> getApplicationItems() {
        return applicationItems;
    }

    public void setApplicationItems(List<SpecialApps> applicationItems) {
        this.applicationItems = applicationItems;
    }
}
