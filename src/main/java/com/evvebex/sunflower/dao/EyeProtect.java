/*
 * Holds one eye-protection setting row and is persisted by EyeProtectDao: a nullable enable flag,
 * use and rest times, an owner id and a database key. The inner PureEyeProtect carries just the
 * three setting values. The copy constructor and getPureEyeProtect convert between the two forms,
 * and owner_id and id are left out of that conversion.
 */
package com.evvebex.sunflower.dao;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class EyeProtect implements Serializable {

    private Boolean enable;
    private Integer use_time;
    private Integer rest_time;
    @Expose
    private String owner_id;
    @Expose
    private Long id;

    public EyeProtect() {
    }

    public EyeProtect(Long id) {
        this.id = id;
    }

    public EyeProtect(String ownerId) {
        this.owner_id = ownerId;
    }

    public EyeProtect(Boolean enable, Integer use_time, Integer rest_time, String owner_id, Long id) {
        this.enable = enable;
        this.use_time = use_time;
        this.rest_time = rest_time;
        this.owner_id = owner_id;
        this.id = id;
    }

    /**
     * Copies the three setting values only, so owner_id and id stay null. owner_id has to be set
     * before insert, because the DAO binds it to a NOT NULL column.
     */
    public EyeProtect(PureEyeProtect pureEyeProtect) {
        this.enable = pureEyeProtect.enable;
        this.use_time = pureEyeProtect.use_time;
        this.rest_time = pureEyeProtect.rest_time;
    }

    /**
     * The inner constructor takes primitives, so unboxing throws NullPointerException when enable,
     * use_time or rest_time is null.
     */
    public PureEyeProtect getPureEyeProtect() {
        return new PureEyeProtect(enable, use_time, rest_time);
    }

    public class PureEyeProtect {
        boolean enable;
        int use_time, rest_time;

        public PureEyeProtect(boolean enable, int use_time, int rest_time) {
            this.enable = enable;
            this.use_time = use_time;
            this.rest_time = rest_time;
        }
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Integer getUse_time() {
        return use_time;
    }

    public void setUse_time(Integer use_time) {
        this.use_time = use_time;
    }

    public Integer getRest_time() {
        return rest_time;
    }

    public void setRest_time(Integer rest_time) {
        this.rest_time = rest_time;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
