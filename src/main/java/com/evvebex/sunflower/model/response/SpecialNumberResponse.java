/*
 * Response wrapper carrying a single special number entity under special_num.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.SpecialNumber;

public class SpecialNumberResponse {

    private SpecialNumber special_num;

    public SpecialNumber getSpecial_num() {
        return special_num;
    }

    public void setSpecial_num(SpecialNumber special_num) {
        this.special_num = special_num;
    }
}
