/*
 * Response describing a watch: its id, short version and brand type. All three are kept as strings
 * as received, so any version comparison is left to callers.
 */
package com.evvebex.sunflower.model.response;

public class WatchVersionResponse {
    private String id ;
    private String short_version ;
    private String brand_type ;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShort_version() {
        return short_version;
    }

    public void setShort_version(String short_version) {
        this.short_version = short_version;
    }

    public String getBrand_type() {
        return brand_type;
    }

    public void setBrand_type(String brand_type) {
        this.brand_type = brand_type;
    }
}
