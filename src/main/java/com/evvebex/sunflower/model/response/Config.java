/*
 * Response holding location settings: a locate type string and an integer interval. The interval
 * reads 0 when the reply leaves it out.
 */
package com.evvebex.sunflower.model.response;

public class Config {

    private String locate_type ;
    private int locate_interval ;

    public int getLocate_interval() {
        return locate_interval;
    }

    public void setLocate_interval(int locate_interval) {
        this.locate_interval = locate_interval;
    }

    public String getLocate_type() {
        return locate_type;
    }

    public void setLocate_type(String locate_type) {
        this.locate_type = locate_type;
    }
}
