// Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK 1.x (not served by any
// registry): a fix from Android's own LocationManager, with the address found for it.
package com.amap.api.location;

import android.location.Location;

/**
 * A location fix as the AMap location SDK hands it on: an android.location.Location plus the
 * address of the point.
 */
public class AMapLocation extends Location {

    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    /**
     * Never null: an empty string when no address is known for the fix.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }
}
