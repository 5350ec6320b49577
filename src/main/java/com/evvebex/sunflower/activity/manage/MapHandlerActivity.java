/*
 * Base for map screens. A subclass hands in its MapView through initMapView, and this class keeps
 * the AMap from it, forwards lifecycle calls to the view and serves as the map's location source.
 * It builds markers in separate slots: one current-position marker, one single-location marker and
 * a list of history markers, all with coordinates clamped by latLngFilter. The expected order is
 * initMapView, then setMyLocation, then setAmapEventListener, which registers this class for map
 * events and enables the location layer. Most event callbacks are empty, so subclasses override
 * only what they need.
 */
package com.evvebex.sunflower.activity.manage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.Location;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MapHandlerActivity extends BaseActivity implements
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, LocationSource,
        AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
        AMap.OnMapClickListener, View.OnClickListener, AMap.OnCameraChangeListener {

    /**
     * Type codes for latLngFilter: TYPE_LAT clamps to ±90, TYPE_LNG to ±180.
     */
    public static final int TYPE_LAT = 0;

    public static final int TYPE_LNG = 1;

    /**
     * Camera zoom used by subclasses when centering on a point.
     */
    public static final float ZOOM_LEVEL = 18f;

    /**
     * Style value meaning the map's default marker icon instead of a drawable resource id.
     */
    public static int DEFAULT_STYLE_WINDOW = 0;

    /**
     * Obtained in initMapView; every map method here assumes it is set.
     */
    private AMap aMap;

    private MapView mapView;

    /**
     * History markers from the latest setHistoryMarker call; null until the first call.
     */
    private List<Marker> mMarkers;
    /**
     * Single marker placed by setMarker and replaced on each call.
     */
    private Marker mMarker;

    /**
     * Created lazily in activate, then destroyed and nulled in deactivate.
     */
    private LocationManagerProxy mAMapLocationManager;

    /**
     * The map's my-location listener, held only between activate and deactivate.
     */
    private LocationSource.OnLocationChangedListener mListener;

    private MyLocationStyle myLocationStyle;

    /**
     * Current-position marker; setNowLocation keeps at most one.
     */
    private Marker mNowMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化 MapView 类
     */
    protected void initMapView(MapView mapView) {
        // Subclasses call this from onCreate; until then aMap is null and the lifecycle forwarding
        // below does nothing.
        this.mapView = mapView;
        aMap = mapView.getMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks let lifecycle calls run even when initMapView has not been called.
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        // Location updates stop whenever the activity leaves the foreground. The map does not call
        // activate again on resume: only setting up the my-location layer again
        // (setAmapEventListener) restarts them.
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }

    @Override
    public void onLocationChanged(android.location.Location location) {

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

    @Override
    public void onLocationChanged(AMapLocation aLocation) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here and from getInfoContents lets the map draw its default info window
        // from the marker's title and snippet.
        return null;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map passes its listener here once the location layer is enabled through
        // setAmapEventListener.
        mListener = listener;
        if (mAMapLocationManager == null) {
            // One proxy is reused across activate calls until deactivate destroys it.
            mAMapLocationManager = LocationManagerProxy.getInstance(this);

        }
        mAMapLocationManager.setGpsEnable(true);
        // Requests "lbs" updates with a 2000 ms minimum interval and a 10 m minimum distance,
        // delivered to this activity's onLocationChanged.
        mAMapLocationManager.requestLocationData(
                "lbs", 2000, 10, this);
    }

    @Override
    public void deactivate() {
        // Can run more than once, as onPause calls it on every pause: the null check skips
        // teardown once the proxy is gone, and a later activate builds a new one.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    protected void setMyLocation(int style) {

        // 自定义系统定位小蓝点
        BitmapDescriptor bitdp;
        // style is either DEFAULT_STYLE_WINDOW or a drawable resource id.
        if (style == DEFAULT_STYLE_WINDOW) {
            bitdp = BitmapDescriptorFactory.defaultMarker();
        } else {
            bitdp = BitmapDescriptorFactory.fromResource(style);
        }
        // Transparent fill and stroke with zero width mean no accuracy circle is drawn around the
        // icon. The style is only stored; it takes effect once it is passed to the map, as
        // setAmapEventListener does.
        myLocationStyle = new MyLocationStyle().radiusFillColor(Color.TRANSPARENT)
                .myLocationIcon(bitdp).strokeColor(Color.TRANSPARENT)
                .strokeWidth(0);
    }

    /**
     * 设置当前位置对应maker
     *
     * @param location
     */
    protected void setNowLocation(AMapLocation location) {
        // Removing first keeps at most one current-position marker; a null location only removes
        // it.
        if (mNowMarker != null) {
            mNowMarker.remove();
        }

        if (location != null) {
            LatLng latLng = new LatLng(latLngFilter(location.getLatitude(), TYPE_LAT),
                    latLngFilter(location.getLongitude(), TYPE_LNG));
            MarkerOptions mMarkerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.location_marker))
                    .title("当前位置").position(latLng).anchor(0.5f, 0.5f);
            mNowMarker = aMap.addMarker(mMarkerOptions);
        }
    }

    /**
     * 过滤经纬度范围
     */
    protected Double latLngFilter(Object latOrLng, int type) {
        // Null or empty input returns 0.0 without clamping.
        Double mLatOrLng = 0.0;
        if (latOrLng != null
                && !TextUtils.isEmpty(latOrLng.toString())) {
            mLatOrLng = 0d;
            if (latOrLng instanceof String) {
                // A non-numeric string throws NumberFormatException from Double.valueOf.
                mLatOrLng = Double.valueOf((String) latOrLng);
            } else {
                // Any non-String value must be a Double: casting another boxed type, such as
                // Integer, to double throws ClassCastException.
                mLatOrLng = (double) latOrLng;
            }

            // For a type other than TYPE_LAT or TYPE_LNG the limit stays 0, so every value clamps
            // to zero.
            double limit = 0d;
            if (type == 0) {
                limit = 90d;
            } else if (type == 1) {
                limit = 180d;
            }

            // Clamps to [-limit, limit]: latitude "95.5" becomes 90.0, and longitude -200 becomes
            // -180.0.
            if (mLatOrLng > limit) {
                mLatOrLng = limit;
            } else if (mLatOrLng < -limit) {
                mLatOrLng = -limit;
            }
        }
        return mLatOrLng;
    }

    protected LatLng newLatLng(Object latObj, Object lngObj) {
        Double latDouble = latLngFilter(latObj, TYPE_LAT);
        Double lngDouble = latLngFilter(lngObj, TYPE_LNG);
        return new LatLng(latDouble, lngDouble);
    }

    /**
     * 设置位置对应maker
     *
     * @param location
     * @param style
     * @param isShowStay
     */
    protected void setMarker(Location location, int style, Boolean isShowStay) {
        String addr = "";
        String update_at = "";
        LatLng latLng = null;
        String snippet = "";
        int stay = 0;

        // Replaces the previous single marker rather than adding another.
        if (mMarker != null) {
            mMarker.remove();
        }

        if (location.getLat() != null && location.getLng() != null) {
            latLng = new LatLng(latLngFilter(location.getLat(), TYPE_LAT), latLngFilter(location.getLng(), TYPE_LNG));
        }

        if (location.getUpdate_at() != null) {
            update_at = location.getUpdate_at();
            // Values longer than 10 characters are reformatted with DateUtils.formatDate; shorter
            // ones are shown as stored.
            if (update_at.length() > 10) {
                update_at = DateUtils.formatDate(update_at);
            }
        }

        if (location.getAddr() != null) {
            addr = location.getAddr();
        }

        if (location.getStay() != null) {
            stay = location.getStay();
        }


        BitmapDescriptor bitDp;
        // Any non-default style value picks a round avatar chosen by the operating user's gender;
        // the style's own resource is not used.
        if (style == DEFAULT_STYLE_WINDOW) {
            bitDp = BitmapDescriptorFactory.defaultMarker();
        } else {
            User user = SunflowerApplication.getInstance().getOperatingUser();
            int avatarId = User.GENDER_FEMALE.equals(user.getGender()) ? R.drawable.default_map_avatar
                    : R.drawable.default_map_avatar_male;
            Bitmap mRectBitmap = BitmapFactory.decodeResource(
                    getResources(), avatarId);
            Bitmap mBitmap = ImageUtils.getRoundBitmap(mRectBitmap);
            bitDp = BitmapDescriptorFactory.fromBitmap(mBitmap);
        }


        // The snippet is filled only when isShowStay is true, from the stay count and the time
        // text above.
        if(isShowStay) {
            snippet = String.format(getString(R.string.stay_time), stay, update_at);
        }

        // Title parts: the user's name in quotes, the last_position text with the address, the fix
        // type ("1" gets the precise label, anything else the fuzzy one), and the formatted update
        // time, separated by CRLF.
        String title = "\"" + SunflowerApplication.getInstance().getOperatingUser().getName()
                + "\"" + String.format(getString(R.string.last_position), addr) + "\r\n"
                + "定位类型:" + ("1".equals(location.getPosition()) ? "精准定位":"模糊定位") + "\r\n"
                + DateUtils.formatDate(location.getUpdate_at());

        // The second icon call replaces the default icon, so bitDp is what shows.
        MarkerOptions mMarkerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.defaultMarker()).position(latLng).title(title)
                .snippet(snippet).icon(bitDp).draggable(true).anchor(0.5f, 0.5f);

        mMarker = aMap.addMarker(mMarkerOptions);
    }

    /**
     * 设置历史maker
     *
     * @param positionList
     * @param style
     */
    protected void setHistoryMarker(List<Location> positionList, int style) {
        // 清除已有的Marker
        if (mMarkers != null) {
            // Old markers are destroyed before the list is rebuilt, so repeated calls do not pile
            // up markers.
            for (Marker m : mMarkers) {
                m.destroy();
            }
        }
        mMarkers = new ArrayList<Marker>();
        // Null entries are skipped, so the list can end up shorter than positionList.
        for (int i = 0; i < positionList.size(); i++) {
            Location location = positionList.get(i);
            if (location != null) {
                LatLng latLng = new LatLng(latLngFilter(location.getLat(), TYPE_LAT), latLngFilter(location.getLng(), TYPE_LNG));
                String addr = location.getAddr();
                String update_at = location.getUpdate_at();
                int stay = location.getStay() != null ? location.getStay() : 0;

                BitmapDescriptor bitDp;
                if (style == DEFAULT_STYLE_WINDOW) {
                    bitDp = BitmapDescriptorFactory.defaultMarker();
                } else {
                    bitDp = BitmapDescriptorFactory.fromResource(style);
                }

                // Unlike setMarker, no CRLF separates the address from the fix type, and position
                // "1" gets the GPS label while any other value gets the other label.
                String title = "\"" + SunflowerApplication.getInstance().getOperatingUser().getName()
                        + "\"" + String.format(getString(R.string.last_position), addr)
                        + "定位类型:" + ("1".equals(location.getPosition()) ? "GPS" : "混合定位") + "\r\n"
                        + DateUtils.formatDate(location.getUpdate_at());

                // Each history marker is centered on its point and has an empty snippet.
                Marker tempMarker = aMap.addMarker(new MarkerOptions().position(
                        latLng).icon(bitDp).title(title).snippet(
                        "").anchor(0.5f, 0.5f));
                mMarkers.add(tempMarker);
            }
        }
    }

    public AMap getaMap() {
        return aMap;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle myLocationStyle) {
        this.myLocationStyle = myLocationStyle;
    }

    public LocationSource.OnLocationChangedListener getmListener() {
        return mListener;
    }

    public void setmListener(LocationSource.OnLocationChangedListener mListener) {
        this.mListener = mListener;
    }

    public LocationManagerProxy getmAMapLocationManager() {
        return mAMapLocationManager;
    }

    public void setmAMapLocationManager(
            LocationManagerProxy mAMapLocationManager) {
        this.mAMapLocationManager = mAMapLocationManager;
    }

    public Marker getmNowMarker() {
        return mNowMarker;
    }

    public void setmNowMarker(Marker mNowMarker) {
        this.mNowMarker = mNowMarker;
    }

    public Marker getmMarker() {
        return mMarker;
    }

    public void setmMarker(Marker mMarker) {
        this.mMarker = mMarker;
    }

    public List<Marker> getmMarkers() {
        return mMarkers;
    }

    public void setmMarkers(List<Marker> mMarkers) {
        this.mMarkers = mMarkers;
    }

    public void setAmapEventListener() {
        // 自定义系统定位蓝点
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
        // Setting the source and then enabling the layer makes the map call activate, which starts
        // location updates.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 开启定位图层
        aMap.setOnCameraChangeListener(this);
    }

    public void updateCamera(Object obj, float zoom) {
        LatLng latLng = null;
        // A Location is clamped like marker input; a LatLng is used as given.
        if (obj instanceof Location) {
            Location location = (Location) obj;
            latLng = new LatLng(latLngFilter(location.getLat(), TYPE_LAT), latLngFilter(location.getLng(), TYPE_LNG));
        } else if (obj instanceof LatLng) {
            latLng = (LatLng) obj;
        }

        // A zero latitude or longitude, which latLngFilter returns for missing data, leaves the
        // camera where it is.
        if (latLng.latitude != 0 && latLng.longitude != 0) {
            // A positive zoom centers and then zooms in two moves (HistoryPathActivity passes 20);
            // zero or less uses a fixed zoom of 15 with a 30° tilt and no rotation.
            if (zoom > 0) {
                // 将地图移动到定位点
                aMap.moveCamera(CameraUpdateFactory
                        .changeLatLng(latLng));
                // 缩放到指定级别
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            } else {
                CameraUpdate mUpdate = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(latLng,
                                15, 30, 0));
                aMap.moveCamera(mUpdate);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latlng) {

    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {

    }

}
