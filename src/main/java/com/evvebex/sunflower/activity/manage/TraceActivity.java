/*
 * Shows a child's live position on an AMap view and keeps it up to date from two sources. onCreate
 * asks the TCP connection for real-time reporting and starts a timer that fetches the latest
 * stored position over HTTP at once and then every 10 seconds; the same timer repeats the TCP
 * request every 180 ticks. Positions reach showLocation from the HTTP callback, from the local
 * database when a call fails, and from "child.position.now" broadcasts. showLocation moves the
 * camera, sets the marker and, for a newer non-zero fix, posts a status update. All label and
 * button changes go through mHandler, and onDestroy undoes what onCreate started.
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
import com.evvebex.sunflower.model.opt.LocationDBOpt;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.model.response.ChildHistoryPosResponse;
import com.evvebex.sunflower.model.response.ChildNowPosResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.tcp.TcpConnectionManager;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TraceActivity extends MapHandlerActivity {
    /**
     * Message codes for mHandler's switch. Each is posted from the receiver, the position code or
     * the re-fetch button, and applied to msgTitle and otherTextView.
     */
    private static final int OFF_LINE = 0;  //孩子不在线
    private static final int GETTED_POSITION = 1;    //获取到了定位
    private static final int ERROR = 3;
    private static final int GETTING_POSITION = 4;

    public final int REQ_PER_TIME_SECOND = 10;
    /**
     * 10 * 1000 = 10000 ms, the period Timer.schedule waits between HTTP polls after the first
     * one, which runs with no delay.
     */
    public final int REQ_PER_TIME = REQ_PER_TIME_SECOND * 1000;
    protected boolean isReceivedPos = false;

    /**
     * Formatted time of the last position shown. showLocation compares each new report's time
     * against it and then overwrites it; onCreate resets it to the current time.
     */
    private String mNowTime = DateUtils.getNowDateToStr();
    /**
     * Counts HTTP poll ticks. It is never reset, even when the timer is restarted.
     */
    private int times = 0;

    private String mUserId;
    /**
     * The single timer behind polling. Starting a poll cancels the old timer first, and null means
     * polling is stopped, which is what isRequestPos reports.
     */
    private Timer mTimer;

    /**
     * Set by the first child position shown. From then on onLocationChanged no longer centres the
     * camera on the device's own location.
     */
    public boolean isFirstGetChildPosition;
    /**
     * Stays true until the camera has been moved to the device's own location once.
     */
    private boolean isFirstLocation;
    private Handler mHandler;
    protected boolean isTimeOut;

    private TextView msgTitle;
    private TextView otherTextView; //重新获取


    private TraceBroadcastReceiver mTraceReceiver;
    /**
     * The operating child's phone number, sent with each HTTP history request.
     */
    private String eid;
    private ChildHistoryPosCallback childHistoryPosCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_position);
        mNowTime = DateUtils.getNowDateToStr();
        MapView mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        super.initMapView(mapView);
        msgTitle = (TextView) findViewById(R.id.address_title);
        msgTitle.setText(getString(R.string.trace_geting_position));
        isFirstLocation = true;

        // Id of the child being traced; an absent extra yields an empty string, but getExtras()
        // itself must not return null here.
        mUserId = getIntent().getExtras().getString("item_id", "");

        User child = SunflowerApplication.getInstance().getOperatingUser();
        eid = child.getPhone();

        // Order matters: initTitle assigns otherTextView, which the handler later changes, and
        // setCallBack must build childHistoryPosCallback before startRequestPosHttp fires its
        // first, undelayed tick.
        initTitle();
        initMap();
        setCallBack();


        //监听孩子上报位置
        registerBroadcast();

        // Ask the child device for real-time reporting over TCP, then poll the server at once and
        // every REQ_PER_TIME ms.
        TcpConnectionManager.getInstance().requestInTimePosition(mUserId);
        startRequestPosHttp();

        // Built in onCreate on the main thread, so status changes run on that thread's looper.
        // OFF_LINE and ERROR stop polling and show the re-fetch button. GETTED_POSITION puts the
        // fix time in the title. GETTING_POSITION restarts HTTP polling only if the child is
        // online; otherwise it shows the offline state and a toast.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case OFF_LINE:
                        TraceActivity.this.stopRequestPos();
                        msgTitle.setText(getString(R.string.trace_off_line));
                        otherTextView.setVisibility(View.VISIBLE);
                        break;
                    case GETTED_POSITION:
                        String getTime = msg.obj.toString();
                        // msg.obj is the formatted time string set by showLocation. It is appended
                        // inside full-width parentheses.
                        msgTitle.setText(getString(R.string.trace_geted_position) + "（" + getTime + "）");
                        otherTextView.setVisibility(View.INVISIBLE);
                        break;
                    case ERROR:
                        TraceActivity.this.stopRequestPos();
                        otherTextView.setVisibility(View.VISIBLE);
                        break;
                    case GETTING_POSITION:
                        if (TraceActivity.this.isUserOnline()) {
                            TraceActivity.this.startRequestPosHttp();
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // End TCP real-time reporting, cancel the poll timer, and unregister the one receiver
        // behind both actions.
        TcpConnectionManager.getInstance().stopRequestInTimePosition(mUserId);
        this.stopRequestPos();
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
     * Builds the one callback shared by every HTTP poll. On success it shows the first location in
     * the response; a null response, a null list or an empty list shows nothing.
     */
    private void setCallBack() {
        this.childHistoryPosCallback = new ChildHistoryPosCallback();
        this.childHistoryPosCallback.setListener(new ChildHistoryPosCallback.ChildHistoryPosCallbackListener() {
            @Override
            public void success(ChildHistoryPosResponse childHistoryPosResponse, Response response) {
                //关闭加载动画
                dismissDialog();
                //显示实时位置
                if (childHistoryPosResponse != null) {
                    if (childHistoryPosResponse.getLocation() != null) {
                        List<Location> mLists = childHistoryPosResponse.getLocation();
                        if (mLists != null && mLists.size() > 0) {
                            TraceActivity.this.showLocation(mLists.get(0));
                        }
                    }
                }
            }

            // Every failed poll shows the error dialog. It then shows the first entry of the
            // locally stored locations for this child, if there are any.
            @Override
            public void failure(RetrofitError error) {
                //关闭加载动画
                dismissDialog();
                //显示异常信息
                showCallbackErrDialog(error);
                //请求不到最新位置，则用历史记录上的最新位置显示
                List<Location> latestHistory = LocationDBOpt.getInstance().getLocalLocationsById(mUserId);
                Logger.info("没有获取到历史数据\n");
                if (latestHistory != null) {
                    if (latestHistory.size() > 0) {
                        //显示实时位置
                        TraceActivity.this.showLocation(latestHistory.get(0));
                    }
                }
            }
        });
    }


    /**
     * Replaces any running timer with one that fires at once and then every 10 s. Calling it again
     * restarts the schedule instead of adding a second poller.
     */
    private void startRequestPosHttp() {
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Asks for one record ("1") for this child, tagged with the child's phone. The
                // result arrives in childHistoryPosCallback.
                ClientHttpService.getPositionService().getChildHistoryLocationsWithNum(mUserId, "", "1", eid, childHistoryPosCallback);
                // The first tick leaves times at 1, so the TCP request repeats first on tick 180
                // and then every 180 ticks: 180 × 10 s = 30 minutes while polling runs. onCreate
                // has already sent the first request.
                times++;
                if (times % 180 == 0){
                    //周期性重新去申请tcp实时定位
                    TcpConnectionManager.getInstance().requestInTimePosition(mUserId);
                }
            }
        }, 0, REQ_PER_TIME);
    }

    /**
     * TCP form of polling: asks the connection for the child's position every REQ_PER_TIME ms. It
     * shares mTimer, so it replaces any HTTP poll.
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
     * Cancels the timer and clears the field so isRequestPos reports false. With no timer running
     * it does nothing.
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
     * Handles both registered actions. A position broadcast is filtered, parsed as
     * ChildNowPosResponse, shown, then aborted so lower-priority receivers of an ordered broadcast
     * do not get it. A status broadcast switches the screen to OFF_LINE only while polling runs
     * and the child is now offline.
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
                    //地图移动到最新定位
                    TraceActivity.this.showLocation(mLocation);
                    abortBroadcast();
                }
            } else if ("online_status".equals(intent.getAction())) {
                // Because an active timer is required, repeated status broadcasts do not post
                // OFF_LINE again once polling has stopped.
                if (!TraceActivity.this.isUserOnline() && TraceActivity.this.isRequestPos()) {
                    mHandler.sendEmptyMessage(OFF_LINE);
                }
            }
        }
    }

    /**
     * The same receiver instance is registered twice. Position broadcasts use priority 3 and
     * status broadcasts use -1, so in an ordered broadcast this receiver sees positions before
     * default-priority receivers and status changes after them.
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
     * From API 33 the not-exported flag is passed, so only broadcasts sent from within the app
     * reach the receiver. Older versions use the two-argument form.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mTraceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mTraceReceiver, filter);
        }
    }

    /**
     * One call removes the receiver from both filters.
     */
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
     * Handles the device's own location from AMap. Every fix goes to setNowLocation, but the
     * camera centres on it (zoom 18, tilt 30, bearing 0) only for the first fix and only if no
     * child position has been shown yet.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            setNowLocation(aLocation);
            //移动中心点到此处
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(TraceActivity.this.newLatLng(aLocation.getLatitude(),
                            aLocation.getLongitude()), 18f, 30f, 0f));
            if (isFirstLocation && !isFirstGetChildPosition) {
                //移动中心点到自己的位置
                isFirstLocation = false;
                getaMap().moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Shows one child position. It moves the camera there at zoom 18, places a marker chosen by
     * the operating user's gender, and sets isReceivedPos. The title is refreshed only when
     * DateUtils.compareDate accepts the report's time against mNowTime and both coordinates are
     * non-zero; the camera and marker move in every case.
     */
    private void showLocation(Location mLocation) {
        if (mLocation != null) {
            Logger.info("实时定位最新上报时间:" + mLocation.getUpdate_at());
            Logger.info("实时定位最新上报经纬度:[" + mLocation.getLat() + "," + mLocation.getLng() + "]");
            Log.d("TRACK", "--> lng:" + mLocation.getLng() + " lat:" + mLocation.getLat());
            //判断终端回传的时间是否是最新时间
            String newTime = DateUtils.formatDate(mLocation.getUpdate_at());
            // Whatever the result, mNowTime becomes newTime at the end, so each report is compared
            // with the one shown just before it.
            if (DateUtils.compareDate(newTime, mNowTime)) {
                if (Float.valueOf(mLocation.getLng()) != 0f && Float.valueOf(mLocation.getLat()) != 0f) {
                    //更新时间，来让UI给出更新提示
                    mNowTime = newTime;
                    Message mesage = new Message();
                    mesage.obj = newTime;
                    mesage.what = GETTED_POSITION;
                    mHandler.sendMessage(mesage);
                }
            }
            if (!isFirstGetChildPosition) {
                isFirstGetChildPosition = true;
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(TraceActivity.this.newLatLng(mLocation.getLat(), mLocation.getLng()), 18f, 30f, 0f));
            getaMap().moveCamera(cameraUpdate);
            User mUser = SunflowerApplication.getInstance().getOperatingUser();
            // The female avatar is used only on an exact match with User.GENDER_FEMALE; any other
            // value or a null gender gets the male one.
            if (User.GENDER_FEMALE.toString().equals(mUser.getGender())) {
                //设置Marker在地图上
                setMarker(mLocation, R.drawable.default_map_avatar, false);
            } else {
                //设置Marker在地图上
                setMarker(mLocation, R.drawable.default_map_avatar_male, false);
            }
            isReceivedPos = true;
            mNowTime = newTime;
        }
    }

}
