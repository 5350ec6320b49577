/*
 * Plain entity for one Bluetooth device record, keyed by MAC address, with a switch and a distance
 * both kept as string codes; BlutoothDao reads and writes it.
 */
package com.evvebex.sunflower.dao;

public class Blutooth {

    public Blutooth() {}

    /**
     * The setters below accept any string, so they do not check stored values against these
     * constants.
     */
    public static final String CHECK_SWITCH_ON = "0";
    public static final String CHECK_SWITCH_OFF = "1";
    private String mac_address;
    private String name;
    private String check_switch;

    public static final String CHECK_DISTANCE_5 = "0";
    public static final String CHECK_DISTANCE_15 = "1";
    private String check_distance;

    /**
     * Arguments come in the order mac, name, distance, switch, which is the column order
     * BlutoothDao uses, not the field order above.
     */
    public Blutooth(String mac_address, String name, String check_distance, String check_switch) {
        this.mac_address = mac_address;
        this.name = name;
        this.check_distance = check_distance;
        this.check_switch = check_switch;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCheck_distance() {
        return check_distance;
    }

    public void setCheck_distance(String check_distance) {
        this.check_distance = check_distance;
    }

    public String getCheck_switch() {
        return check_switch;
    }

    public void setCheck_switch(String check_switch) {
        this.check_switch = check_switch;
    }

}
