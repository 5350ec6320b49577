/*
 * Holds special apps in their PureSpecialApp form under the field name special_apps.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.SpecialApps;

import java.util.List;

public class SpecialAppBody {

    private List<SpecialApps.PureSpecialApp> special_apps;

    public List<SpecialApps.PureSpecialApp> getSpecial_apps() {
        return special_apps;
    }

    public void setSpecial_apps(List<SpecialApps.PureSpecialApp> special_apps) {
        this.special_apps = special_apps;
    }
}
