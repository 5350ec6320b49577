/*
 * Uses the same special_nums field name as the children list, but parsed into SpecialNumberMe
 * items.
 */
package com.evvebex.sunflower.model.response;

import java.util.List;

public class SpecialNumberMeResponse {

    private List<SpecialNumberMe> special_nums ;

    public List<SpecialNumberMe> getSpecial_nums() {
        return special_nums;
    }

    public void setSpecial_nums(List<SpecialNumberMe> special_nums) {
        this.special_nums = special_nums;
    }
}
