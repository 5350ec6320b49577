// Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK (not served by
// any registry). Reverse geocoding is handed on to android.location.Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

/**
 * Finds the address of a point. Every query gets exactly one onRegeocodeSearched on the main
 * thread: rCode 0 with the address, 27 when the geocoder service cannot be reached, 31 when no
 * address is found.
 */
public class GeocodeSearch {

    /** Coordinate type of the AMap (GCJ-02). */
    public static final String AMAP = "autonavi";

    private static final int CODE_SUCCESS = 0;

    private static final int CODE_NETWORK = 27;

    private static final int CODE_UNKNOWN = 31;

    private final Geocoder geocoder;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the point up at once and posts the answer to the main thread.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = null;
        int rCode;
        LatLonPoint point = query.getPoint();
        try {
            List<Address> addresses = geocoder.getFromLocation(point.getLatitude(),
                    point.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()
                    || addresses.get(0).getMaxAddressLineIndex() < 0) {
                rCode = CODE_UNKNOWN;
            } else {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    text.append(address.getAddressLine(i));
                }
                result = new RegeocodeResult(new RegeocodeAddress(text.toString()));
                rCode = CODE_SUCCESS;
            }
        } catch (IOException e) {
            rCode = CODE_NETWORK;
        }
        final RegeocodeResult answer = result;
        final int code = rCode;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(answer, code);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
