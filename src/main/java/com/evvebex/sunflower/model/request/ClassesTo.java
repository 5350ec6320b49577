package com.evvebex.sunflower.model.request;

import java.util.List;

/**
 * One class that receives a notification, with the roles ("teacher", "parent", "student") addressed
 * in it.
 */
public class ClassesTo {
    private String classId; // 班级id
    private List<String> role; // 接收角色

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public List<String> getRole() {
        return role;
    }

    public void setRole(List<String> role) {
        this.role = role;
    }
}
