package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Fence;

import java.util.List;

/**
 * A child's electronic fences; null when the reply has no list. ElecFencesSingleResponse wraps one
 * fence.
 */
public class ElecFencesResponse {
    private List<Fence> fences;

    public List<Fence> getFences() {
        return fences;
    }

    public void setFences(List<Fence> fences) {
        this.fences = fences;
    }
}
