package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.User;

import java.util.List;

/**
 * Reply of GET /classes/{class_id}/members.
 */
public class MembersListResponse {
    private List<User> members;

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }
}
