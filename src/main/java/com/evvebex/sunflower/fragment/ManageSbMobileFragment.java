/*
 * Shows the management screen for one child account: name, online state, battery, current app,
 * class info, and a status bar built from eye-protection and supervision settings, with tiles that
 * open per-feature activities. Each time the screen resumes, it refreshes the child from the local
 * database. Per-user flags in SunflowerApplication then decide whether eye-protection and
 * supervision data come from the network or from local storage. Network callbacks post messages to
 * mHandler, which redraws the status bar and, on success, clears the flag so later resumes use
 * local data. Receivers registered in onCreate and unregistered in onDestroy deliver logout
 * results and the child's current app.
 */
package com.evvebex.sunflower.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.OriginalActivity;
import com.evvebex.sunflower.activity.manage.AppWhiteBlackActivity;
import com.evvebex.sunflower.activity.manage.EyeProtectActivity;
import com.evvebex.sunflower.activity.manage.FamilyNumberMobileActivity;
import com.evvebex.sunflower.activity.manage.FamilyPositionActivity;
import com.evvebex.sunflower.activity.manage.MovementMonitoringActivity;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.activity.manage.OnekeyControlActivity;
import com.evvebex.sunflower.activity.manage.WatchCoinsActivity;
import com.evvebex.sunflower.activity.manage.TimeBucketActivity;
import com.evvebex.sunflower.activity.manage.WatchAlarmActivity;
import com.evvebex.sunflower.activity.manage.WatchParentsListActivity;
import com.evvebex.sunflower.broadcastreceiver.CurrentAppReceiver;
import com.evvebex.sunflower.dao.ApplicationItem;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.EyeProtect;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.ApplicationItemsOpt;
import com.evvebex.sunflower.model.opt.EyeProtectOpt;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.model.response.EyesProtectResponse;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.retrofit.CallbackForNoResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.tcp.DataPackage;
import com.evvebex.sunflower.tcp.IMCallback;
import com.evvebex.sunflower.tcp.TcpConnectionManager;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;
import com.evvebex.sunflower.widget.OnekeyStatusBar;
import com.evvebex.sunflower.widget.PopWindowCustom;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *
 * 学生管理界面
 * 
 */
public class ManageSbMobileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed as arg1 of mHandler messages so the handler knows which part of the status bar to
     * redraw: 1 for supervision, 2 for eye protection.
     */
    private static final int NETWORK_FOR_SUPERVISION = 1;
    private static final int NETWORK_FOR_EYEPROTECT = 2;
    private ImageView imageAvatar;
    private User mUser;
    private IMCallback mMonitorCallback;
    /**
     * Null means supervisions have not been loaded yet; the time and one-key tiles check this and
     * offer a retry instead of opening.
     */
    private List<Supervision> supervisions;
    /**
     * Set by updateSupervision to the supervision whose type is "one_key"; while it stays null,
     * the one-key tile does nothing even when supervisions are loaded.
     */
    private Supervision mOneKeySupervision;
    /**
     * Null means eye protection has not been loaded; the eye-protect tile checks this and offers a
     * retry.
     */
    private EyeProtect eprotect;

    private OnekeyStatusBar manageStatus;
    private TextView name, status, currentBattery, currentApp, school;

    private FragmentMangeInterface mOnExitListener;
    private MonitorChildBroadcastReceiver mMonitorChildReceiver;
    private LogoutChildBroadcastReceiver mLogoutChildReceiver;
    private CurrentAppReceiver mCurrentAppReceiver;
    private CallbackForNoResponse deleteCallback;

    private ManagerFragment mManagerFragment;
    /**
     * Becomes true once a current-app broadcast for this child arrives; after that,
     * getChildCurrentApp stops sending TCP requests.
     */
    private boolean mGotCurrentApp = false;

    /**
     * what 1 marks a failed network load: the view is redrawn from cached or local data and the
     * error is shown. what 2 marks success: the view is redrawn and the reload flag is cleared.
     * Example: a supervision fetch that succeeds posts what=2, arg1=1, so updateSupervision runs
     * and setUpdateSupervision(id, false) follows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == NETWORK_FOR_EYEPROTECT) {
                        updateEyeProtect();
                    } else if (msg.arg1 == NETWORK_FOR_SUPERVISION) {
                        updateSupervision();
                    }
                    // msg.obj carries the RetrofitError passed in by the failure callbacks of
                    // getEyeProtect and GetUserSupervisionsCallback.
                    CommonUtils.networkCommonOnfailure(getActivity(), ((RetrofitError) msg.obj));
                    break;
                case 2:
                    if (msg.arg1 == NETWORK_FOR_EYEPROTECT) {
                        updateEyeProtect();
                        // Clearing the flag makes the next onResume call updateEyeProtect directly
                        // instead of fetching again.
                        SunflowerApplication.getInstance().setUpdateEyesProtect(mUser.getId(), false);
                    } else if (msg.arg1 == NETWORK_FOR_SUPERVISION) {
                        updateSupervision();
                        SunflowerApplication.getInstance().setUpdateSupervision(mUser.getId(), false);
                    }
                    break;
            }
        }
    };

    /**
     * The user is put into the arguments under "mUser", but onCreate takes mUser from
     * SunflowerApplication.getOperatingUser.
     */
    public static ManageSbMobileFragment getInstance(User user, ManagerFragment managerFragment) {
        ManageSbMobileFragment fragment = new ManageSbMobileFragment();
        fragment.setmManagerFragment(managerFragment);

        Bundle bundle = new Bundle();
        bundle.putSerializable("mUser", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setmManagerFragment(ManagerFragment managerFragment) {
        mManagerFragment = managerFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateEyeProtect and updateSupervision read and write their data through
        // getOperatingUser rather than through mUser.
        mUser = SunflowerApplication.getInstance().getOperatingUser();
        // Runs in onCreate, after onAttach, so getActivity() is available here. The receivers are
        // unregistered in onDestroy.
        registerBroadcast();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement FragmentMangeInterface and be a MainActivity. If a cast
            // fails, the exception is caught, so mOnExitListener may stay null; back and
            // unbind-success then skip leaving the fragment.
            mOnExitListener = (FragmentMangeInterface) activity;
            mManagerFragment = ((MainActivity) activity).getManagFragment();
        } catch (ClassCastException e) {
            new Throwable("back function should be regist");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //fill views;
        if (mUser != null && mUser.getId() != null) {
            name.setText(mUser.getName());
            //如果子账号有变化，从数据库重新取出
            User tempUser = UsersInfoOpt.getInstance().getUserById(mUser.getId());
            if (tempUser != null) {
                mUser.setOnline(tempUser.getOnline());
                mUser.setPower(tempUser.getPower());
                mUser.setCurrent_app(tempUser.getCurrent_app());
            }

            changeOnlineStatus(mUser.getId(), mUser.getOnline());
            if (mUser.getPower() != null) {
                // Example: a power of 80 is shown as "80" followed by the battery-percent string.
                currentBattery.setText(mUser.getPower() + getString(R.string.current_battery_percent));
            }
            Classes classes = mUser.getClassInMemory();
            String classInfo = ExUtils.parseClassInfo(getActivity(), classes);
            school.setText(classInfo);
            // Shows the cached current app right away and asks the child for a fresh one over TCP
            // until a broadcast arrives.
            getChildCurrentApp();
            // A true flag means the data must be fetched; the network callbacks redraw through
            // mHandler. Otherwise local data is shown immediately.
            if (SunflowerApplication.getInstance().isUpdateEyesProtect(
                    mUser.getId())) {
                // 需要从网络加载
                getEyeProtect(mUser.getId());
            } else {
                updateEyeProtect();
            }

            if (SunflowerApplication.getInstance().isUpdateSupervision(
                    mUser.getId())) {
                // 需要从网络加载
                getChildSupervision();
            } else {
                updateSupervision();
            }
        }
    }

    /**
     * 更新护眼显示
     */
    public void updateEyeProtect() {
        // Falls back to the local database, keyed by the child's id, only when the user holds no
        // eye-protect object yet. When none is found either, the status shows disabled.
        if (mUser.getEyeProtect() == null) {
            EyeProtect eprotect = EyeProtectOpt.getInstance()
                    .findEyeProtectByOwner(mUser.getId());
            SunflowerApplication.getInstance().getOperatingUser()
                    .setEyeProtect(eprotect);
        }
        eprotect = SunflowerApplication.getInstance().getOperatingUser()
                .getEyeProtect();
        if (eprotect != null) {
            manageStatus.setEyeProtectStatus(eprotect.getEnable());
        } else {
            manageStatus.setEyeProtectStatus(false);
        }
    }

    /**
     * 更新管控信息
     */
    public void updateSupervision() {
        // An empty list counts as missing too, so the local database is queried again for it.
        if (mUser.getmUserSupervision() == null
                || mUser.getmUserSupervision().size() <= 0) {
            List<Supervision> superVisionList = SupervisionOpt.getInstance()
                    .getLocalSupervisions(mUser.getId());
            SunflowerApplication.getInstance().getOperatingUser()
                    .setmUserSupervision(superVisionList);
        }
        supervisions = SunflowerApplication.getInstance().getOperatingUser()
                .getmUserSupervision();

        if (null != supervisions && (supervisions.size() > 0)) {
            for (Supervision supervision : supervisions) {
                // When several supervisions have type "one_key", the last one in the list wins.
                if (supervision.getType().equals("one_key")) {
                    mOneKeySupervision = supervision;
                }
            }
        }
        // ExUtils.currentSupervision picks one entry from the list. Call, network and app control
        // are shown inverted, but screen lock is not. Example: call.isEnable() true gives
        // setCallStatus(false).
        Supervision supervision = ExUtils.currentSupervision(supervisions);
        if (supervision != null) {
            manageStatus.setCallStatus(!(supervision.getCall().isEnable()));
            manageStatus.setScreenStatus(supervision.getScreenLock().isEnable());
            manageStatus.setNetworkStatus(!(supervision.getNetwork().isEnable()));
            manageStatus.setAppControlStatus(supervision.getAppControl().isEnable() ? false : true);
        } else {
            manageStatus.setCallStatus(false);
            manageStatus.setScreenStatus(false);
            manageStatus.setNetworkStatus(false);
            manageStatus.setAppControlStatus(false);
        }

    }

    public void onDestroy() {
        // mUser is nulled first; the network callbacks check mUser != null, so responses that
        // arrive late post no handler messages.
        mUser = null;
        super.onDestroy();
        // Matches the three registrations in registerBroadcast; a receiver left registered would
        // outlive the fragment.
        getActivity().unregisterReceiver(mMonitorChildReceiver);
        getActivity().unregisterReceiver(mLogoutChildReceiver);
        getActivity().unregisterReceiver(mCurrentAppReceiver);

        mManagerFragment = null;
        mOnExitListener = null;
        eprotect = null;
        supervisions = null;
        Log.d("manageSb----------> ", "on Destroy");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_manage_sb_mobile, container, false);
        initView(view);
        // deleteCallback is built here, so the unbind dialog needs the view to have been created
        // first.
        setupCallback();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Every intent started below carries the child's id under "item_id".
        Intent intent = new Intent();
        intent.putExtra("item_id", mUser.getId());
        switch (view.getId()) {
            case R.id.back:
                if (mOnExitListener != null)
                    mOnExitListener.onExitFragment(this);
                break;

            case R.id.other:
                popOutSettingWindow(view);
                break;

            case R.id.onekey_control:
                // When supervisions are missing, an error dialog appears instead. Its button
                // fetches again, but only if they are still null when clicked.
                if (supervisions == null) {
                    ((OriginalActivity) getActivity()).showNetworkErrorDialog(getString(R.string.network_faild_get_supervisions), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (supervisions == null) {
                                getChildSupervision();
                            }
                        }
                    });
                } else {
                    // Opens one-key control only when a "one_key" supervision exists; it is passed
                    // as the "onekey_supervision" extra.
                    if (mOneKeySupervision != null) {
                        intent.putExtra("start", "RemoteControlActivity");
                        intent.putExtra("onekey_supervision", mOneKeySupervision);
                        intent.setClass(getActivity(), OnekeyControlActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.time_management:
                if (supervisions == null) {
                    ((OriginalActivity) getActivity()).showNetworkErrorDialog(getString(R.string.network_faild_get_supervisions), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (supervisions == null) {
                                getChildSupervision();
                            }
                        }
                    });
                } else {
                    intent.putExtra("start", "RemoteControlActivity");
                    // The whole list is passed as one extra, so the intent needs it to be
                    // Serializable at runtime.
                    intent.putExtra("supervision", (Serializable) supervisions);
                    intent.setClass(getActivity(), TimeBucketActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.remote_alarm:
                intent.setClass(getActivity(), WatchAlarmActivity.class);
                startActivity(intent);
                break;
            case R.id.secure_localization:
                intent.setClass(getActivity(), FamilyPositionActivity.class);
                startActivity(intent);
                break;
            case R.id.number_management:
                intent.setClass(getActivity(), FamilyNumberMobileActivity.class);
                startActivity(intent);
                break;
            case R.id.movement_monitoring:
                intent.setClass(getActivity(), MovementMonitoringActivity.class);
                startActivity(intent);
                break;
            case R.id.reward_interaction:

                intent.setClass(getActivity(), WatchCoinsActivity.class);
                startActivity(intent);
                break;
            case R.id.eye_protects:
                // Same retry pattern as the supervision tiles, but for the eye-protect data.
                if (eprotect == null) {
                    ((OriginalActivity) getActivity()).showNetworkErrorDialog(getString(R.string.network_faild_get_eyeprotect), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (eprotect == null) {
                                getEyeProtect(mUser.getId());
                            }
                        }
                    });
                } else {
                    intent.setClass(getActivity(), EyeProtectActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.app_manager:
                intent.setClass(getActivity(), AppWhiteBlackActivity.class);
                startActivity(intent);
                break;
            default:
        }
    }

    public void changeOnlineStatus(String userId, boolean online) {
        // Only updates the label when userId is the child shown; onResume always passes that
        // child's own id.
        if (userId.equals(mUser.getId())) {//如果online的用户是当前母账号下的子账号时更新视图
            if (online) {
                status.setText(getString(R.string.status_online));
            } else {
                status.setText(getString(R.string.status_offline));
            }
        }
    }

    /**
     * Reacts only to a failed transfer, with a toast; start and success do nothing.
     */
    class MonitorCallback implements IMCallback {

        public void onTranslateStart() {
        }

        public void onTranslateFail() {
            Toast.makeText(getActivity(), "Session token fail, relogin please !", Toast.LENGTH_SHORT).show();
        }

        public void onTranslateSuccess() {
        }
    }

    private class MonitorChildBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast payload is read from the "content" extra.
            String content = intent.getStringExtra("content");
            System.out.print(content);
            // For an ordered broadcast, this stops delivery to lower-priority receivers.
            this.abortBroadcast();
        }
    }

    private class LogoutChildBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");
            try {
                // A JSON error is shown to the user as a failed logout, just like a false result.
                if (DataPackage.parseLogOffChildren(content)) {
                    showBlankAlertDialog(R.string.logout_child_success);
                } else {
                    showBlankAlertDialog(R.string.logout_child_fail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showBlankAlertDialog(R.string.logout_child_fail);
            }
            this.abortBroadcast();
        }

    }

    /**
     * Asks for confirmation, then sends the logout request over TCP. The result comes back as a
     * "child.logout" broadcast, which LogoutChildBroadcastReceiver shows.
     */
    protected void logOutChildren() {
        showAlertDialog(R.string.if_logout_child, R.string.prompt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same listener handles both buttons, so only the positive button acts.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    TcpConnectionManager.getInstance().logOutChild(mUser.getId());
                }
            }
        });
    }

    /**
     * Does the same as menu entry 1 in popOutSettingWindow: with a non-null id, it shows the
     * unbind confirmation.
     */
    protected void unbindChildren() {
        if (mUser.getId() != null) {
            DeletDialog(mUser.getId());
        }
    }

    private void DeletDialog(final String studentId) {
        showAlertDialog(R.string.if_unbind_child, R.string.prompt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The result reaches deleteCallback, which setupCallback configured; on
                    // success it leaves the fragment and refreshes the manager list.
                    ClientHttpService.getChildService().deleteChild(studentId, deleteCallback);
                }
            }
        });
    }

    private void registerBroadcast() {
        mMonitorChildReceiver = new MonitorChildBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("child.monitor");
        getActivity().registerReceiver(mMonitorChildReceiver, intentFilter);

        mLogoutChildReceiver = new LogoutChildBroadcastReceiver();
        IntentFilter logoutFilter = new IntentFilter("child.logout");
        getActivity().registerReceiver(mLogoutChildReceiver, logoutFilter);

        mCurrentAppReceiver = new CurrentAppReceiver();
        IntentFilter currentAppFilter = new IntentFilter("child.app.now");
        // Every arrival is stored in the app-item table, whatever the child. Only a broadcast for
        // the child shown updates the label and mUser.
        mCurrentAppReceiver.setCurrentAppListener(new CurrentAppReceiver.OnCurrentAppListener() {
            @Override
            public void onMessageArrival(CurrentAppReceiver.CurrentApp app) {
                // This flag is set only for a broadcast about the child shown. After that
                // arrival, getChildCurrentApp stops sending TCP requests.
                if (mUser != null && app.id.equals(mUser.getId())) {
                    mGotCurrentApp = true;
                    currentApp.setText(app.app_name);
                    mUser.setCurrent_app(new ApplicationItem(app));
                }
                // The item is stored even after onDestroy has nulled mUser, because this line runs
                // outside the id check.
                ApplicationItemsOpt.getInstance().addOrUpdateAppItems(new ApplicationItem(app));
            }
        });
        getActivity().registerReceiver(mCurrentAppReceiver, currentAppFilter);
    }

    private void setupCallback() {
        deleteCallback = new CallbackForNoResponse();
        deleteCallback.setListener(new CallbackForNoResponse.CallbackForNoResponseListener() {
            @Override
            public void success(ResultResponse noResponse, Response response) {
                // On success, the listener leaves this screen through the host and asks the
                // manager fragment to reload its data with false.
                ExToast.getInstance().show("sucess");
                if (mOnExitListener != null)
                    mOnExitListener.onExitFragment(ManageSbMobileFragment.this);
                if (mManagerFragment != null)
                    mManagerFragment.updateData(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures go through the shared network error handling; the screen stays open.
                CommonUtils.networkCommonOnfailure(getActivity(), error);
            }
        });
    }

    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView other = (TextView) view.findViewById(R.id.other);
        View back = view.findViewById(R.id.back);
        title.setText(getActivity().getString(R.string.manage_child_control));
        // The title bar's "other" text is reused as the settings button, which opens
        // popOutSettingWindow.
        other.setVisibility(View.VISIBLE);
        other.setText(getString(R.string.manage_setting));
        other.setOnClickListener(this);
        back.setOnClickListener(this);

        name = (TextView) view.findViewById(R.id.name);
        status = (TextView) view.findViewById(R.id.status);
        currentBattery = (TextView) view.findViewById(R.id.currentBattery);
        currentApp = (TextView) view.findViewById(R.id.currentApp);
        school = (TextView) view.findViewById(R.id.school);
        imageAvatar = (ImageView) view.findViewById(R.id.image_avatar);

        manageStatus = (OnekeyStatusBar) view.findViewById(R.id.manage_status);
        // The status bar's message part is hidden on this screen.
        manageStatus.setMessageGone(true);

        // This is the same view as imageAvatar; it always shows the phone drawable here rather
        // than the remote avatar.
        ImageView avatar = (ImageView) view.findViewById(R.id.image_avatar);
        avatar.setImageResource(R.drawable.phone);
        view.findViewById(R.id.time_management).setOnClickListener(this);
        view.findViewById(R.id.onekey_control).setOnClickListener(this);
        view.findViewById(R.id.eye_protects).setOnClickListener(this);
        view.findViewById(R.id.number_management).setOnClickListener(this);
        view.findViewById(R.id.app_manager).setOnClickListener(this);
        view.findViewById(R.id.secure_localization).setOnClickListener(this);
        view.findViewById(R.id.remote_alarm).setOnClickListener(this);
        view.findViewById(R.id.movement_monitoring).setOnClickListener(this);
        view.findViewById(R.id.reward_interaction).setOnClickListener(this);
    }

    private void setMyAvatar(ImageView avatar) {
        // Turns the user's relative avatar URL into an absolute one and loads it through the
        // avatar cache, with a placeholder image.
        String avatarUrl = URLHelper.getAbsoluteUrl(mUser.getAvatar_url());
        ExUtils.loadImageByCacheType(avatarUrl, R.drawable.unkown_person, avatar, Constant.CacheType.AVATAR.getPath());
    }

    private void popOutSettingWindow(final View v) {
        PopWindowCustom window = new PopWindowCustom(getActivity());
        window.setOnPopUpWindowSelected(new PopWindowCustom.OnPopUpWindowSelected() {
            @Override
            public void onClick(int index) {
                // Index 0 opens the parent list for this child, 1 asks to unbind the child, 2 asks
                // to log the child out.
                switch (index) {
                    case 0:
                        Intent intent = new Intent(getActivity(), WatchParentsListActivity.class);
                        intent.putExtra("user_info", mUser);
                        startActivity(intent);
                        break;
                    case 1:
                        if (mUser.getId() != null) {
                            DeletDialog(mUser.getId());
                        }
                        break;
                    case 2:
                        logOutChildren();
                        break;
                }
            }
        });
        window.showPopupWindow(v);
    }

    private void showAlertDialog(int messageId, int titleId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(messageId));
        builder.setTitle(titleId);
        // Both buttons share the listener, so callers must check which button was pressed.
        builder.setPositiveButton(getString(R.string.ok), listener);
        builder.setNegativeButton(getString(R.string.cancel), listener);
        builder.create().show();
    }

    private void showBlankAlertDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.prompt);
        builder.setMessage(getString(messageId));
        // A null listener lets the OK button just close the dialog.
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.create().show();
    }

    /**
     * 取得护眼信息
     *
     * @param studentId
     */
    private void getEyeProtect(String studentId) {
        EyeProtectOpt.getInstance().getNetworkEyeProtect(studentId,
                new retrofit.Callback<EyesProtectResponse>() {
                    @Override
                    public void success(
                            EyesProtectResponse eyesProtectResponse,
                            Response response) {
                        // Nothing is posted when the fragment is gone or the response has no
                        // eye-protect object, so the view keeps its earlier state.
                        if (mUser != null
                                && eyesProtectResponse.getEyes_protect() != null) {
                            EyeProtect epro = eyesProtectResponse.getEyes_protect();

                            // Setting the owner id ties the response to this child before it is
                            // stored on the user.
                            epro.setOwner_id(mUser.getId());
                            mUser.setEyeProtect(epro);
                            Message.obtain(mHandler, 2, NETWORK_FOR_EYEPROTECT,
                                    -1, null).sendToTarget();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (mUser != null) {
                            // The error travels in msg.obj to the handler, which shows it after
                            // redrawing.
                            Message.obtain(mHandler, 1, NETWORK_FOR_EYEPROTECT, -1, error).sendToTarget();
                        }
                    }
                });
    }

    private void getChildCurrentApp() {
        // The cached app name is shown first so the label is filled before any TCP reply arrives.
        if (mUser.getCurrent_app() != null)
            currentApp.setText(mUser.getCurrent_app().getApp_name());
        if (!mGotCurrentApp)
            TcpConnectionManager.getInstance().getChildCurrentApp(SunflowerApplication.getInstance().getmUser().getId(), mUser.getId());
    }

    private void getChildSupervision() {
        GetUserSupervisionsCallback callback = new GetUserSupervisionsCallback();
        // The callback must be attached before getUserSupervision runs, since that call reports
        // its result through it.
        mUser.setNetworkCallback(callback);
        mUser.getUserSupervision();
    }

    class GetUserSupervisionsCallback implements
            NetworkFeedCallback<SupervisionListResponse> {

        @Override
        public void failure(RetrofitError error) {
            // When mUser has been nulled by onDestroy, the failure is dropped.
            if (mUser != null) {
                Message
                        .obtain(mHandler, 1, NETWORK_FOR_SUPERVISION, -1, error)
                        .sendToTarget();
            }
        }

        @Override
        public void success(SupervisionListResponse visionList,
                            Response response) {
            if (SunflowerApplication.getInstance().getOperatingUser() != null) {
                // The list is saved to the database on a separate thread.
                final List<Supervision> list = visionList.getSupervisions();
                if (mUser != null) {
                    // The id is copied before the thread starts, because onDestroy may null mUser
                    // while the thread runs.
                    final String userId = mUser.getId();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 保存管控到数据库
                            SupervisionOpt.getInstance().PersistentSupervisionList(
                                    list, userId);
                        }
                    });
                    thread.start();
                }
            }
            if (mUser != null) {
                // The redraw message is posted without waiting for the save thread to finish.
                Message.obtain(mHandler, 2, NETWORK_FOR_SUPERVISION, -1, null)
                        .sendToTarget();
            }
        }

    }
}
