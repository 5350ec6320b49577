/*
 * Shows and edits the operating user's watch alert mode, volume and ring. On start it requests
 * profile types 122, 121 and 123 together with the list of ring names. It fills two toggle
 * switches and three labels from the reply, and only then attaches the switch listeners. Each
 * later edit, from a switch or from a picker dialog, sends one key/value pair through
 * setWatchProfiles. The dialogs change their label at once and put the old text back if the
 * request fails. The mode and ring name lists are static, so every instance of this screen shares
 * them.
 */
package com.evvebex.sunflower.activity.manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.WatchProfilesRequest;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.RingsResponse;
import com.evvebex.sunflower.model.response.WatchProfilesResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.view.PickerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 远程设置
 */
public class WatchClockVolumeSettingsActivity extends BaseActivity implements View.OnClickListener {
    private ToggleButton tb_switch_bell;
    private ToggleButton tb_switch_vibrate;
    private View rl_remote_volume;
    private TextView tv_remote_volume;
    private View view_line_volume;
    private TextView tv_remote_bell;
    private TextView tv_remote_mode;
    private View rl_remote_bell;
    private View rl_remote_mode;
    User mUser;
    /**
     * Mode names in picker order. Picker position i is sent as ck_mode i+1, so position 0 sends 1
     * (vibrate only), 1 sends 2 (bell only) and 2 sends 3 (both). These are the same codes that
     * onSwitchChecked builds from the two switches.
     */
    static List<String> dataModes = new ArrayList<>();
    /**
     * Ring names, addressed 1-based by the server, so ck_rings 1 is index 0. The list starts with
     * built-in defaults and is refilled in place by the getRings reply when that reply is
     * non-empty. Because the list is static, the refilled names outlive this activity.
     */
    static List<String> dataRings ;
    static {
        dataModes.add("震动");
        dataModes.add("响铃");
        dataModes.add("震动+响铃");
        dataRings = new ArrayList<>();
        dataRings.add("粉刷匠");
        dataRings.add("美好时光");
        dataRings.add("让我们荡起双桨");
        dataRings.add("甩葱歌");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_settings);
        initView();
        mUser = SunflowerApplication.getInstance().getOperatingUser();
        // The operating user's phone number is the eid for every request, so without a user the
        // screen closes before anything is sent.
        if (mUser == null) {
            finish();
            return;
        }
        getWatchProfiles();
    }

    private void initView() {
        View view = findViewById(R.id.title);
        ((TextView) view).setText(R.string.remote_clock_settings);
        rl_remote_volume = findViewById(R.id.rl_remote_volume);
        view_line_volume = findViewById(R.id.view_line_volume);
        // The volume row and its divider start hidden. A View set to GONE receives no clicks, so
        // showVolumeChooser cannot be reached from this layout unless the row is made visible.
        view_line_volume.setVisibility(View.GONE);
        rl_remote_volume.setVisibility(View.GONE);
        rl_remote_volume.setOnClickListener(this);
        rl_remote_bell = findViewById(R.id.rl_remote_bell);
        rl_remote_bell.setOnClickListener(this);
        rl_remote_mode = findViewById(R.id.rl_remote_mode);
        rl_remote_mode.setOnClickListener(this);
        tb_switch_bell = (ToggleButton) findViewById(R.id.tb_switch_bell);
        tb_switch_vibrate = (ToggleButton) findViewById(R.id.tb_switch_vibrate);

        tv_remote_volume = (TextView) findViewById(R.id.tv_remote_volume);
        tv_remote_bell = (TextView) findViewById(R.id.tv_remote_bell);
        tv_remote_mode = (TextView) findViewById(R.id.tv_remote_mode);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen if the operating user was cleared while it was in the background.
        if (SunflowerApplication.getInstance().getOperatingUser() == null) {
            finish();
        }
    }


    /**
     * Sends two independent asynchronous requests: the profile for types 122 (mode), 121 (volume)
     * and 123 (ring), and the list of ring names. The replies can arrive in either order, so the
     * ring label is resolved against whichever dataRings contents are current when the profile
     * reply arrives. Both failure callbacks are empty, so a failed load leaves the layout's
     * default texts in place.
     */
    public void getWatchProfiles() {
        String types = "122,121,123";
        final WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        watchProfileApi.getWatchProfiles(mUser.getPhone(), types, new Callback<CommonResponse<WatchProfilesResponse>>() {
            @Override
            public void success(CommonResponse<WatchProfilesResponse> response, Response response2) {
                if (response.getData() != null) {
                    WatchProfilesResponse profilesResponse = response.getData();
                    int mode = profilesResponse.getCk_mode();
                    // ck_mode is read as two flags: 1 is vibrate, 2 is bell, 3 is both and 0 is
                    // neither. Any other value leaves the switches as they were.
                    switch (mode){
                        case 0:
                            tb_switch_bell.setChecked(false);
                            tb_switch_vibrate.setChecked(false);
                            break;
                        case 1:
                            tb_switch_bell.setChecked(false);
                            tb_switch_vibrate.setChecked(true);
                            break;
                        case 2:
                            tb_switch_bell.setChecked(true);
                            tb_switch_vibrate.setChecked(false);
                            break;
                        case 3:
                            tb_switch_bell.setChecked(true);
                            tb_switch_vibrate.setChecked(true);
                            break;
                    }

                    // A negative volume is shown as 4 instead of its number.
                    if(profilesResponse.getCk_volume()>=0){
                        tv_remote_volume.setText(String.valueOf(profilesResponse.getCk_volume()));
                    }else{
                        tv_remote_volume.setText("4");
                    }

                    // Only ck_mode 1..size maps to a name, for example 2 -> dataModes.get(1). Mode
                    // 0 (both off) clears the label; out-of-range values fall back to the third entry.
                    if(dataModes.size()>=profilesResponse.getCk_mode()&&(profilesResponse.getCk_mode()>=1)){
                        tv_remote_mode.setText(dataModes.get(profilesResponse.getCk_mode()-1));

                    }else if(profilesResponse.getCk_mode()==0){
                        tv_remote_mode.setText("");
                    }else if(dataModes.size()>=3){
                        tv_remote_mode.setText(dataModes.get(2));
                    }

                    // ck_rings is 1-based, so 3 shows dataRings.get(2). Zero, negative values and
                    // values beyond the list size show the first ring.
                    if(dataRings.size()>=profilesResponse.getCk_rings()&&(profilesResponse.getCk_rings()>=1)){
                        tv_remote_bell.setText(dataRings.get(profilesResponse.getCk_rings()-1));

                    }else if(dataRings.size()>=1){
                        tv_remote_bell.setText(dataRings.get(0));
                    }
                }
                // The listeners are attached only after the switches were set from the reply, so
                // those setChecked calls send no update. They are attached on any successful
                // callback, even one without data, but not on failure, so the switches send
                // nothing until a load succeeds.
                tb_switch_bell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        onSwitchChecked();
                    }
                });

                tb_switch_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        onSwitchChecked();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // Replaces the shared ring names only when the reply has a non-empty list; otherwise the
        // built-in defaults stay.
        watchProfileApi.getRings("rings", new Callback<CommonResponse<RingsResponse>>() {
            @Override
            public void success(CommonResponse<RingsResponse> objectCommonResponse, Response response) {
                if(objectCommonResponse != null && objectCommonResponse.getData() != null
                                && objectCommonResponse.getData().getWatch_rings() != null
                                && !objectCommonResponse.getData().getWatch_rings().isEmpty()){
                    // The list is cleared and refilled rather than reassigned, so it remains the
                    // same object that showBellChooser hands to its picker.
                    dataRings.clear();
                    dataRings.addAll(objectCommonResponse.getData().getWatch_rings());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_remote_mode:
                showMode();

                break;
            case R.id.rl_remote_volume:
                showVolumeChooser();
                break;
            case R.id.rl_remote_bell:
                showBellChooser();
                break;
        }
    }


    /**
     * Rebuilds ck_mode from both switches and sends it as type 122. For example, bell on with
     * vibrate off gives 2, and both off gives 0. It runs on every single toggle change, so
     * flipping one switch sends one request. The mode label is left unchanged here.
     */
    private void onSwitchChecked() {
        int mode = 0;
        if(tb_switch_vibrate.isChecked() && tb_switch_bell.isChecked()){
            mode = 3;
        }else if(!tb_switch_vibrate.isChecked() && tb_switch_bell.isChecked()){
            mode = 2;
        }else if(tb_switch_vibrate.isChecked() && !tb_switch_bell.isChecked()){
            mode = 1;
        }
        WatchProfilesRequest<Integer> request = new WatchProfilesRequest<>();
        request.setEid(mUser.getPhone());
        request.setType("122");
        request.setKey("ck_mode");
        request.setValue(mode);
        final WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        watchProfileApi.setWatchProfiles(request, new Callback<CommonResponse<String>>() {
            @Override
            public void success(CommonResponse<String> stringCommonResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    /**
     * Offers volumes 0 to 7. The entries are the digits in order, so the selected index is itself
     * the volume sent as ck_volume under type 121.
     */
    private void showVolumeChooser() {
        View view = getLayoutInflater().inflate(R.layout.dialog_volume_selector, null);
        List<String> data = new ArrayList<>();
        data.add("0");
        data.add("1");
        data.add("2");
        data.add("3");
        data.add("4");
        data.add("5");
        data.add("6");
        data.add("7");
        final PickerView viewSelector = (PickerView) view.findViewById(R.id.picker);
        viewSelector.setData(data);
        new AlertDialog.Builder(this)
                .setTitle("音量选择")
                .setView(view)
                .setPositiveButton("设置",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                WatchProfilesRequest request = new WatchProfilesRequest<>();
                                request.setEid(mUser.getPhone());
                                request.setType("121");
                                request.setKey("ck_volume");
                                request.setValue(viewSelector.getSelectedIndex());
                                // The label changes before the request completes and is restored
                                // if the request fails.
                                final String previousVolume = tv_remote_volume.getText().toString();
                                tv_remote_volume.setText(String.valueOf(viewSelector.getSelectedIndex()));
                                final WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
                                watchProfileApi.setWatchProfiles(request, new Callback<CommonResponse<String>>() {
                                    @Override
                                    public void success(CommonResponse<String> stringCommonResponse, Response response) {

                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        tv_remote_volume.setText(previousVolume);
                                    }
                                });
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                }).show();
    }

    /**
     * Lists the current dataRings and sends the chosen position plus one as ck_rings under type
     * 123. For example, the second entry sends 2, which matches the 1-based decoding in
     * getWatchProfiles. The label shows the chosen name at once and goes back to previousBell if
     * the request fails.
     */
    private void showBellChooser() {
        View view = getLayoutInflater().inflate(R.layout.dialog_volume_selector, null);

        final PickerView viewSelector = (PickerView) view.findViewById(R.id.picker);
        viewSelector.setData(dataRings);
        new AlertDialog.Builder(this)
                .setTitle("铃声选择")
                .setView(view)
                .setPositiveButton("设置",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                WatchProfilesRequest request = new WatchProfilesRequest<>();
                                request.setEid(mUser.getPhone());
                                request.setType("123");
                                request.setKey("ck_rings");
                                request.setValue(viewSelector.getSelectedIndex() + 1);
                                final String previousBell = tv_remote_bell.getText().toString();
                                tv_remote_bell.setText(dataRings.get(viewSelector.getSelectedIndex()));
                                final WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
                                watchProfileApi.setWatchProfiles(request, new Callback<CommonResponse<String>>() {
                                    @Override
                                    public void success(CommonResponse<String> stringCommonResponse, Response response) {

                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        tv_remote_bell.setText(previousBell);
                                    }
                                });
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                }).show();
    }

    /**
     * Sends the picker position plus one as ck_mode under type 122, the same key the switches
     * write. For example, position 2 sends 3. The two switches are not changed to match the new
     * mode.
     */
    private void showMode() {
        View view = getLayoutInflater().inflate(R.layout.dialog_volume_selector, null);

        final PickerView viewSelector = (PickerView) view.findViewById(R.id.picker);
        viewSelector.setData(dataModes);
        new AlertDialog.Builder(this)
                .setTitle("模式选择")
                .setView(view)
                .setPositiveButton("设置",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                WatchProfilesRequest request = new WatchProfilesRequest<>();
                                request.setType("122");
                                request.setEid(mUser.getPhone());
                                request.setKey("ck_mode");
                                request.setValue(viewSelector.getSelectedIndex() + 1);
                                final String previousMode = tv_remote_mode.getText().toString();
                                // The label is indexed by the raw picker position, while the
                                // request carries that position plus one.
                                tv_remote_mode.setText(dataModes.get(viewSelector.getSelectedIndex()));
                                final WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
                                watchProfileApi.setWatchProfiles(request, new Callback<CommonResponse<String>>() {
                                    @Override
                                    public void success(CommonResponse<String> stringCommonResponse, Response response) {

                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        tv_remote_mode.setText(previousMode);
                                    }
                                });
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                }).show();

    }
}
