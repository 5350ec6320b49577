// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK 1.x (not
// served by any registry).
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives the fixes requested through LocationManagerProxy.requestLocationData, on the main
 * thread.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
