/*
 * Drives the management screen for one watch-wearing user taken from the application's operating
 * user: it shows name, online status, battery, current app and avatar, and opens feature screens
 * from its buttons. onAttach asks the server for the watch's short version, which sets whether the
 * Bluetooth entry is visible and is passed on to some screens. onCreate registers three broadcast
 * receivers and onDestroy unregisters them, so the fragment must not be destroyed without having
 * been created. A settings popup leads to the parent list, unbinding through HTTP after a confirm
 * dialog, or a TCP logout whose result is reported by the child.logout receiver. mUser is shared
 * by all of these and is replaced whenever ObserverUser reports a changed user.
 */
package com.evvebex.sunflower.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.contact.ContactInfoActivity;
import com.evvebex.sunflower.activity.manage.FamilyNumberActivity;
import com.evvebex.sunflower.activity.manage.FamilyPositionActivity;
import com.evvebex.sunflower.activity.manage.RemoteControlWatchActivity;
import com.evvebex.sunflower.activity.manage.WatchBlutoothAntiLostActivity;
import com.evvebex.sunflower.activity.manage.WatchCoinsActivity;
import com.evvebex.sunflower.activity.manage.WatchParentsListActivity;
import com.evvebex.sunflower.activity.manage.WatchSportsActivity;
import com.evvebex.sunflower.broadcastreceiver.CurrentAppReceiver;
import com.evvebex.sunflower.dao.ApplicationItem;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.ApplicationItemsOpt;
import com.evvebex.sunflower.model.request.Unbind;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.MsgResponse;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.WatchVersionResponse;
import com.evvebex.sunflower.observer.ObserverUser;
import com.evvebex.sunflower.retrofit.CallbackForNoResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.tcp.DataPackage;
import com.evvebex.sunflower.tcp.IMCallback;
import com.evvebex.sunflower.tcp.TcpConnectionManager;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.URLHelper;
import com.evvebex.sunflower.widget.PopWindowCustom;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchManagerFragment extends BaseFragment implements View.OnClickListener, ObserverUser.OnUserChangedListener {

    /**
     * Host list fragment; setupCallback's success path calls updateData(false) on it. It is set by
     * getInstance and set again in onAttach when the host is a MainActivity.
     */
    private ManagerFragment mManagerFragment;

    /**
     * The user being managed. It is read by nearly every method, replaced by onUserChanged and set
     * to null in onDestroy, which is why the current-app listener checks it for null.
     */
    private User mUser;
    private Supervision mOneKeySupervision;
    private TextView name;
    private TextView status;
    private TextView currentBattery;
    private TextView currentApp;
    private TextView school;
    private ImageView imageAvatar;
    private MonitorChildBroadcastReceiver mMonitorChildReceiver;
    private LogoutChildBroadcastReceiver mLogoutChildReceiver;
    private CurrentAppReceiver mCurrentAppReceiver;
    private View btn_dialer;
    /**
     * Values for Message.what in mHandler; NETWORK_FOR_EYEPROTECT and NETWORK_FOR_SUPERVISION are
     * also read from arg1 to choose which flag to clear.
     */
    private static final int NETWORK_FOR_SUPERVISION = 1;
    private static final int NETWORK_FOR_EYEPROTECT = 2;

    /**
     * Short watch version from the server. It stays empty until the onAttach request succeeds, so
     * screens opened before then receive an empty string under KEY_IS_OLD_VERSION.
     */
    private String watchVersion = "";

    class MonitorCallback implements IMCallback {

        @Override
        public void onTranslateStart() {
        }

        @Override
        public void onTranslateFail() {
            // Only a failed transfer gives feedback; start and success are deliberately empty.
            Toast.makeText(getActivity(), "Session token fail, relogin please !", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTranslateSuccess() {
        }

    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what == 1 shows a network error from the RetrofitError in obj; what == 2 clears an
            // update flag for this user, and arg1 chooses which one.
            switch (msg.what) {
                case NETWORK_FOR_SUPERVISION:
                    RetrofitError error = (RetrofitError) msg.obj;
                    CommonUtils.networkCommonOnfailure(getActivity(), error);
                    break;
                case NETWORK_FOR_EYEPROTECT:
                    if(msg.arg1 == NETWORK_FOR_EYEPROTECT) {
                        // For example what = 2 and arg1 = 2 clears the eye-protection flag, while
                        // what = 2 and arg1 = 1 clears the supervision flag; any other arg1 does
                        // nothing.
                        SunflowerApplication.getInstance().setUpdateEyesProtect(mUser.getId(), false);
                    } else if(msg.arg1 == NETWORK_FOR_SUPERVISION) {
                        SunflowerApplication.getInstance().setUpdateSupervision(mUser.getId(), false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Bluetooth anti-loss entry. It is assigned in initView and shown or hidden from the version
     * response in onAttach.
     */
    private View blue_protects;

    /**
     * Builds the fragment with the user serialized under "mUser" and the manager fragment set
     * directly. onCreate and onAttach read the user from the application rather than from these
     * arguments.
     */
    public static WatchManagerFragment getInstance(User item,
            ManagerFragment managerFragment) {
        WatchManagerFragment fragment = new WatchManagerFragment();
        fragment.setmManagerFragment(managerFragment);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mUser", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setmManagerFragment(ManagerFragment mManagerFragment) {
        this.mManagerFragment = mManagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUser is taken from the application here and again in onAttach, so both lifecycle paths
        // begin with the current operating user.
        mUser = SunflowerApplication.getInstance().getOperatingUser();
        // Receivers are registered once per creation and unregistered in onDestroy, so the two
        // calls stay paired.
        registerBroadcast();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mUser = SunflowerApplication.getInstance().getOperatingUser();
        ((BaseActivity) activity).showBlankWaitDialog(false);
        WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        // Fetches the watch version asynchronously. Both callbacks dismiss the wait dialog, so it
        // never stays up after a response or a failure.
        api.getWatchVersion(mUser.getPhone(), new Callback<CommonResponse<WatchVersionResponse>>() {
            @Override
            public void success(CommonResponse<WatchVersionResponse> watchVersionResponse, Response response) {
            	((BaseActivity) activity).dismissDialog();
            	// Both the outer response and its data must be present.
            	if(watchVersionResponse != null && watchVersionResponse.getData() != null) {
            		WatchVersionResponse version = watchVersionResponse.getData();
            		watchVersion = version.getShort_version();
            		// Only the "W1B" version, compared without case, hides the Bluetooth entry.
            		// INVISIBLE keeps its space in the layout, unlike GONE.
            		if("W1B".equalsIgnoreCase(watchVersion)) {
            			blue_protects.setVisibility(View.INVISIBLE);
            		} else {
            			blue_protects.setVisibility(View.VISIBLE);
            		}
            	}
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            	((BaseActivity) activity).dismissDialog();
            }
        });
        // If the host is not a FragmentMangeInterface the first cast throws and mManagerFragment
        // keeps the value from getInstance. If only the MainActivity cast fails, the exit listener
        // is still set.
        try {
            mOnExitListener = (FragmentMangeInterface) activity;
            mManagerFragment = ((MainActivity) activity).getManagFragment();
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an id the screen is not filled in, and changeOnlineStatus is not called, since
        // that method calls equals on the id it is given.
        if (mUser == null || mUser.getId() == null)
            return;

        if (!TextUtils.isEmpty(mUser.getName())) {
            name.setText(mUser.getName());
        } else if (!TextUtils.isEmpty(mUser.getPhone()) && mUser.getPhone().length() > 3) {
            name.setText(mUser.getPhone().substring(mUser.getPhone().length() - 4));
        } else {
        	name.setText(mUser.getPhone());
        }
        setPowerState();
        changeOnlineStatus(mUser.getId(), mUser.getOnline());
        // The avatar is loaded only when a URL is set; otherwise the default image that
        // setMyAvatar chose stays in place.
        if (!TextUtils.isEmpty(mUser.getAvatar_url()))
            ImageLoader.getInstance().displayImage(URLHelper.getAbsoluteUrl(mUser.getAvatar_url()), imageAvatar);

    }

    @Override
    public void onDestroy() {
        ObserverUser.removeListener(this);
        // Clearing mUser here makes the current-app listener skip its view update if a broadcast
        // is still delivered.
        mUser = null;
        super.onDestroy();
        // getActivity() is still attached during onDestroy, so the three receivers from onCreate
        // can be unregistered with the same activity that registered them.
        getActivity().unregisterReceiver(mMonitorChildReceiver);
        getActivity().unregisterReceiver(mLogoutChildReceiver);
        getActivity().unregisterReceiver(mCurrentAppReceiver);
        mManagerFragment = null;
        mOnExitListener = null;
        Log.d("manageSb----------> ", "on Destroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.activity_manage_sb,
                container, false);
        initView(layoutView);
        setupCallback();
        // Registers for user changes; the matching removeListener is in onDestroy.
        ObserverUser.addListener(this);
        return layoutView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Every target gets item_id. The dialer case replaces this intent, so it does not carry
        // that extra.
        Intent intent = new Intent();
        intent.putExtra("item_id", mUser.getId());
        switch (v.getId()) {
            case R.id.back:
                if (mOnExitListener != null) {
                    mOnExitListener.onExitFragment(this);
                }
                break;
            case R.id.other:
                popOutSettingWindow(v);
                break;
            case R.id.image_avatar:
                ContactInfoActivity.startContackInfoActivity(getActivity(), mUser);
                break;
            case R.id.btn_dialer:
                // ACTION_CALL places the call directly instead of opening the dialer, so the app
                // needs the CALL_PHONE permission.
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + mUser.getMobile()));
                startActivity(intent);
                break;
            case R.id.remote_alarm:
                MobclickAgent.onEvent(getActivity(), "enter_remote_manage");
                intent.putExtra("start", "RemoteControlActivity");
                // mOneKeySupervision is passed as it stands when the button is tapped.
                intent.putExtra("onekey_supervision", mOneKeySupervision);
                intent.putExtra(Constant.KEYS.KEY_IS_OLD_VERSION.name(), watchVersion);
                intent.setClass(getActivity(), RemoteControlWatchActivity.class);
                startActivity(intent);
                break;
            case R.id.secure_localization:
            	MobclickAgent.onEvent(getActivity(), "enter_location");
                intent.setClass(getActivity(), FamilyPositionActivity.class);
                startActivity(intent);
                break;
            case R.id.number_management:
            	MobclickAgent.onEvent(getActivity(), "enter_family_number");
                intent.putExtra(Constant.KEYS.KEY_IS_OLD_VERSION.name(), watchVersion);
                intent.setClass(getActivity(), FamilyNumberActivity.class);
                startActivity(intent);
                break;
            case R.id.movement_monitoring:
            	MobclickAgent.onEvent(getActivity(), "enter_sports");
                intent.putExtra("item", mUser);
                intent.setClass(getActivity(), WatchSportsActivity.class);
                startActivity(intent);
                break;
            case R.id.reward_interaction:
            	MobclickAgent.onEvent(getActivity(), "enter_reward");
                intent.setClass(getActivity(), WatchCoinsActivity.class);
                startActivity(intent);
                break;
            case R.id.blue_protects:
            	MobclickAgent.onEvent(getActivity(), "enter_blutooth");
            	// Bluetooth Low Energy (4.0) needs API 18 (JELLY_BEAN_MR2). Older phones only get
            	// a toast saying the phone does not support Bluetooth 4.0.
            	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            		ExToast.getInstance().show("当前手机版本不支持蓝牙4.0，功能无法使用");
            	} else {
            		// With no Bluetooth id on the user, a toast says the watch has no Bluetooth
            		// address yet and nothing is opened.
            		if(TextUtils.isEmpty(mUser.getBt_id())) {
        				ExToast.getInstance().show("手表尚无蓝牙地址, 功能暂不可用");
            		} else {

                    	intent.putExtra("item", mUser);
                    	intent.setClass(getActivity(), WatchBlutoothAntiLostActivity.class);
                        startActivity(intent);
            		}

            	}
            default:
                break;
        }
    }
    
    /**
     * Shows the battery percentage and colours it red below 20, otherwise green. For example "19"
     * is red and "20" is green.
     */
    public void setPowerState(){
        int power = 0;
        try{
        	// A missing or non-numeric power value throws NumberFormatException (Integer.parseInt
        	// throws it for null as well), so power stays 0 and the text is red.
        	power = Integer.parseInt(mUser.getPower());
        }catch(NumberFormatException exception){
        	
        }
        currentBattery.setText(power
                  + getString(R.string.current_battery_percent));
         if(power<20){
     		currentBattery.setTextColor(Color.parseColor("#ed2323"));
      	}
         else{
      		currentBattery.setTextColor(Color.parseColor("#09be00"));
      	}
    }

    /**
     * Only updates the label when id is the managed user's, so status events for other users are
     * ignored. id must not be null.
     */
    public void changeOnlineStatus(String id,boolean isOnline) {
        if(id.equals(mUser.getId())){

       		if(isOnline){
       			status.setText(getString(R.string.status_online));
       			status.setTextColor(Color.parseColor("#2ccf22"));
       			
       		}
       		else{
       			status.setText(getString(R.string.status_offline));
       			status.setTextColor(Color.parseColor("#9f9f9f"));
       		}
       		
        }
    }

    /**
     * Asks for confirmation before logging the child out over TCP. The same listener serves both
     * buttons, so only the positive button acts.
     */
    protected void logOutChildren() {
        showAlertDialog(R.string.if_logout_child, R.string.prompt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            // The outcome is not handled here; LogoutChildBroadcastReceiver shows
                            // it when a child.logout broadcast arrives.
                            TcpConnectionManager.getInstance().logOutChild(
                                    mUser.getId());
                        }
                    }
                });

    }

    private CallbackForNoResponse deleteCallback;

    /**
     * Confirms unbinding, then sends an Unbind with the child id (eid) and the id of the
     * application's getmUser() account. isSuper chooses superRemove or remove.
     */
    private void DeletDialog(final String studentId, final boolean isSuper) {
        showAlertDialog(R.string.if_unbind_child, R.string.prompt,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            Unbind unbind = new Unbind();
                            unbind.setEid(studentId);
                            unbind.setUserid(SunflowerApplication
                                    .getInstance().getmUser().getId());
                            if (isSuper) {
                                ClientHttpService
                                        .getChildService()
                                        .superRemove(
                                                unbind,
                                                new Callback<MsgResponse>() {
                                                    @Override
                                                    public void success(
                                                            MsgResponse msgResponse,
                                                            Response response) {
                                                        // Observers are told about the unbind before the
                                                        // host is asked to close this fragment.
                                                        // getActivity() returns null once the fragment is
                                                        // detached, which the null check below covers.
                                                        ObserverUser
                                                                .notifyUserUnbind(mUser);
                                                        FragmentMangeInterface mOnExitListener = (FragmentMangeInterface) getActivity();
                                                        if (mOnExitListener != null)
                                                            mOnExitListener.onExitFragment(WatchManagerFragment.this);
                                                    }

                                                    @Override
                                                    public void failure(
                                                            RetrofitError error) {
                                                        // The RetrofitError message is shown as is, with no
                                                        // retry.
                                                        ExToast.getInstance()
                                                                .show(error
                                                                        .getMessage());
                                                    }
                                                });
                            } else {
                                ClientHttpService
                                        .getChildService()
                                        .remove(unbind,
                                                new Callback<MsgResponse>() {
                                                    @Override
                                                    public void success(
                                                            MsgResponse msgResponse,
                                                            Response response) {
                                                        ObserverUser
                                                                .notifyUserUnbind(mUser);
                                                        FragmentMangeInterface mOnExitListener = (FragmentMangeInterface) getActivity();
                                                        if (mOnExitListener != null)
                                                            mOnExitListener.onExitFragment(WatchManagerFragment.this);

                                                    }

                                                    @Override
                                                    public void failure(
                                                            RetrofitError error) {
                                                        // Same failure handling as the superRemove branch.
                                                        ExToast.getInstance()
                                                                .show(error
                                                                        .getMessage());
                                                    }
                                                });
                            }
                        }
                    }
                });

    }

    /**
     * Registers receivers for the actions "child.monitor", "child.logout" and "child.app.now" on
     * the host activity.
     */
    private void registerBroadcast() {
        mMonitorChildReceiver = new MonitorChildBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "child.monitor");
        registerAppReceiver(mMonitorChildReceiver, intentFilter);

        mLogoutChildReceiver = new LogoutChildBroadcastReceiver();
        IntentFilter logoutFilter = new IntentFilter(
                "child.logout");
        registerAppReceiver(mLogoutChildReceiver, logoutFilter);

        mCurrentAppReceiver = new CurrentAppReceiver();
        IntentFilter currentAppFilter = new IntentFilter(
                "child.app.now");

        // Each current-app broadcast updates the stored app list for any user. The text view and
        // mUser change only when the broadcast's id matches the managed user.
        mCurrentAppReceiver.setCurrentAppListener(new CurrentAppReceiver.OnCurrentAppListener() {
            @Override
            public void onMessageArrival(CurrentAppReceiver.CurrentApp app) {
                if (mUser != null && app.id.equals(mUser.getId())) {
                    currentApp.setText(app.app_name);
                    mUser.setCurrent_app(new ApplicationItem(app));
                }
                ApplicationItemsOpt.getInstance().addOrUpdateAppItems(new ApplicationItem(app));
            }
        });
        registerAppReceiver(mCurrentAppReceiver, currentAppFilter);
    }

    /**
     * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps'
     * broadcasts cannot reach it. Older versions have no such flag.
     */
    @SuppressLint("NewApi")
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Prepares deleteCallback. On success it shows a toast, asks the host to close this fragment
     * and refreshes the manager fragment; on failure it shows the common network error.
     */
    private void setupCallback() {
        deleteCallback = new CallbackForNoResponse();
        deleteCallback.setListener(new CallbackForNoResponse.CallbackForNoResponseListener() {
            @Override
            public void success(ResultResponse noResponse, Response response) {
                ExToast.getInstance().show("sucess");
                if (mOnExitListener != null)
                    mOnExitListener.onExitFragment(WatchManagerFragment.this);

                if (mManagerFragment != null) {
                    mManagerFragment.updateData(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtils.networkCommonOnfailure(getActivity(), error);
            }

        });
    }

    /**
     * Looks up the header and the info views and routes every clickable entry to onClick. It must
     * run before onResume and before the version response, because both write to these views.
     */
    @SuppressLint("NewApi")
    private void initView(View rootView) {
        TextView actionBarTitle = (TextView) rootView.findViewById(R.id.title);
        TextView actionBarOther = (TextView) rootView.findViewById(R.id.other);
        View actionBack = rootView.findViewById(R.id.back);
        actionBarTitle.setText(getActivity().getString(
                R.string.manage_child_control));
        actionBarOther.setVisibility(View.VISIBLE);
        actionBarOther.setText(getString(R.string.manage_setting));
        actionBarOther.setOnClickListener(this);
        actionBack.setOnClickListener(this);

        name = (TextView) rootView.findViewById(R.id.name);
        status = (TextView) rootView.findViewById(R.id.tv_online_state);
        currentBattery = (TextView) rootView.findViewById(R.id.currentBattery);
        currentApp = (TextView) rootView.findViewById(R.id.currentApp);
        school = (TextView) rootView.findViewById(R.id.school);
        imageAvatar = (ImageView) rootView.findViewById(R.id.image_avatar);
        imageAvatar.setOnClickListener(this);
        btn_dialer = rootView.findViewById(R.id.btn_dialer);
        btn_dialer.setOnClickListener(this);

        ImageView avatarImageView = (ImageView) rootView
                .findViewById(R.id.image_avatar);
        // setMyAvatar loads into the imageAvatar field, so it must run after that field is
        // assigned above.
        setMyAvatar(avatarImageView);
        rootView.findViewById(R.id.secure_localization).setOnClickListener(this);
        rootView.findViewById(R.id.remote_alarm).setOnClickListener(this);
        rootView.findViewById(R.id.number_management).setOnClickListener(this);

        blue_protects = rootView.findViewById(R.id.blue_protects);

        blue_protects.setOnClickListener(this);
        rootView.findViewById(R.id.movement_monitoring).setOnClickListener(this);
        rootView.findViewById(R.id.reward_interaction).setOnClickListener(this);
        

        
    }

    /**
     * Picks the fallback image by gender: female gets default_map_avatar, and any other value,
     * null included, gets the male image. It is used for a failed load and for an empty URI.
     */
    private void setMyAvatar(ImageView avatarImgeView) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (User.GENDER_FEMALE.toString().equals(mUser.getGender())) {
            builder.showImageOnFail(R.drawable.default_map_avatar);
            builder.showImageForEmptyUri(R.drawable.default_map_avatar);
        } else {
            builder.showImageOnFail(R.drawable.default_map_avatar_male);
            builder.showImageForEmptyUri(R.drawable.default_map_avatar_male);
        }
        // Options are fixed at build(), so disk caching is set before it.
        builder.cacheOnDisk(true);
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(
                URLHelper.getAbsoluteUrl(mUser.getAvatar_url()), imageAvatar, options);
    }

    private FragmentMangeInterface mOnExitListener;

    /**
     * Popup indexes: 0 opens the parent list, 1 unbinds, 2 logs the child out. Any other index
     * does nothing.
     */
    private void popOutSettingWindow(View v) {
        PopWindowCustom popWindow = new PopWindowCustom(getActivity());

        popWindow.setOnPopUpWindowSelected(new PopWindowCustom.OnPopUpWindowSelected() {

			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					
					Intent intent = new Intent(getActivity(),
							WatchParentsListActivity.class);
					
					intent.putExtra("user_info", mUser);
					startActivity(intent);
					break;
				case 1:
					User user = SunflowerApplication.getInstance()
							.getOperatingUser();
					if (mUser.getId() != null) {
						// Whether the super removal path is used depends on the application's
						// operating user, not on mUser.
						boolean isSuper = User.YES.equals(user.getIs_super());
						DeletDialog(mUser.getId(), isSuper);
					}
					break;
				case 2:
					logOutChildren();
					break;
				}
				
			}
		});

        popWindow.showPopupWindow(v);

    }

    /**
     * Both buttons share one listener, so callers must check which button was pressed; Cancel
     * reaches the listener too.
     */
    private void showAlertDialog(int message, int title,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(message));
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.ok), listener);
        builder.setNegativeButton(getString(R.string.cancel), listener);
        builder.create().show();
    }

    /**
     * Information dialog with a single OK button; its null listener only dismisses the dialog.
     */
    private void showBlankAlertDialog(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.prompt);
        builder.setMessage(getString(message));
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.create().show();
    }

    @Override
    public void onUserChanged(User user) {
        // Only the reference is replaced; the views keep their old values until the next onResume.
        this.mUser = user;
    }

    @Override
    public void onUnbindUser(User user) {
    }

    // broadcast receiver
    private class MonitorChildBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");

            // abortBroadcast stops lower-priority receivers from getting this broadcast when it is
            // sent as an ordered broadcast.
            abortBroadcast();
        }

    }

    private class LogoutChildBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");

            try {
                // A JSON parse error is reported as a failed logout, the same as an unsuccessful
                // result.
                boolean logOutSuccess = DataPackage
                        .parseLogOffChildren(content);
                if (logOutSuccess) {
                    showBlankAlertDialog(R.string.logout_child_success);
                } else {
                    showBlankAlertDialog(R.string.logout_child_fail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showBlankAlertDialog(R.string.logout_child_fail);
            }

            // Aborts here as well, so lower-priority receivers do not get an ordered logout
            // broadcast.
            abortBroadcast();
        }

    }

}
