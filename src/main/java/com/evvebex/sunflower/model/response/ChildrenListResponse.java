package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GET /parents/me/children: the children bound to the parent.
 */
public class ChildrenListResponse {

    private List<User> children;

    public List<User> getChildren() {
        return children;
    }

    public void setChildren(List<User> children) {
        this.children = children;
    }

    /**
     * Returns a new list, empty when no children were received. The User items are shared, not
     * copied.
     */
    public List<User> getObjectChildren() {
        List<User> users = new ArrayList<User>();
        if (children != null) {
            users.addAll(children);
        }
        return users;
    }
}
