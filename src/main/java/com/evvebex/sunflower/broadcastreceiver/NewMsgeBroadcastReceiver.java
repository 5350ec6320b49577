/*
 * Turns an incoming server message broadcast into an IMMessage, stores it, notifies the listener
 * and posts a system notification. onReceive skips intents carrying a state extra, maps the
 * cmd_num extra to a ParseType with detectType, and parseMessage picks a parser for contact chat,
 * notice, fence or school in/out payloads. Each parser reads its own JSON object and sets the
 * sender, time, content, conversation type, notification type, direction RECEIVE and the unread
 * flag. publishNotification later picks the notification title from that notification type.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.tcp.TcpConstants;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于监听最新的消息，并且把它插入到本地数据库中
 */
public class NewMsgeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Given at construction and may be null; when it is null the message is still stored and a
     * notification is still posted.
     */
    private OnNewMessageListener mListener;

    public NewMsgeBroadcastReceiver(OnNewMessageListener listener){
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with a state extra are skipped entirely and not aborted; only those without
        // it carry a new message.
        String reciept = intent.getStringExtra("state");
        if(reciept == null){ 
            String content = intent.getStringExtra("content");
            // A missing cmd_num defaults to 0; an unmatched command gives UNKNOWN, and
            // parseMessage then returns null after parsing the JSON.
            short cmdNum = intent.getShortExtra("cmd_num", (short)0);

            ParseType type = detectType(cmdNum, content);
            try {
                // A null result, from an unknown type or from a sender ChatManager cannot name,
                // skips storing and notifying, but the broadcast is still aborted.
                IMMessage msg = parseMessage(content, type);
                if (msg != null){

                    // Storing comes before the listener and the notification; a parse exception
                    // skips all three and leaves the broadcast unaborted.
                    ChatManager.getInstance().persistentMessage(msg);

                    if (mListener != null){
                        mListener.onMessageArrival(msg);
                    }

                    publishNotification(context, msg);
                }
                // abortBroadcast stops lower-priority receivers of this ordered broadcast from
                // also handling the message.
                abortBroadcast();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
    }

    private void publishNotification(Context context, IMMessage msg){
        // The notification type is stored as an ordinal and mapped back through values(), so the
        // order of NotificationType constants must match what the parsers stored; a type with no
        // case below posts nothing.
        IMMessage.NotificationType type = IMMessage.NotificationType.values()[msg.getNotificationType()];
        switch (type){
            case SYSTEM:
                ExUtils.showNotification(context, context.getString(R.string.system_message), msg.getMsgContent());
                break;

            case SCHOOL:
                ExUtils.showNotification(context, context.getString(R.string.school_message), msg.getMsgContent());
                break;

            case CLASS:
                ExUtils.showNotification(context, context.getString(R.string.class_message), msg.getMsgContent());
                break;

            case CONTACT:
                // For chat messages the sender is looked up among contacts: a known contact's name
                // prefixes the text, and an image shows a placeholder word instead of the [img]
                // content.
                Contact ct = SunflowerApplication.getInstance().findContactById(msg.getFrom());
                String content;
                if (ct != null){
                    if (msg.getMsgtype() == IMMessage.Type.IMAGE.ordinal() ){
                        content = ct.getName() + ":" + "图片";
                    }else {
                        content = ct.getName() + ":" + msg.getMsgContent();
                    }

                }else {
                    if(msg.getMsgtype() == IMMessage.Type.IMAGE.ordinal()){
                        content = "【图片】";
                    }else {
                        content = msg.getMsgContent();
                    }

                }
                // Chat notifications use the chat title whether or not the sender is a known
                // contact.
                ExUtils.showNotification(context, context.getString(R.string.chat_messages), content);
                break;

            case STUDENTIN:
                ExUtils.showNotification(context, context.getString(R.string.school_in_message), msg.getMsgContent());
                break;

            case STUDENTOUT:
                ExUtils.showNotification(context, context.getString(R.string.school_leave_message), msg.getMsgContent());
                break;

            case FENCE:
                ExUtils.showNotification(context, context.getString(R.string.fence_message), msg.getMsgContent());
                break;


        }
    }

    /**
     * Maps the TCP command number from the intent to a parser family; any other command yields
     * UNKNOWN.
     */
    private ParseType detectType(short cmdNum, String content){
        ParseType type;
        switch (cmdNum){
            case TcpConstants.TCP_CMD_RECEIVE_MESSAGE:
                type = ParseType.CONTACT;
                break;

            case TcpConstants.TCP_CMD_RECEIVE_NOTICE:
                type = ParseType.NOTIFICATION;
                break;

            case TcpConstants.TCP_CMD_FENCE_UPDATE:
                type = ParseType.FENCE;
                break;

            case TcpConstants.TCP_CMD_IN_OUT_SCHOOL:
                type = ParseType.STUDENT;
                break;

            default:
                type = ParseType.UNKNOWN;
        }


        return type;
    }
    
    /**
     * Parses the whole content as JSON first, so malformed content throws even for UNKNOWN;
     * contact and school in/out messages both go into a CONTACT conversation, fences into FENCE,
     * and notices choose their own conversation type.
     */
    private IMMessage parseMessage(String content, ParseType type) throws JSONException, ParseException {
        JSONObject json = new JSONObject(content);
        IMMessage msg = null;
        switch (type){
            case CONTACT:
                msg = parseContact(json, IMConversation.ConversationType.CONTACT);
                break;

            case FENCE:
                msg = parseFence(json, IMConversation.ConversationType.FENCE);
                break;

            case STUDENT:
                msg = parseStudents(json, IMConversation.ConversationType.CONTACT);
                break;

            case NOTIFICATION:
                msg = parseNotification(json);
                break;

            default:
                break;
        }
        return msg;
    }

    /**
     * Parser families selected from the command number; UNKNOWN makes parseMessage return null.
     */
    public enum ParseType{
        FENCE,
        NOTIFICATION,
        CONTACT,
        STUDENT,
        UNKNOWN
    }

    /**
     * 这里把接收到的 Notification消息，封装成IMMessage消息
     */
    private IMMessage parseNotification(JSONObject json) throws JSONException, ParseException {
        // Expects a notification object with from, content, name (needed for text), create_at and
        // type; any missing key throws JSONException out to onReceive's catch.
        JSONObject notiJson = json.getJSONObject("notification");
        String notifrom = notiJson.getString("from");

        IMMessage msg = new IMMessage();

        msg.setFrom(notifrom);
        String content = notiJson.getString("content");

        // An image keeps its "[img]" content, as chat images do. A text is prefixed with the
        // name: for example, name "Teacher" and content "Hello" give "Teacher:Hello".
        if(content.startsWith("[img]")){
            msg.setMsgtype(IMMessage.Type.IMAGE.ordinal());
        }else {
            content = notiJson.getString("name") + ":" + content;
            msg.setMsgtype(IMMessage.Type.TXT.ordinal());
        }
        msg.setMsgContent(content);
        String sentTimeStr = notiJson.getString("create_at");

        Date sentTime ;
        // An unparseable create_at falls back to the current time instead of failing, unlike the
        // other parsers, which let the ParseException propagate.
        try{
            sentTime = DateUtils.stringToDate(sentTimeStr);
        }catch (Exception e){
            sentTime = Calendar.getInstance().getTime();
        }

        msg.setMsgTime(sentTime);

        String type = notiJson.getString("type");
        // Only the types system, school and class set the conversation and notification types; any
        // other type value leaves both unset here.
        if (type.equals("system")){
            msg.setConvtype(IMConversation.ConversationType.SYSTEM.ordinal());
            msg.setNotificationType(IMMessage.NotificationType.SYSTEM.ordinal());

        }else if (type.equals("school")){
            msg.setConvtype(IMConversation.ConversationType.SCHOOL.ordinal());
            msg.setNotificationType(IMMessage.NotificationType.SCHOOL.ordinal());

        }else if (type.equals("class")){
            msg.setConvtype(IMConversation.ConversationType.CLASS.ordinal());
            msg.setNotificationType(IMMessage.NotificationType.CLASS.ordinal());

        }

        // Direction RECEIVE and unread true mark the notice as incoming and unseen, as the other
        // parsers do.
        msg.setDirect(IMMessage.Direct.RECEIVE.ordinal());
        msg.setUnread(true);

        return msg;
    }

    /**
     * 解析电子围栏消息
     * @param json           服务器发送的电子围栏json
     */
    private IMMessage parseFence(JSONObject json, IMConversation.ConversationType type) throws JSONException, ParseException {

        // The fence's state string becomes the message text as it is, owner becomes the sender,
        // and update_at must parse or a ParseException drops the message.
        JSONObject fenceJson = json.getJSONObject("fence");
        String fenceWhoes = fenceJson.getString("owner");

        IMMessage msg = new IMMessage();
        msg.setFrom(fenceWhoes);

        String fenceContent = fenceJson.getString("state");
        msg.setMsgContent(fenceContent);

        String updateDate = fenceJson.getString("update_at");
        msg.setMsgTime(DateUtils.stringToDate(updateDate));
        msg.setConvtype(type.ordinal());
        msg.setDirect(IMMessage.Direct.RECEIVE.ordinal());
        msg.setMsgtype(IMMessage.Type.TXT.ordinal());
        msg.setNotificationType(IMMessage.NotificationType.FENCE.ordinal());

        msg.setUnread(true);

        return msg;

    }

    /**
     * 解析出入校消息
     */
    private IMMessage parseStudents(JSONObject json, IMConversation.ConversationType type) throws JSONException, ParseException {
        JSONObject student = json.getJSONObject("student ");
        String studentId = student.getString("id");
        IMMessage msg = new IMMessage();
        msg.setFrom(studentId);

        // A state equal to "in" marks entering school; any other value is treated as leaving.
        String inorout = student.getString("state");
        String timeStr = student.getString("update_at");
        msg.setMsgTime(DateUtils.stringToDate(timeStr));
        msg.setDirect(IMMessage.Direct.RECEIVE.ordinal());
        msg.setConvtype(type.ordinal());

        if (inorout.equals("in")){
            msg.setNotificationType(IMMessage.NotificationType.STUDENTIN.ordinal());

            // The text is the parsed update time's Date.toString followed by the localized
            // in-school string, so the date is parsed again from the same timeStr.
            msg.setMsgContent(DateUtils.stringToDate(timeStr).toString()+ SunflowerApplication.getInstance().getString(R.string.school_in));
        }else{ // leave
            msg.setNotificationType(IMMessage.NotificationType.STUDENTOUT.ordinal());
            msg.setMsgContent(DateUtils.stringToDate(timeStr).toString()+ SunflowerApplication.getInstance().getString(R.string.school_leave));
        }

        msg.setMsgtype(IMMessage.Type.TXT.ordinal());
        //inComming messag should set unreaded
        msg.setUnread(true);
        return msg;
    }

    /**
     * 解析联系人消息，发送的消息是json格式，这里进行解析
     * @param json   发送过来的json
     * @param type  会话类型
     */
    private IMMessage parseContact(JSONObject json, IMConversation.ConversationType type) throws JSONException, ParseException {
        // Messages from a sender whose name ChatManager cannot resolve are dropped by returning
        // null before anything else is read.
        JSONObject msgJson = json.getJSONObject("message");
        String sender = msgJson.getString("from");

        String name = ChatManager.getInstance().getUserNameById(sender);
        if(name == null) {
            return null;
        }
        IMMessage msg = new IMMessage();
        String receiver = msgJson.getString("to");
        msg.setFrom(sender);
        msg.setTo(receiver);

        String timeStr = msgJson.getString("create_at");

        msg.setMsgTime(DateUtils.stringToDate(timeStr));
        String content = msgJson.getString("content");
        msg.setMsgContent(content);

        // Content starting with [img] marks an image; the content itself is stored unchanged
        // either way.
        if(content.startsWith("[img]")){
            msg.setMsgtype(IMMessage.Type.IMAGE.ordinal());
        }else {
            msg.setMsgtype(IMMessage.Type.TXT.ordinal());
        }
        msg.setNotificationType(IMMessage.NotificationType.CONTACT.ordinal());
        msg.setConvtype(type.ordinal());
        msg.setDirect(IMMessage.Direct.RECEIVE.ordinal());
        //inComming messag should set unreaded
        msg.setUnread(true);
        return msg;
    }

    /**
     * Called after persistentMessage and before the system notification is posted.
     */
    public interface OnNewMessageListener{
        void onMessageArrival(IMMessage msg);
    }

}
