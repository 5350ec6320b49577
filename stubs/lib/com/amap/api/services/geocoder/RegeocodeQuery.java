// Stand-in for com.amap.api.services.geocoder.RegeocodeQuery of the AMap search SDK (not served by
// any registry).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A point whose address is wanted. Android's Geocoder, which answers the query, takes no search
 * radius and no coordinate type, so only the point is kept.
 */
public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
