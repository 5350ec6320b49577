// Stand-in for com.amap.api.location.LocationManagerProxy of the AMap location SDK 1.x (not served
// by any registry). Fixes come from Android's own android.location.LocationManager and are handed
// on as AMapLocation, with the address from android.location.Geocoder, on the main thread.
// Coordinates are passed on as the LocationManager reports them.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location requests of the AMap SDK 1.x. The "lbs" provider is the network provider; with GPS
 * enabled the GPS provider is asked as well. Only providers the device has are asked.
 */
public class LocationManagerProxy {

    private static LocationManagerProxy instance;

    private final LocationManager locationManager;

    private final Geocoder geocoder;

    private final Map<AMapLocationListener, LocationListener> requests =
            new HashMap<AMapLocationListener, LocationListener>();

    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    /**
     * One instance until destory() is called.
     */
    public static LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context.getApplicationContext());
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /**
     * Asks for fixes at least minTime ms and minDistance m apart. A listener asked for again
     * replaces its earlier request.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener transport = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                AMapLocation aMapLocation = new AMapLocation(location);
                aMapLocation.setAddress(findAddress(location));
                listener.onLocationChanged(aMapLocation);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        requests.put(listener, transport);
        List<String> providers = locationManager.getAllProviders();
        if ("lbs".equals(provider) && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime,
                    minDistance, transport, Looper.getMainLooper());
        }
        if ((gpsEnable || LocationManager.GPS_PROVIDER.equals(provider))
                && providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
                    minDistance, transport, Looper.getMainLooper());
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener transport = requests.remove(listener);
        if (transport != null) {
            locationManager.removeUpdates(transport);
        }
    }

    /**
     * Ends every request of this instance; the next getInstance makes a new one.
     */
    public void destory() {
        for (LocationListener transport : requests.values()) {
            locationManager.removeUpdates(transport);
        }
        requests.clear();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The address lines of the first Geocoder result, or "" when there is none.
     */
    private String findAddress(Location location) {
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (IOException e) {
            return "";
        }
    }
}
