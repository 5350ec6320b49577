/*
 * Watch profile settings reply. It holds volume, mode and ring settings for the clock and for
 * calls, an SOS switch, and power-on and power-off schedules. Type codes and mode values are
 * grouped as constants that callers compare against the fields.
 */
package com.evvebex.sunflower.model.response;

public class WatchProfilesResponse {
    /**
     * Type codes are strings, so compare them with equals rather than as numbers. Codes that share
     * their first two digits are named for one area: 12x for clock, 13x for call, and 10x for
     * power and SOS.
     */
    public static final String TYPE_CLOCK_VOLUME = "121";
    public static final String TYPE_CLOCK_MODE = "122";
    public static final String TYPE_CLOCK_BELL = "123";
    public static final String TYPE_CALL_VOLUME = "131" ;
    public static final String TYPE_CALL_MODE = "132" ;
    public static final String TYPE_CALL_BELL = "133";
    public static final String TYPE_POWER_ON = "101" ;
    public static final String TYPE_POWER_OFF = "102" ;
    public static final String TYPE_SOS = "103";

    /**
     * Clock modes run from 0 to 3, and the call modes below use the same numbers. Example: a value
     * of 3 means vibrate and ring under either set.
     */
    public static final int TYPE_CLOCK_MODE_SILENT = 0 ;
    public static final int TYPE_CLOCK_MODE_VIBRATE = 1 ;
    public static final int TYPE_CLOCK_MODE_RING = 2 ;
    public static final int TYPE_CLOCK_MODE_VIBRATE_AND_RING = 3 ;

    public static final int TYPE_CALL_MODE_SILENT = 0 ;
    public static final int TYPE_CALL_MODE_VIBRATE = 1 ;
    public static final int TYPE_CALL_MODE_RING = 2 ;
    public static final int TYPE_CALL_MODE_VIBRATE_AND_RING = 3 ;

    /**
     * The SOS message and power-off checked flags both use 1 for on and 0 for off.
     */
    public static final int SOS_MESSAGE_ON = 1 ;
    public static final int SOS_MESSAGE_OFF = 0 ;
    public static final int TYPE_POWER_OFF_CHECKED = 1 ;
    public static final int TYPE_POWER_OFF_NOT_CHECKED = 0 ;

    /**
     * These unprefixed volume, mode and rings fields are separate from the tel_ and ck_ ones, so
     * setting one group leaves the others unchanged.
     */
    private int volume ;
    private int mode ;
    private int rings ;
    private int soswitch ;
    /**
     * Power schedules are objects and stay null unless set. The int fields default to 0, which
     * equals the silent mode value.
     */
    private Power poweron ;
    private Power poweroff ;
    private int tel_mode ;
    private int tel_rings ;
    private int tel_volume ;
    private int ck_mode ;
    private int ck_rings ;
    private int ck_volume ;

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRings() {
        return rings;
    }

    public void setRings(int rings) {
        this.rings = rings;
    }

    public int getSoswitch() {
        return soswitch;
    }

    public void setSoswitch(int soswitch) {
        this.soswitch = soswitch;
    }

    public Power getPoweron() {
        return poweron;
    }

    public void setPoweron(Power poweron) {
        this.poweron = poweron;
    }

    public Power getPoweroff() {
        return poweroff;
    }

    public void setPoweroff(Power poweroff) {
        this.poweroff = poweroff;
    }

    public int getTel_mode() {
        return tel_mode;
    }

    public void setTel_mode(int tel_mode) {
        this.tel_mode = tel_mode;
    }

    public int getTel_rings() {
        return tel_rings;
    }

    public void setTel_rings(int tel_rings) {
        this.tel_rings = tel_rings;
    }

    public int getTel_volume() {
        return tel_volume;
    }

    public void setTel_volume(int tel_volume) {
        this.tel_volume = tel_volume;
    }

    public int getCk_mode() {
        return ck_mode;
    }

    public void setCk_mode(int ck_mode) {
        this.ck_mode = ck_mode;
    }

    public int getCk_rings() {
        return ck_rings;
    }

    public void setCk_rings(int ck_rings) {
        this.ck_rings = ck_rings;
    }

    public int getCk_volume() {
        return ck_volume;
    }

    public void setCk_volume(int ck_volume) {
        this.ck_volume = ck_volume;
    }

    /**
     * Static, so a Power can be created without a WatchProfilesResponse instance. It holds a
     * switch value and a time, both as ints.
     */
    public static class Power {
        private int sw ;
        private int time ;

        public int getSw() {
            return sw;
        }

        public void setSw(int sw) {
            this.sw = sw;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
