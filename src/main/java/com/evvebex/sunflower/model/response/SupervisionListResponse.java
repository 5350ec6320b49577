package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Supervision;

import java.util.List;

/**
 * A list of supervisions: read from the supervision list replies and also sent as the body of the
 * bulk PATCH /students/{stu_id}/supervisions.
 */
public class SupervisionListResponse {
    private List<Supervision> supervisions;

    public SupervisionListResponse() {
    }

    public List<Supervision> getSupervisions() {
        return supervisions;
    }

    public void setSupervisions(List<Supervision> supervisions) {
        this.supervisions = supervisions;
    }
}
