package com.evvebex.sunflower.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is the database relevant entity class.
 */
public class School implements Serializable {

    /**
     * Gson maps the JSON field "id" to schoolId.
     */
    @SerializedName("id")
    private String schoolId;
    /**
     * Gson maps the JSON field "name" to school_name.
     */
    @SerializedName("name")
    private String school_name;
    /** Not-null value. */
    private String userKey;

    public School() {
    }

    /**
     * userKey is the SCHOOL primary key. The other two fields stay null until set.
     */
    public School(String userKey) {
        this.userKey = userKey;
    }

    public School(String schoolId, String school_name, String userKey) {
        this.schoolId = schoolId;
        this.school_name = school_name;
        this.userKey = userKey;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    /** Not-null value. */
    public String getUserKey() {
        return userKey;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

}
