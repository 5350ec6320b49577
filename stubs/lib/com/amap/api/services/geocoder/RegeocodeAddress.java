// Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of the AMap search SDK (not served
// by any registry).
package com.amap.api.services.geocoder;

/**
 * The address found for a point.
 */
public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
