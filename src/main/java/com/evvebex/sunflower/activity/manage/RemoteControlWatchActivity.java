package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.model.request.WatchDropSwitchRequest;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The watch's remote control page: its alarm clocks, quiet times and call settings, and the
 * off-wrist ("escape") alert switch, all for the operating user's watch.
 */
public class RemoteControlWatchActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The watch's short version ("W1A", "W1B" or ""), handed on to WatchAlarmActivity.
     */
    private String watchVersion;
    private ToggleButton dropSwitch;
    private WatchRemoteManagerApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control_watch);
        watchVersion = getIntent().getStringExtra(Constant.KEYS.KEY_IS_OLD_VERSION.name());
        api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        initView();
        if (SunflowerApplication.getInstance().getOperatingUser() != null) {
            getDropAlarm();
        }
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.remote_control);
        findViewById(R.id.remote_alarm).setOnClickListener(this);
        findViewById(R.id.btn_flash_vibrate).setOnClickListener(this);
        findViewById(R.id.btn_call_back).setOnClickListener(this);
        dropSwitch = (ToggleButton) findViewById(R.id.switchToggleButton);
        dropSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SunflowerApplication.getInstance().getOperatingUser() == null) {
            finish();
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_alarm:
                // WatchAlarmActivity needs the version extra, even when it is empty.
                startActivity(new Intent(this, WatchAlarmActivity.class)
                        .putExtra(Constant.KEYS.KEY_IS_OLD_VERSION.name(), watchVersion));
                break;
            case R.id.btn_flash_vibrate:
                startActivity(new Intent(this, WatchSilentTimeActivity.class));
                break;
            case R.id.btn_call_back:
                startActivity(new Intent(this, WatchVolumeSettingsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the watch's off-wrist alert state; on failure the switch stays off.
     */
    private void getDropAlarm() {
        api.getWatchDropAlarm(getEid(), new Callback<CommonResponse<WatchDropSwitchRequest>>() {
            @Override
            public void success(CommonResponse<WatchDropSwitchRequest> response, Response r) {
                if (response.getCode() == 0 && response.getData() != null) {
                    setDropSwitch("true".equals(response.getData().getIson()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Sends the new off-wrist alert state; the switch goes back when the watch's setting did not
     * change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        WatchDropSwitchRequest request = new WatchDropSwitchRequest();
        request.setEid(getEid());
        request.setIson(String.valueOf(isChecked));
        api.setWatchDropAlarm(request, new Callback<CommonResponse<Object>>() {
            @Override
            public void success(CommonResponse<Object> response, Response r) {
                if (response.getCode() != 0) {
                    setDropSwitch(!isChecked);
                    ExToast.getInstance().show(response.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                setDropSwitch(!isChecked);
                CommonUtils.networkCommonOnfailure(RemoteControlWatchActivity.this, error);
            }
        });
    }

    /**
     * Sets the switch without sending anything.
     */
    private void setDropSwitch(boolean on) {
        dropSwitch.setOnCheckedChangeListener(null);
        dropSwitch.setChecked(on);
        dropSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * The watch API names a watch by the operating user's phone.
     */
    private String getEid() {
        return SunflowerApplication.getInstance().getOperatingUser().getPhone();
    }
}
