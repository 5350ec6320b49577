/*
 * Response holding a list of special number entities under the field special_nums.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.SpecialNumber;

import java.util.List;

public class SpecialNumberChildrenListResponse {
    private List<SpecialNumber> special_nums;

    public List<SpecialNumber> getSpecial_nums() {
        return special_nums;
    }

    public void setSpecial_nums(List<SpecialNumber> special_nums) {
        this.special_nums = special_nums;
    }
}
