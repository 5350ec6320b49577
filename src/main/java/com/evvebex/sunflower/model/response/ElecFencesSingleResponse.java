/*
 * Response wrapper carrying one fence entity from a single-fence reply.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Fence;

public class ElecFencesSingleResponse {

    private Fence fence ;

    public Fence getFence() {
        return fence;
    }

    public void setFence(Fence fence) {
        this.fence = fence;
    }
}
