/*
 * Request holder for eye-protection reminder settings. Until a setter is called, enable reads
 * false and both times read 0, since all three fields are primitives.
 */
package com.evvebex.sunflower.model.request;

public class ModifyEyesProtect {
    /*
    enable		Boolean		是否启用护眼提醒
    rest_time	Integer		需要休息时间
    use_time	Integer		建议用眼时间
     */
    private boolean enable;
    private int use_time;
    private int rest_time;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getUse_time() {
        return use_time;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public int getRest_time() {
        return rest_time;
    }

    public void setRest_time(int rest_time) {
        this.rest_time = rest_time;
    }
}
