/*
 * Handles five watch alert actions in one receiver, dispatching on the intent action: watch
 * removed from the wrist, geofence crossed, new parent bind request, low battery, and SOS. Most
 * branches read an optional notification.content object from the "content_other" extra and launch
 * the AlertDialog activity with "msg" and "title" extras. The bind request branch shows a toast
 * instead. The listener is static and shared by every instance, so it is set and cleared through
 * the static methods rather than the no-argument constructor. The fence, bind, low-battery and SOS
 * branches call onRequest; the wrist-off branch does not.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvebex.sunflower.activity.AlertDialog;
import com.evvebex.sunflower.tcp.TcpConstants;
import com.evvebex.sunflower.utils.ExToast;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchStateReceiver extends BroadcastReceiver {
    /**
     * Static, so the most recent setListener call applies to all receiver instances and stays in
     * place until removeListener clears it.
     */
    private static WatchStateListener mListener;

    public WatchStateReceiver(){}

    public static void setListener(WatchStateListener listener){
        mListener = listener;
    }

    public static void removeListener(){
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any parse problem is caught here, and name stays empty, so the wrist-off alert always
        // opens; with content.name "Tom" the message starts with "Tom".
        if ("filter.watch.off".equals(intent.getAction())){
            String name = "";
            String text = intent.getExtras().getString("content_other");
            try {
                JSONObject jo = new JSONObject(text);
                if(jo == null)
                    return;
                JSONObject notification = jo.optJSONObject("notification");
                if(notification != null){
                    JSONObject content = notification.optJSONObject("content");
                    if(content != null){
                        name = content.optString("name");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            String msg = name + "手表脱离手腕！";
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // receiver's context rather than from an Activity.
            Intent alert= new Intent();
            alert.putExtra("msg", msg);
            alert.putExtra("title", "警告");
            // Only this alert passes a "type" extra, so AlertDialog can tell it apart from the
            // other dialogs.
            alert.putExtra("type", "type_warning");
            alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alert.setClass(context, AlertDialog.class);
            context.startActivity(alert);
        }else if ("in.out.fence".equals(intent.getAction())){
            String msg = "孩子手表触发了电子围栏！请留意孩子当前位置是否安全。";
            Intent alert= new Intent();
            alert.putExtra("msg", msg);
            alert.putExtra("title", "提醒");
            alert.setClass(context, AlertDialog.class);
            alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alert);
            if(mListener != null){
                mListener.onRequest();
            }
        }else if ("filer_cmd_request_bind".equals(intent.getAction())){
            String text = intent.getExtras().getString("content_other");
            try {
                JSONObject jo = new JSONObject(text);
                if (jo == null)
                    return;
                // optInt returns 0 when "cmd" is absent, so only an explicit TCP_CMD_REQUEST_BIND triggers the
                // toast and callback.
                int cmd = jo.optInt("cmd");
                if(cmd == TcpConstants.TCP_CMD_REQUEST_BIND){
                    ExToast.getInstance().show("接收到新家长的绑定请求");
                    if(mListener != null) {
                        mListener.onRequest();
                    }
                }
            }catch (JSONException je){
                je.printStackTrace();
            }
        }else if("filter.low.power".equals(intent.getAction())){
            String text = intent.getExtras().getString("content_other");
            try {
                JSONObject jo = new JSONObject(text);
                if(jo == null)
                    return;
                JSONObject notification = jo.optJSONObject("notification");
                if(notification != null){
                    JSONObject content = notification.optJSONObject("content");
                    if(content != null){
                        String name = content.optString("name");
                        String msg = "手表电量很低，请尽快充电！";
                        if(!TextUtils.isEmpty(name)){
                            msg = "\"" + name + "\"的手表电量很低，请尽快充电！";
                        }
                        Intent alert= new Intent();
                        alert.putExtra("msg", msg);
                        alert.putExtra("title", "提醒");
                        alert.setClass(context, AlertDialog.class);
                        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(alert);
                        if(mListener != null) {
                            mListener.onRequest();
                        }
                    }
                }
            }catch (JSONException je){
                je.printStackTrace();
            }
        } else if ("filter.watch.sos".equals(intent.getAction())) {
            String text = intent.getExtras().getString("content_other");
            try {
                JSONObject jo = new JSONObject(text);
                if (jo == null)
                    return;
                JSONObject notification = jo.optJSONObject("notification");
                if (notification != null)
                {
                    JSONObject content = notification.optJSONObject("content");
                    if (content != null)
                    {
                        String name = content.optString("name");
                        String address = content.optString("address");
                        String msg = "手表发出了SOS报警，地点：" + address + "。请立即采取施救措施！";
                        if (!TextUtils.isEmpty(name))
                        {
                            msg = "\"" + name + "\"的手表发出了SOS报警，地点：" + address + "。请立即采取施救措施！";
                        }
                        Intent alert = new Intent();
                        alert.putExtra("msg", msg);
                        alert.putExtra("title", "警告");
                        alert.setClass(context, AlertDialog.class);
                        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(alert);
                        if (mListener != null)
                        {
                            mListener.onRequest();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * One callback shared by the fence, bind, low-battery and SOS branches, so implementers cannot
     * tell which alert triggered it.
     */
    public interface WatchStateListener {
        void onRequest();
    }
}
