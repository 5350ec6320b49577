/*
 * Settings screen: it shows the installed version name, opens the about, agreement and feedback
 * screens, runs an update check and logs out. The update check goes through the Umeng update
 * agent. A listener registered just before each check turns the returned status into either the
 * update dialog or a message. Logging out calls the server first, then clears the local session
 * through the application and restarts LoginActivity as the only task. A network failure also logs
 * out locally, but a reply only does so when its result is "success".
 */
package com.evvebex.sunflower.activity.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.login.LoginActivity;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkCallback;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Me-Setting module of Sunflower
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used by updateVersion when starting UpdateActivity and checked in
     * onActivityResult.
     */
    private int UPDATE_VERSION_RESULT = 0;
    private TextView versionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting_detail);
        initView();
        initComponent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("TEST", "Setting destroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The data null check comes before getExtras because a result can arrive without an
            // intent.
            if (requestCode == UPDATE_VERSION_RESULT && data != null) {
                String version = data.getExtras().getString("version");
                if (version != null) {
                }
            }
        }

    }
    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.setting_about_us:
                Intent intent = new Intent(this, AboutusActivity.class);
                // Passes whatever the version text shows, which is the layout's own text if the
                // version lookup failed.
                intent.putExtra("version", versionTextView.getText().toString());
                startActivity(intent);
                break;
            case R.id.setting_give_a_mark:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.setting_feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.setting_update:
                // Allows the update check on any connection, not only Wi-Fi.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                // The listener is registered before update() so the result of this check reaches
                // it.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // Status 0 shows Umeng's update dialog and 1 to 3 show a message. Any
                        // other status does nothing.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                                break;
                            case 1: // has no update
                                showNetworkErrorDialog(getString(R.string.update_is_new), null);
                                break;
                            case 2: // none wifi
                                showNetworkErrorDialog(getString(R.string.update_no_wifi), null);
                                break;
                            case 3: // time out
                                showNetworkErrorDialog(getString(R.string.connect_overtime), null);
                                break;
                        }
                    }
                });
                UmengUpdateAgent.update(this);
                break;
            case R.id.btn_logout:
                LogOut();
                break;
            default:
                break;
        }
    }

    /**
     * Get app versionName
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        // Looks up this app's own package with no flags. A lookup failure is thrown to
        // initComponent, which prints it and leaves the version text as laid out.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Update the version
     */
    private void updateVersion(String version) {
        Intent intent = new Intent(this, UpdateActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("version", version);
        intent.putExtras(bundle);

        startActivityForResult(intent, UPDATE_VERSION_RESULT);
    }

    private void initComponent() {
        RelativeLayout setting_update = (RelativeLayout) findViewById(R.id.setting_update);
        // The version text is taken as the second child of the update row, so this depends on the
        // order of views in the layout.
        versionTextView = (TextView) setting_update.getChildAt(1);
        try {
            versionTextView.setText(getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setting_update.setOnClickListener(this);
        findViewById(R.id.setting_about_us).setOnClickListener(this);
        findViewById(R.id.setting_give_a_mark).setOnClickListener(this);
        findViewById(R.id.setting_feed_back).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        View back = findViewById(R.id.back);
        title.setText(getString(R.string.me_main_setting));
        back.setOnClickListener(this);
    }

    /**
     * 登出之后的操作
     */
    private void logoutOpt() {
        SunflowerApplication.getInstance().logoutSuccess();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every existing activity of the task, so Back
        // from the login screen cannot return to logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 注销
     */
    private void LogOut() {
        // The id is read before the request and sent to the logout service.
        String userId = SunflowerApplication.getInstance().getmUser().getId();
        showBlankWaitDialog();
        ClientHttpService.getUserLoginService().logout(userId, new NetworkCallback<ResultResponse>() {
            @Override
            public void failure(RetrofitError error) {

                dismissDialog();

                // 请求失败时也在本地登出
                logoutOpt();
            }

            @Override
            public void success(ResultResponse resultResponse, Response response) {
                dismissDialog();
                // Any other result only closes the dialog, and the user stays logged in.
                if ("success".equals(resultResponse.getResult())) {
                    logoutOpt();
                }
            }

            // Tag methods return null and isCanceled always returns false, so this callback never
            // reports itself as cancelled.
            @Override
            public String getTag() {
                return null;
            }

            @Override
            public String setTag(String tag) {
                return null;
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Passes both outcomes on to NetworkHandler's own handling after its overrides run.
     */
    class VersionCallback extends NetworkHandler<String> {

        @Override
        public void failure(RetrofitError error) {

            error.getResponse().getStatus();
            super.failure(error);
        }

        @Override
        public void success(String value, Response response) {
            super.success(value, response);
        }
    }
}
