/*
 * Holds the app-wide state for one process: a static self reference, the signed-in User, a
 * database helper for that user, image loaders and the set of live activities. onCreate prepares
 * caches and the TCP manager, then restoreUserInfo replays a saved login from the "UserInfo"
 * preferences. loginSuccess and logoutSuccess are the two state changes. Login stores the user,
 * opens their database, saves preferences and the cookie, re-registers the broadcast receivers and
 * starts the TCP login; logout undoes these and stops the services. A kick-out error or a
 * "filter.kickoff" broadcast leads to logoutSuccess, and the per-id UpdateData flags live in
 * memory only.
 */
package com.evvebex.sunflower;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.broadcastreceiver.ErrorReceiver;
import com.evvebex.sunflower.broadcastreceiver.HandShakeBroadcastReceiver;
import com.evvebex.sunflower.broadcastreceiver.HeartBeatReceiver;
import com.evvebex.sunflower.broadcastreceiver.NewMsgeBroadcastReceiver;
import com.evvebex.sunflower.broadcastreceiver.OnlineStatusReceiver;
import com.evvebex.sunflower.broadcastreceiver.RequestReceiver;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.db.SunflowerDBHelper;
import com.evvebex.sunflower.model.opt.AllContactsOpt;
import com.evvebex.sunflower.model.opt.ApplicationItemsOpt;
import com.evvebex.sunflower.model.opt.BlutoothOpt;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.model.opt.ClassContactsOpt;
import com.evvebex.sunflower.model.opt.ClassInfoOpt;
import com.evvebex.sunflower.model.opt.EyeProtectOpt;
import com.evvebex.sunflower.model.opt.FamilyContactsOpt;
import com.evvebex.sunflower.model.opt.FenceOpt;
import com.evvebex.sunflower.model.opt.FriendContactsOpt;
import com.evvebex.sunflower.model.opt.FriendRequestsOpt;
import com.evvebex.sunflower.model.opt.LocationDBOpt;
import com.evvebex.sunflower.model.opt.ParentRequestsOpt;
import com.evvebex.sunflower.model.opt.SpecialAppsOpt;
import com.evvebex.sunflower.model.opt.SpecialNumberOpt;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.model.request.LoginInfo;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.service.BlutoothDetectService;
import com.evvebex.sunflower.tcp.TcpConnectionManager;
import com.evvebex.sunflower.tcp.TcpService;
import com.evvebex.sunflower.utils.CookieUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.ImageUtils;

import java.io.File;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Methods that use mUser or mDBHelper expect a login to have happened, either through loginSuccess
 * or through the restore that onCreate runs.
 */
public class SunflowerApplication extends Application {

    /**
     * NET_COOKIE is used as a key in both the "UserInfo" and the "Cookie" preference files;
     * NET_URI is used only in "Cookie".
     */
    public static final String NET_URI = "uri";
    public static final String NET_COOKIE = "cookie";

    /**
     * These keys are used in the "UserInfo" preference file, except that getUserName reads PREF_ID
     * from the default shared preferences instead.
     */
    public static final String PREF_NAME = "name";
    public static final String PREF_VISIABLEID = "visiable_id";
    public static final String PREF_PWD = "pwd";
    public static final String PREF_BIRTHDAY = "birthday";
    public static final String PREF_AVATAR = "avatar";
    public static final String PREF_LOGINID = "login_id";
    public static final String PREF_PHONE = "phone";
    public static final String PREF_GENDER = "gender";
    public static final String PREF_ROLE = "role";
    public static final String PREF_ID = "id";
    public static final String PREF_TOKEN = "token";
    public static final String PREF_SPLASH = "splash";
    public static final String PREF_LOGINAT = "login_at";
    /**
     * Appended to getExternalCacheDir() in onCreate to form the path of the saved share image.
     */
    public static final String SUNFLOWER_PIC_CACHE_LOGO = "/pic_for_share.jpg";
    private static final String TAG = "SunflowerApplication Tag --->";
    /**
     * Assigned at the start of onCreate, so getInstance returns null until the Application has
     * been created.
     */
    private static SunflowerApplication instance;
    /**
     * Only touched inside static synchronized methods, so adding, removing and finishing all hold
     * the same class lock.
     */
    private static Set<Activity> activitySet = new HashSet<>();
    /**
     * Stays null until restoreUserInfo or loginSuccess sets it; getAppDBHelper, userToContact and
     * the save* setters dereference it without a check.
     */
    private User mUser = null;
    private User mOperatingUser = null;  //记录需要操作远程账号

    private String userName = null;
    /**
     * Also set to true by restoreUserInfo as soon as a login id and password are stored, even if
     * no cookie is found and loginSuccess never runs.
     */
    private boolean mIsLogin = false;

    private Picasso mPicassoInstance = null;
    /**
     * Bound to one user id; it is created by initUserDB or lazily by getAppDBHelper, and cleared
     * by releaseUserDB.
     */
    private SunflowerDBHelper mDBHelper = null;

    // Receivers
    private NewMsgeBroadcastReceiver msgReceiver = null;
    private ErrorReceiver mErrorReceiver = null;
    private OnlineStatusReceiver mOnlineStatusReceiver = null;
    private RequestReceiver mRequestReceiver = null;
    private BroadcastReceiver mKickoffReceiver = null;
    private HandShakeBroadcastReceiver mHandShakeReceiver = null;
    private HeartBeatReceiver mHeartBeatReceiver = null;

    private int mNotificationId = 0;
    /**
     * Created lazily by getUpdateDatas or replaced by setUpdateDatas; findUpdateData treats null
     * as an empty list.
     */
    private List<UpdateData> updateDatas;
    private boolean isManageUpdate = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: restoreUserInfo can reach loginSuccess, which calls getInstance(), and
        // that would return null before this assignment.
        instance = this;

        getPicasoInstance();

        initPicCacheDirect();

        ExToast.getInstance();

        // Runs before restoreUserInfo because a restored login ends in
        // TcpConnectionManager.login().
        TcpConnectionManager.getInstance().init(this);

        restoreUserInfo();

        // Universal Image Loader caches to the external files directory, capped at 100 files, and
        // shows icon_watch when a load fails or the URI is empty.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(getExternalFilesDir("")))
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.icon_watch)
                        .showImageForEmptyUri(R.drawable.icon_watch)
                        .cacheOnDisk(true)
                        .build())
                .build();
        ImageLoader.getInstance().init(config);

        // 将分享logo保存到文件中
        String logoFilePath = getExternalCacheDir() + SUNFLOWER_PIC_CACHE_LOGO;
        ImageUtils.drawableToFile(this, R.drawable.pic_for_share, logoFilePath);
    }

    /**
     * Finishes each activity that is not already finishing, then empties the set, so
     * removeActivity calls that come later find nothing to remove.
     */
    public static synchronized void finishAllAcitivies() {
        for (Activity activity : activitySet) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activitySet.clear();
    }

    public static synchronized void addActivity(Activity activity) {
        activitySet.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activitySet.remove(activity);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(getClass().getName(), "SunflowerApplication process onTrimMemory " + level);
    }

    /**
     * File.mkdir creates only the last path segment, so each CacheType path is created only if its
     * parent already exists; the loop ignores the mkdir result.
     */
    public void initPicCacheDirect() {
        //建立应用数据目录下的文件夹
        File sunflowerDirectery = new File("/data/data/com.evvebex.sunflower/");
        //如果文件夹不存在，则创建文件夹
        if (!sunflowerDirectery.exists()) {
            boolean mk = sunflowerDirectery.mkdir();
            System.out.print(mk);
        }
        for (Constant.CacheType ct : Constant.CacheType.values()) {
            String path = ct.getPath();
            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdir();
            }
        }
    }

    /**
     * Restores from preferences only when no user is held in memory; an existing mUser is left
     * untouched.
     */
    public void checkUserLogin() {
        if (mUser == null) {
            restoreUserInfo();
        }
    }

    /**
     * Builds the helper from mUser's id when none is open, so mUser must be non-null at that
     * point.
     */
    public SunflowerDBHelper getAppDBHelper() {
        if (mDBHelper == null) {
            mDBHelper = new SunflowerDBHelper(instance, mUser.getId());
        }
        return mDBHelper;
    }

    /**
     * setmUser must come first, because saveUserPreferenceInfo reads every field from mUser, not
     * from the argument.
     */
    public void loginSuccess(User user) {
        Log.d(TAG, "Login success!");
        getInstance().setmUser(user);
        // create the db of the logged-in user
        getInstance().initUserDB(user.getId());
        getInstance().initNetData();

        // The phone becomes the stored login id; a null phone throws in saveUserPreferenceInfo,
        // and an empty one keeps the previous login id.
        getInstance().saveUserPreferenceInfo(user.getPhone());
        // Persisting the current HTTP cookie is what lets backgroundLogin skip the credential
        // check on the next start.
        getInstance().savePreferenceCookie(ClientHttpService.getCookie());
        // The receivers must be in place before the channel's first frame, the handshake.
        unregisterTcpReceiver();
        registerTcpReceiver();
        TcpConnectionManager.getInstance().login();
        mIsLogin = true;
    }

    /**
     * Closes the TCP session before clearing state. The stored login id survives because
     * resetUserLoginInfo does not touch it, but the password is cleared. A later restoreUserInfo
     * then sees loginId non-null and pwd null, and does not log in. mUser is left as it was, and
     * the receivers stay registered until the next loginSuccess replaces them.
     */
    public void logoutSuccess() {
        TcpConnectionManager.getInstance().logout();
        getInstance().resetUserLoginInfo();
        getInstance().resetPreferenceCookie();
        // releaseUserDB dereferences mDBHelper, so this step expects a database to be open.
        getInstance().releaseUserDB();

        getInstance().stopSunflowerService();
        mIsLogin = false;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    /**
     * Built once with an LruCache sized by Picasso from the context; onCreate calls it so the
     * instance exists early.
     */
    public Picasso getPicasoInstance() {
        if (mPicassoInstance == null) {
            LruCache mPicassoLruCache = new LruCache(this);
            mPicassoInstance = new Picasso.Builder(this).memoryCache(mPicassoLruCache).build();
        }
        return mPicassoInstance;
    }

    /**
     * Searches the local friend list, then class, then family, and returns the first match or
     * null. For example, an id present in both the friend and family lists yields the friend
     * entry.
     */
    public Contact findContactById(String id) {
        Contact ct = AllContactsOpt.getInstance().findContactById(id,
                FriendContactsOpt.getInstance().getLocalFriendContacts());
        if (ct == null) {
            ct = AllContactsOpt.getInstance().findContactById(id,
                    ClassContactsOpt.getInstance().getLocalClassContacts());
            if (ct == null) {
                ct = AllContactsOpt.getInstance().findContactById(id,
                        FamilyContactsOpt.getInstance().getLocalFamilyContacts());
            }
        }
        return ct;
    }

    /**
     * A user with a null id is logged as an error but still returned.
     */
    public User getmUser() {
        if (mUser != null && mUser.getId() == null) {
            Log.e("ERROR", "get user id is null");
        }
        return mUser;
    }

    /**
     * The argument must be non-null, because getId() is called on it after the assignment.
     */
    public void setmUser(User user) {
        mUser = user;
        if (user.getId() == null) {
            Log.e("ERROR", "set user id is null");
        }
    }

    /**
     * Does nothing for a null user or id; otherwise one converted Contact is pushed into all three
     * local lists and the chat manager gets the raw User.
     */
    public void updateContact(User user) {
        if (user == null || user.getId() == null) return;
        Contact temppcontact = getInstance().userToContact(user);
        FamilyContactsOpt.getInstance().updateLocalContact(temppcontact);
        FriendContactsOpt.getInstance().updateLocalContact(temppcontact);
        ClassContactsOpt.getInstance().updateLocalContact(temppcontact);
        ChatManager.getInstance().updateConInfo(user);
    }

    /**
     * The first two constructor arguments are fixed literals, and the last is the signed-in user's
     * id, so mUser must be set.
     */
    public Contact userToContact(User user) {
        if (user == null || user.getId() == null) return null;
        return new Contact("friend", "00", user.getId(), user.getVisible_id(),
                user.getName(), user.getRole(), user.getGender(),
                user.getBirthday(), user.getPhone(), user.getAvatar_url(), mUser.getId());
    }

    /**
     * Reads PREF_ID from the default shared preferences, which no method here writes; a null
     * result is not cached, so the read repeats on every call until a value appears.
     */
    public String getUserName() {
        if (userName == null) {
            userName = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_ID, null);
        }
        return userName;
    }

    //重启程序恢复信息
    public void restoreUserInfo() {
        String loginId = getPreferenceLoginID();
        String pwd = getPreferenceUserPwd();
        Log.d(TAG, "User id = " + loginId);
        if (loginId != null && pwd != null) {
            backgroundLogin();
            mIsLogin = true;
        }
    }

    /**
     * mUser is rebuilt from preferences before the cookie check, so it is set even when the cookie
     * is absent. loginSuccess then saves the same values straight back.
     */
    public void backgroundLogin() {
        getPreferenceUser();
        String cookie = getPreferenceCookie();
        if (cookie != null) {
            Log.d(TAG, "auto login");
            ClientHttpService.setCookie(cookie);
            loginSuccess(mUser);
        }
    }

    /**
     * Each receiver is checked and then nulled, so a second call, or a call before any
     * registration, does not reach unregisterReceiver, which throws for a receiver that is not
     * registered.
     */
    public void unregisterTcpReceiver() {
        if (mHandShakeReceiver != null) {
            unregisterReceiver(mHandShakeReceiver);
            mHandShakeReceiver = null;
        }
        if (mHeartBeatReceiver != null) {
            unregisterReceiver(mHeartBeatReceiver);
            mHeartBeatReceiver = null;
        }
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        if (mOnlineStatusReceiver != null) {
            unregisterReceiver(mOnlineStatusReceiver);
            mOnlineStatusReceiver = null;
        }
        if (mErrorReceiver != null) {
            unregisterReceiver(mErrorReceiver);
            mErrorReceiver = null;
        }
        if (mRequestReceiver != null) {
            unregisterReceiver(mRequestReceiver);
            mRequestReceiver = null;
        }
        if (mKickoffReceiver != null) {
            unregisterReceiver(mKickoffReceiver);
            mKickoffReceiver = null;
        }
    }

    public String getPreferenceLoginID() {
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        return Spreference.getString(SunflowerApplication.PREF_LOGINID, null);
    }

    public String getPreferenceUserName() {
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        return Spreference.getString(SunflowerApplication.PREF_NAME, null);
    }

    public String getPreferenceUserPwd() {
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        return Spreference.getString(SunflowerApplication.PREF_PWD, null);
    }

    //指定对象存储cookie
    public void savePreferenceCookie(String cookie) {
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(NET_COOKIE, cookie).commit();
    }

    //清除指定对象cookie
    public void resetPreferenceCookie() {
        // Putting null through SharedPreferences.Editor removes the key, so getPreferenceCookie
        // then returns null and backgroundLogin will not auto-login.
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(NET_COOKIE, null).commit();
    }

    //获取指定对象cookie
    public String getPreferenceCookie() {
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        return Spreference.getString(NET_COOKIE, null);
    }

    // 保存Cookie信息
    public void savePreferenceURI(CookieStore cs) {
        SharedPreferences Spreference = getSharedPreferences("Cookie", MODE_PRIVATE);
        List<URI> uriList = cs.getURIs();
        Iterator<URI> iterator = uriList.iterator();
        if (iterator.hasNext()) {
            URI uri = iterator.next();
            Spreference.edit().putString(NET_URI, uri.toString()).commit();

            List<HttpCookie> cookieList = cs.get(uri);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cookieList.size(); i++) {
                if (i != 0) sb.append(", ");
                HttpCookie cookie = cookieList.get(i);
                sb.append(CookieUtils.encodeCookie(cookie));
            }
            Spreference.edit().putString(NET_COOKIE, sb.toString()).commit();
        }

    }

    /**
     * getSplashStatus defaults to true, so it reads true until this has been called once.
     */
    public void saveSplashStatus() {
        SharedPreferences Spreference = getSharedPreferences("splash", MODE_PRIVATE);
        Spreference.edit().putBoolean(PREF_SPLASH, false).commit();
    }

    public boolean getSplashStatus() {
        SharedPreferences Spreference = getSharedPreferences("splash", MODE_PRIVATE);
        return Spreference.getBoolean(PREF_SPLASH, true);
    }

    /**
     * Builds a LoginInfo from the phone, password, package versionCode and TelephonyManager data,
     * then hands the result to the callback through LoginInfo.login(); it does not call
     * loginSuccess itself.
     */
    public void comfirmUser(String phone, String password, NetworkFeedCallback mNetworkFeedCallback) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        LoginInfo mLoginInfo = new LoginInfo();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionCode is sent as text; if the package lookup fails, the literal "unknown
            // version" is sent instead.
            mLoginInfo.setApp_version(String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mLoginInfo.setApp_version("unknown version");
        }

        mLoginInfo.setPhone(phone);
        mLoginInfo.setPassword(password);
        mLoginInfo.setDevice_id(tm.getDeviceId());
        mLoginInfo.setDevice_type("android");
        mLoginInfo.setDevice_version(tm.getDeviceSoftwareVersion());
        mLoginInfo.setApp_role("parent");
        mLoginInfo.setPush_token("123");

        mLoginInfo.setNetworkCallback(mNetworkFeedCallback);
        mLoginInfo.login();
    }

    public static SunflowerApplication getInstance() {
        return instance;
    }

    /**
     * Starts the TCP service on every call; startService on a running service only delivers a new
     * start request.
     */
    public void startSunflowerService() {
        Intent serviceIntent = new Intent(this, TcpService.class);
        startService(serviceIntent);
        // Bluetooth anti-lost watches the stored watches while logged in; it needs Bluetooth LE (API 18).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startService(new Intent(this, BlutoothDetectService.class));
        }
    }

    /**
     * Stops both services regardless of API level; stopping a service that is not running has no
     * effect.
     */
    public void stopSunflowerService() {
        Intent serviceIntent = new Intent(this, TcpService.class);
        stopService(serviceIntent);
        Intent blueServiceIntent = new Intent(this, BlutoothDetectService.class);
        stopService(blueServiceIntent);
    }

    /**
     * Kept separate from mUser and not cleared on logout.
     */
    public void setOperatingUser(User user) {
        mOperatingUser = user;
    }

    public User getOperatingUser() {
        return mOperatingUser;
    }

    /**
     * Replaces any existing helper without calling resetDataBase on it.
     */
    private void initUserDB(String userId) {
        mDBHelper = new SunflowerDBHelper(instance, userId);
    }

    /**
     * Starts the friend and class contact fetches with a null argument right after the user
     * database is opened.
     */
    private void initNetData() {
        FriendContactsOpt.getInstance().getFriendContacts(null);
        ClassContactsOpt.getInstance().getClassContacts(null);
    }

    /**
     * Caches are cleared before the database is reset and the helper dropped, so getAppDBHelper
     * creates a new one on next use.
     */
    private void releaseUserDB() {
        clearOptDataCache();
        mDBHelper.resetDataBase();
        mDBHelper = null;
    }

    /**
     * Overwrites the receiver fields without unregistering the old ones, so callers must call
     * unregisterTcpReceiver first, as loginSuccess does. Otherwise the earlier instances stay
     * registered with no reference left to them.
     */
    public void registerTcpReceiver() {
        // Register Receiver
        mHandShakeReceiver = new HandShakeBroadcastReceiver(null);

        IntentFilter filter = new IntentFilter("filter.shake.hand");
        registerReceiver(mHandShakeReceiver, filter);

        mHeartBeatReceiver = new HeartBeatReceiver();
        IntentFilter heartFilter = new IntentFilter("filter.heartbeat");
        registerReceiver(mHeartBeatReceiver, heartFilter);

        msgReceiver = new NewMsgeBroadcastReceiver(null);
        IntentFilter newMsgFilter = new IntentFilter("receive.message");
        registerReceiver(msgReceiver, newMsgFilter);

        mOnlineStatusReceiver = new OnlineStatusReceiver(null);
        IntentFilter onLineFilter = new IntentFilter("online_status");
        registerReceiver(mOnlineStatusReceiver, onLineFilter);

        // Only Constant.KICKOUT_CODE leads to logout; every other error code is ignored here.
        ErrorReceiver.ErrorListener onErrorListener = new ErrorReceiver.ErrorListener() {
            @Override
            public void onError(String code, String error) {
                if (code.equals(Constant.KICKOUT_CODE)) {   //退出本地登录
                    logoutSuccess();

                }
            }
        };
        mErrorReceiver = new ErrorReceiver(onErrorListener);
        IntentFilter onErrorFilter = new IntentFilter("filter.error");
        registerReceiver(mErrorReceiver, onErrorFilter);

        // Any "filter.kickoff" broadcast logs out; its extras are not read.
        mKickoffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logoutSuccess();
            }
        };
        IntentFilter onKickoffFilter = new IntentFilter("filter.kickoff");
        registerReceiver(mKickoffReceiver, onKickoffFilter);

        mRequestReceiver = new RequestReceiver(null);
        IntentFilter onCtsRequestFilter = new IntentFilter("receive.request");
        registerReceiver(mRequestReceiver, onCtsRequestFilter);


    }

    /**
     * Builds a new User from "UserInfo"; missing strings become null and a missing login time
     * becomes 0.
     */
    private void getPreferenceUser() {
        mUser = new User();
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String temp = Spreference.getString(PREF_ID, null);
        Spreference.getClass();
        mUser.setId(temp);
        temp = Spreference.getString(PREF_VISIABLEID, null);
        mUser.setVisible_id(temp);
        temp = Spreference.getString(PREF_PWD, null);
        mUser.setPassword(temp);
        temp = Spreference.getString(PREF_ROLE, null);
        mUser.setRole(temp);
        temp = Spreference.getString(PREF_GENDER, null);
        mUser.setGender(temp);
        temp = Spreference.getString(PREF_AVATAR, null);
        mUser.setAvatar_url(temp);
        temp = Spreference.getString(PREF_PHONE, null);
        mUser.setPhone(temp);
        temp = Spreference.getString(PREF_BIRTHDAY, null);
        mUser.setBirthday(temp);
        temp = Spreference.getString(PREF_NAME, null);
        mUser.setName(temp);
        temp = Spreference.getString(PREF_TOKEN, null);
        mUser.setToken(temp);
        int loginAt = Spreference.getInt(PREF_LOGINAT, 0);
        mUser.setLogin_at(loginAt);
    }

    /**
     * Each key is written with its own commit, so this makes twelve synchronous disk writes, or
     * eleven when loginId is empty; null field values remove their keys.
     */
    private void saveUserPreferenceInfo(String loginId) {
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        if (!loginId.isEmpty())
            Spreference.edit().putString(SunflowerApplication.PREF_LOGINID, loginId).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_ID, mUser.getId()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_VISIABLEID, mUser.getVisible_id()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_PWD, mUser.getPassword()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_ROLE, mUser.getRole()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_GENDER, mUser.getGender()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_AVATAR, mUser.getAvatar_url()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_PHONE, mUser.getPhone()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_BIRTHDAY, mUser.getBirthday()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_NAME, mUser.getName()).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_TOKEN, mUser.getToken()).commit();
        Spreference.edit().putInt(SunflowerApplication.PREF_LOGINAT, mUser.getLogin_at()).commit();
    }

    /**
     * This and the following setters update mUser and the stored copy together, so mUser must be
     * non-null.
     */
    public void saveUserName(String userName) {
        mUser.setName(userName);
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(SunflowerApplication.PREF_NAME, userName).commit();
    }

    public void saveUserGender(String gender) {
        mUser.setGender(gender);
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(SunflowerApplication.PREF_GENDER, gender).commit();
    }

    /**
     * Also overwrites the stored login id, so the next restoreUserInfo checks against the new
     * phone.
     */
    public void saveUserPhone(String phone) {
        mUser.setPhone(phone);
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(SunflowerApplication.PREF_PHONE, phone).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_LOGINID, phone).commit();
    }

    public void saveUserBirthday(String birthDay) {
        mUser.setBirthday(birthDay);
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(SunflowerApplication.PREF_BIRTHDAY, birthDay).commit();
    }

    public void savePassword(String pwd) {
        mUser.setPassword(pwd);
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(SunflowerApplication.PREF_PWD, pwd).commit();
    }

    public void saveUserAvatar(String url) {
        mUser.setAvatar_url(url);
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(SunflowerApplication.PREF_AVATAR, url).commit();
    }

    /**
     * Clears the profile fields and sets the login time to 0, but leaves PREF_LOGINID and the
     * cookie; logoutSuccess clears the cookie separately.
     */
    private void resetUserLoginInfo() {
        SharedPreferences Spreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Spreference.edit().putString(SunflowerApplication.PREF_ID, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_VISIABLEID, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_PWD, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_ROLE, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_GENDER, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_AVATAR, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_PHONE, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_BIRTHDAY, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_NAME, null).commit();
        Spreference.edit().putString(SunflowerApplication.PREF_TOKEN, null).commit();
        Spreference.edit().putInt(SunflowerApplication.PREF_LOGINAT, 0).commit();
    }

    /**
     * Walks the running processes and returns the name of the one with this pid, or null. The
     * label lookup's result is discarded; it only serves as a check, since a process whose package
     * info throws is skipped.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                // skip processes whose application info cannot be read
            }
        }
        return processName;
    }

    /**
     * Resets the in-memory cache of every opt singleton so the next user does not see the previous
     * user's data.
     */
    private void clearOptDataCache() {
        ChatManager.getInstance().reset();
        ClassContactsOpt.getInstance().clearDataCache();
        ClassInfoOpt.getInstance().resetDataCache();
        FamilyContactsOpt.getInstance().clearDataCache();
        FenceOpt.getInstance().clearDataCache();
        FriendContactsOpt.getInstance().clearDataCache();
        FriendRequestsOpt.getInstance().clearDataCache();
        LocationDBOpt.getInstance().clearDataCache();
        ParentRequestsOpt.getInstance().clearDataCache();
        SpecialNumberOpt.getInstance().clearDataCache();
        SupervisionOpt.getInstance().clearDataCache();
        UsersInfoOpt.getInstance().clearDataCache();
        ApplicationItemsOpt.getInstance().clearDataCache();
        BlutoothOpt.getInstance().clearDataCache();
        EyeProtectOpt.getInstance().clearDataCache();
        SpecialAppsOpt.getInstance().clearDataCache();
    }

    public int getmNotificationId() {
        return mNotificationId;
    }

    public void setmNotificationId(int mNotificationId) {
        this.mNotificationId = mNotificationId;
    }

    /**
     * Creates an empty list on first call, so callers always get a list they can add UpdateData
     * entries to.
     */
    public List<UpdateData> getUpdateDatas() {
        if (updateDatas == null) {
            updateDatas = new ArrayList<>();
        }
        return updateDatas;
    }

    public void setUpdateDatas(List<UpdateData> updateDatas) {
        this.updateDatas = updateDatas;
    }

    /**
     * Returns false for a null id or an id with no UpdateData entry.
     */
    public boolean isUpdateEyesProtect(String id) {
        boolean result = false;
        if (id != null) {
            UpdateData data = findUpdateData(id);
            if (data != null) {
                result = data.isUpdateEyesProtect();
            }
        }
        return result;
    }

    /**
     * Does nothing when there is no entry for the id; no new entry is created.
     */
    public void setUpdateEyesProtect(String id, boolean updateEyesProtect) {
        if (id != null) {
            UpdateData data = findUpdateData(id);
            if (data != null) {
                data.setUpdateEyesProtect(updateEyesProtect);
            }
        }
    }

    public boolean isUpdateSupervision(String id) {
        boolean result = false;
        if (id != null) {
            UpdateData data = findUpdateData(id);
            if (data != null) {
                result = data.isUpdateSupervision();
            }
        }
        return result;
    }

    public void setUpdateSupervision(String id, boolean updateSupervision) {
        if (id != null) {
            UpdateData data = findUpdateData(id);
            if (data != null) {
                data.setUpdateSupervision(updateSupervision);
            }
        }
    }

    /**
     * Linear search that returns the first entry whose id equals the argument; unlike
     * getUpdateDatas, it never creates the list.
     */
    private UpdateData findUpdateData(String id) {
        if (updateDatas != null) {
            for (int k = 0; k < updateDatas.size(); k++) {
                if (id.equals(updateDatas.get(k).getId())) {
                    return updateDatas.get(k);
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Defaults to true; only this flag is stored here, and nothing in this class reads it.
     */
    public void setManageUpdate(boolean isUpdate){
        isManageUpdate = isUpdate;
    }

    public boolean isManageUpdate(){
        return isManageUpdate;
    }
}
