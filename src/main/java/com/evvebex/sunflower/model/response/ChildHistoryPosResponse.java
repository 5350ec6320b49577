package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Location;

import java.util.List;

/**
 * Reply of GET /students/{stu_id}/locations: a child's positions; null when the reply has no list.
 */
public class ChildHistoryPosResponse {
    private List<Location> location; // 位置列表

    public List<Location> getLocation() {
        return location;
    }

    public void setLocation(List<Location> location) {
        this.location = location;
    }
}
