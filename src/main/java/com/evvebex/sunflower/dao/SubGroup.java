/*
 * Holds a sub-group's name and subgroup_id as plain nullable strings. SubGroupDao stores them in
 * that order, name as column 0 and subgroup_id as column 1, without a key.
 */
package com.evvebex.sunflower.dao;

/**
 * This is the database relevant entity class.
 */
public class SubGroup {

    private String name;
    private String subgroup_id;

    public SubGroup() {
    }

    public SubGroup(String name, String subgroup_id) {
        this.name = name;
        this.subgroup_id = subgroup_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubgroup_id() {
        return subgroup_id;
    }

    public void setSubgroup_id(String subgroup_id) {
        this.subgroup_id = subgroup_id;
    }

}
