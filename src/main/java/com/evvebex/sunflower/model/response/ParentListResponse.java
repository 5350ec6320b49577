package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.User;

import java.util.List;

/**
 * Reply of GET /parents/me/children/{stu_id}/parents: the parents bound to a child.
 */
public class ParentListResponse {
    private List<User> parents;

    public List<User> getParents() {
        return parents;
    }

    public void setParents(List<User> parents) {
        this.parents = parents;
    }
}
