/*
 * Tracks each child's online state from broadcast JSON holding id and online, and delays offline
 * reports. An online report for a child stored as offline updates the local user and the listener
 * at once. An offline report for an online child starts a ten-second Timer kept in mDelayMap, and
 * the Handler applies offline only if no online report cancels that timer first. Qualifying
 * reports are also uploaded to the server with empty callbacks. mDelayMap is shared by the
 * receiver, the Timer threads and the Handler, so every access locks on it.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.model.request.WatchOnlineStateRequest;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 孩子端的在线状态
 */
public class OnlineStatusReceiver extends BroadcastReceiver {

    private static final String TAG = "TcpConnectionManager----->";

    /**
     * Ten seconds, in milliseconds, that an offline report must stand before it is applied.
     */
    private static final long DELAY_TIME = 10 * 1000;

    /**
     * Maps a child id to its pending offline Timer; a null or absent value means no offline is
     * pending, and entries are reset to null rather than removed.
     */
    private HashMap<String, Timer> mDelayMap = new HashMap<>();

    private Handler mHandler;

    private OnlineStatusListener mListener;

    private Context mContext;

    public OnlineStatusReceiver(OnlineStatusListener listener){
        mListener = listener;
        // Handler() with no arguments binds to the Looper of the thread that constructs the
        // receiver, so offline changes are applied there rather than on a Timer thread.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                synchronized (mDelayMap){//同步判断 是否已经有user存在
                    User child = (User) msg.obj;
                    // Offline is applied only if no online report cleared the pending timer in the
                    // meantime, and no logout has since emptied the caches and let go of the database.
                    if (mDelayMap.get(child.getId()) != null && SunflowerApplication.getInstance().isLogin()){
                        statChangeNotify((User) msg.obj, false);
                        mDelayMap.put(child.getId(), null);
                    }
                }
            }
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        mContext = context;
        if (content != null){
            try {
                JSONObject jsonObject = new JSONObject(content);
                String id = jsonObject.getString("id");
                boolean online = jsonObject.getBoolean("online");

                if(id != null) {
                    Log.d(TAG, "recv online state is " + String.valueOf(online));

                    // Reports for ids with no local user are ignored entirely, including the
                    // upload.
                    User child = UsersInfoOpt.getInstance().getUserById(id);
                    if (child != null) {
                        // Work and the upload happen only when the report differs from the stored
                        // flag, or when an online report arrives while an offline timer is pending.
                        // The server receives "1" for online and "0" for offline.
                        boolean pending;
                        synchronized (mDelayMap){
                            pending = mDelayMap.get(id) != null;
                        }
                        // For example, a child stored online with an offline report starts the
                        // timer through offline(); a later online report finds the timer pending
                        // and cancels it, so the stored flag never changes.
                        if(child.getOnline()!= online || (online && pending)){
                        if(online){
                            online(context, child);
                        }else {
                            offline(context, child);
                        }
                        WatchRemoteManagerApi watchRemoteManagerApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
                        watchRemoteManagerApi.uploadWatchOnlineState(new WatchOnlineStateRequest(id,online? "1" : "0"), new Callback<CommonResponse<Object>>() {
                            @Override
                            public void success(CommonResponse<Object> commonResponse, Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }}
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void online(Context context, final User child){
        // A child still stored online can only have a pending offline timer, which is cancelled so
        // the offline is never applied; a child stored offline is switched online at once.
        if (child.getOnline()){
            synchronized (mDelayMap){
                Timer delay = mDelayMap.get(child.getId());
                if (delay != null){
                    delay.cancel();
                    mDelayMap.put(child.getId(), null);
                }
            }
        }else {
            statChangeNotify(child, true);
        }
    }

    private void offline(Context context, final User child){
        // Only an online child starts a timer, and only one per child; a second offline report
        // while one is pending does nothing more.
        if (child.getOnline()){ // 已经上线了
            synchronized (mDelayMap){
                Timer delay = mDelayMap.get(child.getId());
                if (delay == null){
                    final Timer timer = new Timer();
                    delay = timer;
                    delay.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer cancels itself after its single run so its thread ends;
                            // the map check under the lock shows whether an online report cleared
                            // the entry in the meantime.
                            timer.cancel();
                            synchronized (mDelayMap){
                                Timer delay = mDelayMap.get(child.getId());
                                if (delay != null){ //下线
                                    Message msg = new Message();
                                    msg.obj = child;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    }, DELAY_TIME);
                    mDelayMap.put(child.getId(), delay);
                }
            }
        }
    }

    private void statChangeNotify(User child, boolean online){
        // Writes the new flag to local storage first, then tells the listener with the child's id.
        UsersInfoOpt.getInstance().updateLocalUserOnline(child.getId(), online);

        if (mListener != null){
            mListener.onStatusChange(child.getId(), online);
        }
    }

    public interface OnlineStatusListener{
        void onStatusChange(String id, boolean online);
    }
}
