/*
 * Turns a student arrival or departure broadcast into a received chat message and stores it
 * through ChatManager. The "content" extra is flat JSON with "id", "state" and "update_at". The
 * listener learns the raw state before the message is persisted. A missing key or an unparseable
 * date ends handling in a catch branch, before either the listener call or persistence.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.utils.DateUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentInOutReceiver extends BroadcastReceiver{

    /**
     * Optional; checked for null before use.
     */
    private InOutListener mListener;

    public StudentInOutReceiver(InOutListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        try {
            JSONObject json = new JSONObject(content);
            String id = json.getString("id");
            String state = json.getString("state");
            String update = json.getString("update_at");

            IMMessage msg = new IMMessage();
            msg.setFrom(id);
            // DateUtils.stringToDate throws ParseException on a bad timestamp, and the whole
            // handler then stops without notifying or saving. The string is parsed again below to
            // build the message text.
            msg.setMsgTime(DateUtils.stringToDate(update));
            // Stored as an ordinal, so the persisted value depends on the declaration order of
            // IMMessage.Direct.
            msg.setDirect(IMMessage.Direct.RECEIVE.ordinal());
            // Only the exact string "in" selects the arrival text; every other state value,
            // including unexpected ones, gets the departure text.
            if(state.equals("in")){
                msg.setMsgContent(DateUtils.stringToDate(update).toString() + "到达学校");
            }else{
                msg.setMsgContent(DateUtils.stringToDate(update).toString() + "离开学校");
            }
            Log.d("TCP", "Recv Student in out --> id[" + id + "]"+ "state[ " + state +" ]" + "update[ " + update +" ]");

            if(mListener != null){
                mListener.onStudentInOut(state);
            }

            Contact contact = SunflowerApplication.getInstance().findContactById(msg.getFrom());
            if (contact != null) {
                String text = contact.getName() + ":" + msg.getMsgContent();
            }else {
                msg.getMsgContent();
            }
            // The saved message carries the sender id, parsed time, RECEIVE direction and the in
            // or out text built above.
            ChatManager.getInstance().persistentMessage(msg);

        } catch (JSONException e) {
            Log.d(getClass().getName(), "student in out JSON parse error!");
        } catch (ParseException e) {
            Log.d(getClass().getName(), "student in out date parse error!");
        }
    }

    private void onError(int cmd, String content){

    }

    /**
     * Receives the raw state string unchanged, so implementers must handle values other than "in"
     * themselves.
     */
    public interface InOutListener {
        void onStudentInOut(String state);
    }
}
