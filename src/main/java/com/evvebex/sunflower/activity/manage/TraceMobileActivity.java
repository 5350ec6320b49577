/*
 * Shows a child's live position on an AMap view using TCP alone. If the child is online at start,
 * a timer asks the TCP connection for the child's position every 5 seconds. Answers arrive as
 * "child.position.now" broadcasts, which the receiver parses to centre the map the first time and
 * to place the marker. Status text and the re-fetch button change only through mHandler. Polling
 * stops in onStop, on offline and on error, and the re-fetch button restarts it through
 * GETTING_POSITION.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Location;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.model.response.ChildNowPosResponse;
import com.evvebex.sunflower.tcp.TcpConnectionManager;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExToast;

import java.util.Timer;
import java.util.TimerTask;

public class TraceMobileActivity extends MapHandlerActivity {
    private static final int OFF_LINE = 0;
    private static final int GETTED_POSITION = 1;
    private static final int ERROR = 3;
    private static final int GETTING_POSITION = 4;

    /**
     * 5 * 1000 = 5000 ms between TCP position requests; the first request goes out with no delay.
     */
    public final int REQ_PER_TIME = 5 * 1000;
    protected boolean isReceivedPos = false;

    private String mUserId;
    /**
     * Null while not polling; isRequestPos, and with it the offline check, depends on that.
     */
    private Timer mTimer;

    /**
     * Set when the first child position centres the map. Later positions only move the marker, and
     * onLocationChanged stops centring on the device.
     */
    public boolean isFirstGetChildPosition;
    private boolean isFirstLocation;
    private Handler mHandler;
    protected boolean isTimeOut;

    private TextView msgTitle;
    private TextView otherTextView;


    private TraceBroadcastReceiver mTraceReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_position);
        MapView mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        super.initMapView(mapView);
        msgTitle = (TextView) findViewById(R.id.address_title);
        msgTitle.setText(getString(R.string.trace_geting_position));
        isFirstLocation = true;

        // Id of the child being traced; an absent extra yields an empty string, but getExtras()
        // must not return null.
        mUserId = getIntent().getExtras().getString("item_id", "");

        initTitle();
        initMap();

        //监听孩子上报位置
        registerBroadcast();
        // An offline child gets no polling at start: the title shows offline and the re-fetch
        // button appears. This needs otherTextView, which initTitle has already set.
        if (isUserOnline()) {
            startRequestPos();
        } else {
            msgTitle.setText(getString(R.string.trace_off_line));
            otherTextView.setVisibility(View.VISIBLE);
        }

        // Built in onCreate, so it runs on the main thread's looper. OFF_LINE and ERROR stop
        // polling and show the re-fetch button. GETTED_POSITION shows the received title without a
        // time. GETTING_POSITION restarts TCP polling only when the child is online; otherwise it
        // shows the offline state and a toast.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case OFF_LINE:
                        TraceMobileActivity.this.stopRequestPos();
                        msgTitle.setText(getString(R.string.trace_off_line));
                        otherTextView.setVisibility(View.VISIBLE);
                        break;
                    case GETTED_POSITION:
                        msgTitle.setText(getString(R.string.trace_geted_position));
                        otherTextView.setVisibility(View.INVISIBLE);
                        break;
                    case ERROR:
                        TraceMobileActivity.this.stopRequestPos();
                        otherTextView.setVisibility(View.VISIBLE);
                        break;
                    case GETTING_POSITION:
                        if (TraceMobileActivity.this.isUserOnline()) {
                            startRequestPos();
                            msgTitle.setText(getString(R.string.trace_geting_position));
                            otherTextView.setVisibility(View.INVISIBLE);
                        } else {
                            msgTitle.setText(getString(R.string.trace_off_line));
                            otherTextView.setVisibility(View.VISIBLE);
                            ExToast.getInstance().show("孩子已离线!");
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Polling ends whenever the activity stops; the receiver stays registered until onDestroy.
        this.stopRequestPos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);
    }

    /**
     * Looks the child up in the local user store; an unknown id counts as offline.
     */
    private boolean isUserOnline() {
        User user = UsersInfoOpt.getInstance().getUserById(mUserId);
        return user != null ? user.getOnline() : false;
    }

    /**
     * Replaces any running timer, so repeated starts never leave two pollers. The request itself
     * runs on the timer's thread.
     */
    private void startRequestPos() {
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TcpConnectionManager.getInstance().getChildPosition(mUserId);
            }
        }, 0, REQ_PER_TIME);
    }

    /**
     * Cancels and clears the timer so isRequestPos reports false. With no timer running it does
     * nothing.
     */
    private void stopRequestPos() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private boolean isRequestPos() {
        boolean isRun = false;
        if (mTimer != null) {
            isRun = true;
        }
        return isRun;
    }

    /**
     * Handles both registered actions. A position broadcast is filtered, parsed, shown and then
     * aborted so lower-priority receivers of an ordered broadcast do not get it. A status
     * broadcast posts OFF_LINE only while polling runs and the child is now offline.
     */
    private class TraceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TRACK", "--->  Recv trace boradcast");
            if ("child.position.now".equals(intent.getAction())) {
                String content = intent.getStringExtra("content");
                if (content != null) {

                    //获取到了孩子的上报/问位置
                    content = CommonUtils.TcpContentFilter(content);

                    ChildNowPosResponse childNowPosResponse = null;
                    try {
                        Gson gson = new Gson();
                        childNowPosResponse = gson.fromJson(content, ChildNowPosResponse.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(ERROR);
                        abortBroadcast();
                        return;
                    } catch (NullPointerException e) {
                        Log.d("TraceActivity", "Tcp广播内容为null");
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (childNowPosResponse == null) {
                        return;
                    }
                    Location mLocation = childNowPosResponse.getLocation();
                    // A response without a location still consumes the broadcast but changes
                    // nothing on screen.
                    if (mLocation != null) {
                        Log.d("TRACK", "--> lng:" + mLocation.getLng() + " lat:" + mLocation.getLat());
                        // Only the first position moves the camera, at zoom 15, tilt 30 and
                        // bearing 0.
                        if (!isFirstGetChildPosition) {
                            //移动地图 到孩子位置  仅限首次
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(TraceMobileActivity.this.newLatLng(mLocation.getLat(), mLocation.getLng()), 15f, 30f, 0f));
                            getaMap().moveCamera(cameraUpdate);
                            isFirstGetChildPosition = true;
                        }

                        // Posted for every located report, with no check of its time or
                        // coordinates.
                        mHandler.sendEmptyMessage(GETTED_POSITION);

                        User user = SunflowerApplication.getInstance().getOperatingUser();
                        // The female avatar is used only on an exact match with
                        // User.GENDER_FEMALE; any other value or a null gender gets the male one.
                        if (User.GENDER_FEMALE.toString().equals(user.getGender())) {
                            //设置Marker在地图上
                            setMarker(mLocation, R.drawable.default_map_avatar, false);
                        } else {
                            //设置Marker在地图上
                            setMarker(mLocation, R.drawable.default_map_avatar_male, false);
                        }

                        isReceivedPos = true;
                    }
                    abortBroadcast();
                }
            } else if ("online_status".equals(intent.getAction())) {
                // Because an active timer is required, repeated status broadcasts do not post
                // OFF_LINE again once polling has stopped.
                if (!TraceMobileActivity.this.isUserOnline() && TraceMobileActivity.this.isRequestPos()) {
                    mHandler.sendEmptyMessage(OFF_LINE);
                }
            }
        }
    }

    /**
     * One receiver instance is registered twice: position broadcasts at priority 3 and status
     * broadcasts at -1.
     */
    private void registerBroadcast() {
        mTraceReceiver = new TraceBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter("child.position.now");
        intentFilter.setPriority(3);
        registerAppReceiver(intentFilter);

        IntentFilter intentFilterStatus = new IntentFilter("online_status");
        intentFilterStatus.setPriority(-1);
        registerAppReceiver(intentFilterStatus);
    }

    /**
     * From API 33 the not-exported flag is passed, so only broadcasts from within the app reach
     * the receiver. Older versions use the two-argument form.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mTraceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mTraceReceiver, filter);
        }
    }

    private void unregisterBroadcast() {
        unregisterReceiver(mTraceReceiver);
    }

    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.title);
        otherTextView = (TextView) findViewById(R.id.other);
        titleText.setText(getString(R.string.manage_position_now));
        otherTextView.setText(getString(R.string.trace_reget));
    }

    private void initMap() {
        setMyLocation(R.drawable.location_marker);
        setAmapEventListener();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Resets isReceivedPos and posts GETTING_POSITION, so the online check and the restart run
     * through the handler.
     */
    public void other(View view) {
        isReceivedPos = false;
        mHandler.sendEmptyMessage(GETTING_POSITION);
    }

    /**
     * Every fix goes to setNowLocation. The camera centres on the device (zoom 15) only for the
     * first fix and only if no child position has centred it yet.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            setNowLocation(aLocation);
            //移动中心点到此处
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(TraceMobileActivity.this.newLatLng(aLocation.getLatitude(),
                            aLocation.getLongitude()), 15f, 30f, 0f));
            if (isFirstLocation && !isFirstGetChildPosition) {
                //移动中心点到自己的位置
                isFirstLocation = false;
                getaMap().moveCamera(cameraUpdate);
            }

        }
    }
}
