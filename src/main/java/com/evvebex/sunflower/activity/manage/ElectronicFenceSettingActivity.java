/*
 * Lets the user place a circular alert zone on an AMap map, pick its radius and in/out alerts, and
 * save it as a new fence or as an update to one passed in. mFence holds every edit. Dragging the
 * map moves both circles, and when movement stops the center is stored and a reverse geocode fills
 * in the address. Where a new fence starts is decided by the first GPS fix, the newest fetched or
 * stored child position, or fixed defaults. Saving sends the fence through one shared callback,
 * which closes the screen on success or shows an error dialog.
 */
package com.evvebex.sunflower.activity.manage;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Fence;
import com.evvebex.sunflower.dao.Location;
import com.evvebex.sunflower.model.opt.LocationDBOpt;
import com.evvebex.sunflower.model.request.ElecFencesRequest;
import com.evvebex.sunflower.model.response.ChildHistoryPosResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.Logger;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ElectronicFenceSettingActivity extends MapHandlerActivity
        implements View.OnClickListener,
        AMap.OnMarkerClickListener,
        GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnCameraChangeListener {

    private String TAG = "ElecFenceDetail";

    /**
     * Starts true so the first location fix can place a new fence; onLocationChanged clears it
     * after use, and the history callbacks set it back when they found no position.
     */
    protected boolean isLocated = true;

    /**
     * Latest GPS fix and its address, kept so the history callbacks can fall back to them.
     */
    private LatLng mRecentlatLng;
    private String mRecentAddr;

    private String userId;

    /**
     * Working fence edited by every control; it starts as defaults and is replaced by the
     * passed-in fence in edit mode.
     */
    private Fence mFence;

    private View actionBack;
    private TextView actionBarTitle, actionBarOther;

    private TextView fenceOut, fenceIn;
    private TextView addressTitleTextView, fenceRadius;
    private SeekBar fenceRadiusSeekBar;

    protected String newRadius;

    /**
     * mCircle is the fence area; mMyCircle is a 10 m dot marking the center.
     */
    private Circle mCircle, mMyCircle;
    private LatLng defaultLatLng;
    private int defaultRadius;
    /**
     * True when editing an existing fence, false when adding one.
     */
    private boolean mode;

    private ChildHistoryPosCallback childHistoryPosCallback;
    private GeocodeSearch geocoderSearch;
    private ElectronicFencesSingleCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_fence_setting);
        MapView mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        super.initMapView(mMapView);
        // Order matters: callbacks must exist before initMarker may send a request, the default
        // fence is set before getStudentInfo can replace it, and the view and circles read mFence,
        // so they come last; initMapView must precede any getaMap() use.
        setCallback();
        setDefaultFence();
        getStudentInfo();
        initView();
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any wait dialog still open from a pending request.
        dismissDialog();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.other:
                // Saving needs at least one alert direction; both selected are sent as "all".
                if(!fenceIn.isSelected() && !fenceOut.isSelected()) {
                    ExToast.getInstance().show("请至少选择一种提醒方式");
                } else {
                    if (fenceIn.isSelected() && fenceOut.isSelected()) {
                        mFence.setNotify("all");
                    } else if (fenceIn.isSelected()) {
                        mFence.setNotify("in");
                    } else if (fenceOut.isSelected()) {
                        mFence.setNotify("out");
                    }

                    // Edit mode sends an update keyed by the fence id; otherwise a new fence is
                    // added.
                    if (mode) {
                        Log.i(TAG,"update mode");
                        updateElecFences();
                    } else {
                        Log.i(TAG,"add mode");
                        addElecFences();
                    }

                }
                break;
            case R.id.fenceIn:
                // Each alert button toggles on its own; the choice is read only when saving.
                fenceIn.setSelected(!fenceIn.isSelected());
                break;
            case R.id.fenceOut:
                fenceOut.setSelected(!fenceOut.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Fixes that arrive with no listener or no location are ignored.
        if (getmListener() != null && aLocation != null) {
            deactivate();
            mRecentlatLng = newLatLng(aLocation.getLatitude(), aLocation.getLongitude());
            mRecentAddr = aLocation.getAddress();

            // Only the first usable fix in add mode moves the fence; later fixes and edit mode
            // only refresh mRecentlatLng and mRecentAddr.
            if (isLocated && !mode) {
                isLocated = false;
                if (mRecentlatLng != null && mRecentAddr != null) {
                    mFence.setAddr(mRecentAddr);
                    updateMarker(mRecentlatLng);
                    mFence.setLat(String.valueOf(mRecentlatLng.latitude));
                    mFence.setLng(String.valueOf(mRecentlatLng.longitude));
                    updateCircle(mRecentlatLng);
                    updateMyCirclr(mRecentlatLng);

                    // Camera on the fix at zoom 13, tilt 30, bearing 0.
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(mRecentlatLng, 13, 30, 0));
                    getaMap().moveCamera(update);
                }
            }
        }
    }

    /**
     * 地图移动事件监听
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // While the map moves, both circles follow its center, and saving stays disabled with the
        // address cleared until the reverse geocode for the new center returns.
        updateCircle(cameraPosition.target);
        updateMyCirclr(cameraPosition.target);

        actionBarOther.setEnabled(false);
        actionBarOther.setTextColor(Color.GRAY);
        addressTitleTextView.setText("");
    }

    /**
     * 地图移动事件监听
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        // Stores the settled center in mFence, then asks for its address; the answer arrives in
        // onRegeocodeSearched.
        upDateFence(latLng);
        getLocationByLatLng(new LatLonPoint(latLng.latitude, latLng.longitude));
    }

    /**
     * 更新地图显示
     */
    public void updateCamera() {
        // Requires mFence latitude and longitude to be numeric strings; zoom 15 is closer than the
        // 13 used elsewhere.
        LatLng latLng = new LatLng(Double.valueOf(mFence.getLat()), Double.valueOf(mFence.getLng()));
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15, 30, 0));
        getaMap().moveCamera(update);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return super.onMarkerClick(marker);
    }

    @Override
    public void onMapLoaded() {
        // Centers on the fence, which in edit mode is the passed-in one and in add mode may
        // already have been moved by a fix.
        Double latDouble = Double.valueOf(mFence.getLat());
        Double lngDouble = Double.valueOf(mFence.getLng());
        LatLng latlng = new LatLng(latDouble, lngDouble);

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 13, 30, 0));
        getaMap().moveCamera(update);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only code 0 re-enables saving and writes the formatted address into mFence and the
        // title; 27 and 32 each show their own message, and any other code shows a generic message
        // with the code appended.
        if (rCode == 0) {
            if (!actionBarOther.isEnabled()) {
                actionBarOther.setEnabled(true);
                actionBarOther.setTextColor(getResources().getColor(R.color.main_title_color));
            }
            updateMyCirclr(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        } else if (rCode == 27) {
            ExToast.getInstance().show(getString(R.string.network_unavailable));
        } else if (rCode == 32) {
            ExToast.getInstance().show(getString(R.string.gaodeapi_unavailable_key));
        } else {
            ExToast.getInstance().show(getString(R.string.gaodeapi_other_error) + "\nrCode" + rCode);
        }
    }


    class FenceInfo {
        String address;
        LatLng latlng;

        public boolean hasLocation() {
            return latlng != null && address != null;
        }

    }

    private void addElecFences() {
        // The shared callback closes this dialog on either outcome.
        showBlankWaitDialog();
        ClientHttpService
                .getElecFencesService()
                .addElecFences(userId, getElecFencesRequest(), callback);
    }


    private void getStudentInfo() {
        Bundle bundle = getIntent().getExtras();
        // Precondition: extras must exist with "mode" and "item_id", and with a serializable
        // "fence" when mode is true; otherwise the defaults from setDefaultFence stay.
        mode =bundle.getBoolean("mode");
        userId = bundle.getString("item_id");
        if(mode){
            mFence = (Fence) bundle.getSerializable("fence");
        }
    }
    /**
     * Applies a stored or fetched position: a non-null address goes into mFence, and with both
     * coordinates the marker center moves, plus both circles if ElectronicFenceActivity.ADD_MODE
     * is set; mFence coordinates change only when the camera settles or on the first fix.
     */
    private void updateLocation(Location location) {
        if (location != null) {


            if (location.getAddr() != null) {
                mFence.setAddr(location.getAddr());
            }

            if (location.getLat() != null && location.getLng() != null) {
                LatLng latLngTemp = newLatLng(location.getLat(), location.getLng());
                updateMarker(latLngTemp);
                if (ElectronicFenceActivity.ADD_MODE) {
                    updateCircle(latLngTemp);
                    updateMyCirclr(latLngTemp);
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void initMap() {
        // Circles read mFence's center and radius, so they are built here from the final fence;
        // initMarker may then move them.
        initMyCircle();
        initCircle();
        initMarker();
        setAmapEventListener();
    }

    /**
     * 进入时，默认圆形
     */

    private void initMyCircle() {
        // Center dot: a 10 m circle with one color for fill and stroke.
        LatLng latlng = new LatLng(Double.valueOf(mFence.getLat()), Double.valueOf(mFence.getLng()));
        CircleOptions circleOptions = new CircleOptions()
                .center(latlng)
                .radius(10.0)
                .fillColor(getResources().getColor(R.color.main_text_color))
                .strokeColor(getResources().getColor(R.color.main_text_color));
        mMyCircle = getaMap().addCircle(circleOptions);
    }

    private void initMarker() {
        // Starts from the last stored location. With none stored, the child's positions are asked
        // for behind a wait dialog, which their answer closes.
        List<Location> locations = LocationDBOpt.getInstance().getLocalLocations();
        if (locations != null && !locations.isEmpty()) {
            updateLocation(locations.get(locations.size() - 1));
        } else {
            showBlankWaitDialog();
            ClientHttpService.getPositionService().getChildHistoryLocationsWithNum(userId, "", "",
                    SunflowerApplication.getInstance().getOperatingUser().getPhone(), childHistoryPosCallback);
        }
    }

    /**
     * Fallback fence at fixed coordinates with a 500 m radius and alerts on entering; its id "0"
     * is not sent when adding, since the request body carries no id.
     */
    private void setDefaultFence() {
        mFence = new Fence();
        mFence.setAddr("科技园");
        mFence.setFence_id("0");
        mFence.setLat("22.533719");
        mFence.setLng("113.94669");
        mFence.setRadius("500");
        mFence.setNotify("in");
        mFence.setState("in");

    }

    private void setCallback() {
        callback = new ElectronicFencesSingleCallback();
        callback.setListener(new ElectronicFencesSingleCallback.ElectronicFencesSingleListener() {
            @Override
            public void success(Fence elecFences, Response response) {
                dismissDialog();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                showCallbackErrDialog(error);
            }
        });
        childHistoryPosCallback = new ChildHistoryPosCallback();
        childHistoryPosCallback.setListener(new ChildHistoryPosCallback.ChildHistoryPosCallbackListener() {
            @Override
            public void success(ChildHistoryPosResponse childHistoryPosResponse, Response response) {
                // Fallback order: newest server position, which is also saved locally under
                // userId, then the newest stored one for this user, then the last GPS fix; with
                // none, isLocated is reset so the next fix places the fence.
                dismissDialog();

                List<Location> locations_db = LocationDBOpt.getInstance().getLocalLocationsById(userId);

                if (childHistoryPosResponse != null && childHistoryPosResponse.getLocation() != null && !childHistoryPosResponse.getLocation().isEmpty()) {
                    List<Location> locations = childHistoryPosResponse.getLocation();
                    Logger.info("获取到历史数据\n" + locations.toString());
                    updateLocation(locations.get(locations.size() - 1));
                    // Each position is tagged with userId before being stored.
                    for (Location location : locations) {
                        location.setStudentId(userId);
                    }
                    LocationDBOpt.getInstance().setLocalLocations(userId, locations);
                } else if (locations_db != null && !locations_db.isEmpty()) {
                    updateLocation(locations_db.get(locations_db.size() - 1));
                } else if (mRecentlatLng != null && mRecentAddr != null) {
                    mFence.setAddr(mRecentAddr);
                    if (ElectronicFenceActivity.ADD_MODE) {
                        updateCircle(mRecentlatLng);
                        updateMyCirclr(mRecentlatLng);
                    }
                } else {
                    isLocated = true;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                // On failure the stored positions are tried first, taking the first entry, then
                // the last GPS fix.
                showCallbackErrDialog(error);
                List<Location> locations_db = LocationDBOpt.getInstance().getLocalLocationsById(userId);
                Logger.info("没有获取到历史数据，先使用数据库数据，再使用定位得到数据\n");
                if (locations_db != null && !locations_db.isEmpty()) {//if has local, update location
                    updateLocation(locations_db.get(0));

                } else if (mRecentAddr != null && mRecentlatLng != null) {
                    mFence.setAddr(mRecentAddr);
                    if (ElectronicFenceActivity.ADD_MODE) {
                        updateCircle(mRecentlatLng);
                        updateMyCirclr(mRecentlatLng);
                    }
                } else {
                    isLocated = true;
                }
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initTitle();
        addressTitleTextView = (TextView) findViewById(R.id.address_title);

        // A fence with no address shows placeholder text instead.
        if (mFence.getAddr() != null) {
            addressTitleTextView.setText(mFence.getAddr());
        } else {
            addressTitleTextView.setText("未知位置");
        }

        initFenceSetting();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        actionBarTitle = (TextView) findViewById(R.id.title);
        actionBack = findViewById(R.id.back);
        actionBarOther = (TextView) findViewById(R.id.other);

        actionBarTitle.setText(getString(R.string.manage_electronic_fence_setting));
        actionBack.setOnClickListener(this);


        actionBarOther.setVisibility(View.VISIBLE);
        actionBarOther.setText(getString(R.string.save));
        actionBarOther.setOnClickListener(this);
    }

    /**
     * 电子围栏设置
     */
    private void initFenceSetting() {

        fenceRadius = (TextView) findViewById(R.id.fenceRadius);
        // Radius must be an integer string in meters, or the parse below throws.
        fenceRadius.setText(mFence.getRadius() + "m");
        fenceRadiusSeekBar = (SeekBar) findViewById(R.id.fenceRadiusSeekBar);
        // Initial position is progress = (radius − 500) / 4500 × 100. For example, 500 m gives 0
        // and 2750 m gives 50.
        fenceRadiusSeekBar.setProgress(
                (int) ((Integer.valueOf(mFence.getRadius()) - 500) / 4500f * 100));

        fenceRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int minRadius = 500;
                    // Maps progress back to meters with truncation; for example progress 20 gives
                    // 900 + 500 = 1400 m, and the 500 m floor matches the offset used for the
                    // initial position.
                    int radius = (int) (progress / 100f * 4500) + minRadius;
                    String radiusText = String.valueOf(radius);
                    // Only user drags write the radius, so the programmatic setProgress above does
                    // not change mFence.
                    mFence.setRadius(radiusText);
                    fenceRadius.setText(radiusText + "m");
                    // The int is boxed as Integer, which updateCircle reads as a radius change.
                    updateCircle(radius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        fenceIn = (TextView) findViewById(R.id.fenceIn);
        fenceIn.setOnClickListener(this);
        fenceOut = (TextView) findViewById(R.id.fenceOut);
        fenceOut.setOnClickListener(this);

        String notify = mFence.getNotify();

        // Any notify value other than "in" or "out", such as "all", selects both buttons.
        if (notify.equals("in")) {
            fenceIn.setSelected(true);
        } else if (notify.equals("out")) {
            fenceOut.setSelected(true);
        } else {
            fenceIn.setSelected(true);
            fenceOut.setSelected(true);

        }

    }

    private void updateElecFences() {
        showBlankWaitDialog();
        // Same request body as add; the fence id travels as a separate argument.
        ClientHttpService.getElecFencesService()
                .updateElecFences(userId, mFence.getFence_id(), getElecFencesRequest(), callback);
    }

    /**
     * Copies the five editable fields from mFence; id and state are not sent in the body.
     */
    private ElecFencesRequest getElecFencesRequest() {
        ElecFencesRequest request = new ElecFencesRequest();
        request.setAddr(mFence.getAddr());
        request.setLat(mFence.getLat());
        request.setLng(mFence.getLng());
        request.setNotify(mFence.getNotify());
        request.setRadius(mFence.getRadius());

        return request;
    }

    private void updateMarker(Object newLocation) {

        // A String sets the fence address; anything else must be a LatLng, which becomes
        // defaultLatLng before the map redraws.
        if (newLocation instanceof String) {

            String address = (String) newLocation;


            mFence.setAddr(address);
        } else {
            LatLng latLng = (LatLng) newLocation;
            defaultLatLng = latLng;

            if (mFence.getAddr() == null) {
            }
            getaMap().invalidate();
        }

    }

    private void updateMyCirclr(Object newLocation) {

        // A String becomes the fence address and the title text; anything else must be a LatLng,
        // and the center dot moves there.
        if (newLocation instanceof String) {

            String address = (String) newLocation;


            mFence.setAddr(address);
            addressTitleTextView.setText(address);
        } else {

            LatLng latLng = (LatLng) newLocation;
            defaultLatLng = latLng;

            String fenceAddr = mFence.getAddr();
            if (fenceAddr != null && fenceAddr.isEmpty()) {
            }
            mMyCircle.setCenter(latLng);
            getaMap().invalidate();
        }

    }

    /**
     * 根据新的位置信息，或者缩放大小，更新电子围栏
     *
     * @param newLocation 新的位置或者新的缩放尺寸
     */
    private void updateCircle(Object newLocation) {

        // An Integer changes the radius; any other argument must be a LatLng and moves the center;
        // the map redraws either way.
        if (newLocation instanceof Integer) {
            int radius = (int) newLocation;
            defaultRadius = radius;
            mCircle.setRadius(radius);

        } else {
            LatLng latLng = (LatLng) newLocation;
            defaultLatLng = latLng;

            mCircle.setCenter(latLng);
        }
        getaMap().invalidate();

    }

    /**
     * 初始化电子围栏
     */
    private void initCircle() {
        //圆心位置
        Double latDouble = Double.valueOf(mFence.getLat());
        Double lngDouble = Double.valueOf(mFence.getLng());
        //半径
        int radius = Integer.valueOf(mFence.getRadius());

        // Keeps the starting center and radius in defaultLatLng and defaultRadius.
        defaultLatLng = new LatLng(latDouble, lngDouble);
        defaultRadius = radius;
        // Fence area drawn with a translucent fill, alpha 100 of 255, and a stroke of width 1.
        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(latDouble, lngDouble))
                .radius(radius)
                .fillColor(Color.argb(100, 54, 199, 209))
                .strokeColor(getResources().getColor(R.color.main_text_color))
                .strokeWidth(1);
        mCircle = getaMap().addCircle(circleOptions);
    }

    /**
     * 地理编码查询
     *
     * @param latlonPoint 当前的位置坐标
     */
    private void getLocationByLatLng(LatLonPoint latlonPoint) {
        // The search object is created once and reused, with this activity receiving its results.
        if (geocoderSearch == null) {

            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
        // Asks for addresses within 200 m of the point, with coordinates in the AMap system.
        RegeocodeQuery query = new RegeocodeQuery(latlonPoint, 200f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 更新电子围栏
     *
     * @param latlng 新的圆心坐标
     */
    private void upDateFence(LatLng latlng) {
        // Stores the center as decimal strings, the form that the request and the parsing
        // elsewhere use.
        String latitude = String.valueOf(latlng.latitude);
        String longtitude = String.valueOf(latlng.longitude);

        mFence.setLat(latitude);
        mFence.setLng(longtitude);

        defaultLatLng = new LatLng(latlng.latitude, latlng.longitude);
    }


}
