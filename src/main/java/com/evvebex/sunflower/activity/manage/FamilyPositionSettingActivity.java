/*
 * Lets the user view and change a child's location report interval and locate type, for the id
 * passed as item_id. Every resume loads the current config through getConfigCallBack, which fills
 * the two labels and the timer. The interval and type dialogs then change those labels and the
 * timer locally. Saving builds a Config from the timer and the displayed type label and sends it
 * through updateConfigCallBack, which closes the screen on success.
 */
package com.evvebex.sunflower.activity.manage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.model.response.Config;
import com.evvebex.sunflower.model.response.ConfigResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.widget.ListAlertDialog;

import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FamilyPositionSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView interval_des;
    private TextView type_des;
    /**
     * Holds the interval to save. It stays null until the config loads or the user picks an
     * interval, and saving does nothing while it is null.
     */
    ListAlertDialog.IntervalTimer timer;
    public static final String TYPE_GPS = "gps";
    public static final String TYPE_STATION = "station";

    /**
     * The display labels also serve as the saved state, because updatePositionSetting maps the
     * label text back to TYPE_GPS or TYPE_STATION.
     */
    public static final String SHOW_STATION = "模糊定位（Wi-Fi,基站）";
    public static final String SHOW_GPS = "精准定位（Wi-Fi,GPS,基站）";
    private ConfigCallback getConfigCallBack;// 获取配置回调
    private ConfigCallback updateConfigCallBack;// 更新配置回调
    private ProgressDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_position_setting);
        initView();
        setCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getConfig();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (myDialog != null) {
            myDialog.cancel();
        }
    }

    private void setCallback() {
        getConfigCallBack = new ConfigCallback();
        getConfigCallBack.setListener(new ConfigCallback.ConfigListener() {
            @Override
            public void success(ConfigResponse configResponse, Response response) {
                Config config = configResponse.getConfig();
                int interval_response = config.getLocate_interval();
                String locateType = config.getLocate_type();
                String type_response = locateType != null ? locateType.toLowerCase(Locale.getDefault()) : null;
                String name;
                // Values under 60 are shown as minutes and others as whole hours by integer
                // division: 30 gives 30 minutes, 120 gives 2 hours, and 90 shows 1 hour while
                // timer keeps the full 90.
                if (interval_response < 60) {
                    name = interval_response + "分钟";
                } else {
                    name = interval_response / 60 + "小时";
                }
                interval_des.setText(name);
                timer = new ListAlertDialog.IntervalTimer(name, interval_response);
                // Only a case-insensitive match of gps shows the precise label; any other type, or
                // no type, shows the coarse one.
                if (type_response != null) {
                    if (type_response.equals(TYPE_GPS)) {
                        type_response = SHOW_GPS;
                    } else {
                        type_response = SHOW_STATION;
                    }
                } else {
                    type_response = SHOW_STATION;
                }
                type_des.setText(type_response);
                dismissDialog();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dismissDialog();
                showCallbackErrDialog(retrofitError);
            }
        });

        updateConfigCallBack = new ConfigCallback();
        updateConfigCallBack.setListener(new ConfigCallback.ConfigListener() {
            @Override
            public void success(ConfigResponse configResponse, Response response) {
                // The screen closes only after the server accepts the change; on failure the user
                // stays with the edited values.
                dismissDialog();
                finish();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dismissDialog();
                showCallbackErrDialog(retrofitError);
            }
        });
    }

    private void getConfig() {
        showBlankWaitDialog();
        // The id is read from the intent on every load and save rather than kept in a field.
        String userId = getIntent().getExtras().getString("item_id");
        ClientHttpService.getConfigService().getConfig(userId, getConfigCallBack);
    }

    /**
     * 初始化窗口组件及事件
     */
    private void initView() {
        TextView actionBarTitle = (TextView) findViewById(R.id.title);// 标题
        View actionBack = findViewById(R.id.back);// 返回
        TextView actionBarOther = (TextView) findViewById(R.id.other);// 保存按钮

        interval_des = (TextView) findViewById(R.id.interval_describe); //上报时间显示区域
        type_des = (TextView) findViewById(R.id.type_describe); //上报类型显示区域
        findViewById(R.id.interval).setOnClickListener(this);
        findViewById(R.id.type).setOnClickListener(this);

        // 和事件绑定
        actionBarTitle.setText(getString(R.string.manage_family_position));
        actionBack.setOnClickListener(this);

        actionBarOther.setVisibility(View.VISIBLE);
        actionBarOther.setText(getString(R.string.save));
        actionBarOther.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.other:
                updatePositionSetting();
                break;
            case R.id.interval:
                showIntervalAlertDialog();
                break;
            case R.id.type:
                showTypeAlertDialog();
                break;
        }
    }

    /**
     * 显示选择列表的弹出框
     */
    private void showIntervalAlertDialog() {
        // Picking an entry replaces both timer and the label, so a later save sends that entry's
        // time.
        final ListAlertDialog d = new ListAlertDialog(this);
        d.setTitle("选择上报时间");
        d.setListener(new ListAlertDialog.OnListAlertDialogListener() {
            @Override
            public void onClick(ListAlertDialog.IntervalTimer index) {
                timer = index;
                interval_des.setText(index.name);
                d.cancel();
            }
        });
        d.show();
    }

    /**
     * 显示选择列表的弹出框
     */
    private void showTypeAlertDialog() {
        final CharSequence[] items = {SHOW_GPS, SHOW_STATION};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only when one of the two labels is picked.
        // The pick changes only the label, which is read back at save time.
        builder.setTitle("选择定位类型").setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int index) {
                type_des.setText(items[index]);
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void updatePositionSetting() {
        // No request is made until timer exists, so tapping save before the config has loaded,
        // without picking an interval, does nothing.
        if (timer != null) {
            showBlankWaitDialog();
            String userId = getIntent().getExtras().getString("item_id");
            int locate_interval = timer.time;
            String locate_type;
            String typeDesStr = type_des.getText().toString();
            // Any label other than the precise one maps to TYPE_STATION.
            if (typeDesStr.equals(SHOW_GPS)) {
                locate_type = TYPE_GPS;
            } else {
                locate_type = TYPE_STATION;
            }

            Config config = new Config();
            config.setLocate_interval(locate_interval);
            config.setLocate_type(locate_type);
            ClientHttpService.getConfigService().updateConfig(userId, config, updateConfigCallBack);
        }
    }

}
