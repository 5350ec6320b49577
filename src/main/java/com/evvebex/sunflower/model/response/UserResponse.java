package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.User;

/**
 * Wraps the single user returned by login, registration and the user calls.
 */
public class UserResponse {
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
