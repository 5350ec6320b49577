/*
 * Builds the JSON bodies of outgoing TCP commands, packs a body into a byte frame, and parses JSON
 * bodies received from the server. Each builder returns a new JSONObject whose key names are the
 * wire format. packCommand takes such an object with a command code and a sequence number and lays
 * out the frame. Parsers take the body as a string, read fixed keys and throw JSONException when a
 * key is missing or has the wrong type. No state is kept between calls.
 */
package com.evvebex.sunflower.tcp;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPackage {
    /**
     * Header field widths in bytes; a frame is length, sequence, command, then body, so the fixed
     * part is 6 bytes.
     */
    private static final int MSG_HEAD_SIZE = 2;
    private static final int MSG_SEQ_SIZE = 2;
    private static final short COMMAND_SIZE = 2;


    /**
     * Writes the same code and error keys that parseError reads, so an error body built here
     * parses back into the same values.
     */
    public static JSONObject error(int pCode,String pError) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("code",pCode);
        obj.put("error",pError);
        return obj;
    }

    /**
     * Carries no fields; it serializes to {}, which packCommand still counts as a 2-byte body.
     */
    public static JSONObject heartbeat() throws JSONException{
        JSONObject obj = new JSONObject();
        return obj;
    }

    /**
     * Instance method, unlike most builders here, so it needs a DataPackage object; the id goes
     * under user_id.
     */
    public JSONObject checkOnline(String pObjectId) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("user_id",pObjectId);
        return obj;
    }

    /**
     * Nests the four fields under a message object, the same nesting and keys that
     * parseSendMessage reads on the receiving side.
     */
    public static JSONObject sendMessage(String from,String to,String content,String createAt) throws JSONException{
        JSONObject msg = new JSONObject();
        msg.put("from",from);
        msg.put("to", to);
        msg.put("content",content);
        msg.put("create_at",createAt);
        JSONObject obj = new JSONObject();
        obj.put("message", msg);
        return obj;
    }

    /**
     * Handshake form carrying id, session_token and priv_seq; shakeHand below sends login_at in
     * place of the id and sequence.
     */
    public static JSONObject shakeHands(String userId, String token, short privseq) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("id", userId);
        obj.put("session_token", token);
        obj.put("priv_seq",privseq);
        return obj;
    }

    public static JSONObject checkPosition(String kidId) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id",kidId);
        return obj;
    }

    /**
     * The class id goes under the to key, and the whole record is nested under notification,
     * matching what parseNotification reads.
     */
    public static JSONObject sendNotification(String type,String from,String classId,String content,String time) throws JSONException{
        JSONObject notification = new JSONObject();
        notification.put("type", type);
        notification.put("from",from);
        notification.put("to", classId);
        notification.put("content",content);
        notification.put("create_at", time);

        JSONObject obj = new JSONObject();
        obj.put("notification",notification);

        return obj;
    }

    public static JSONObject logOffChildren(String kidId) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("id",kidId);
        return obj;
    }

    /**
     * True only when result equals TcpConstants.TCP_SUCESS exactly; any other text gives false,
     * and a missing result key throws JSONException.
     */
    public static boolean parseLogOffChildren(String str) throws JSONException {
        JSONObject obj = new JSONObject(str);
        return obj.getString("result").equals(TcpConstants.TCP_SUCESS);
    }

    public static JSONObject monitorChildren(String phone) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("phone",phone);
        return obj;
    }

    public static JSONObject getChildPosition(String from,String to) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("from",from);
        obj.put("to",to);
        return obj;
    }

    public static JSONObject getChildApp(String kidId) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("id",kidId);
        return obj;
    }

    public static JSONObject getInTimePosition(int freq) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("freq", freq);
        return obj;
    }

    /**
     * The Boolean goes through put(String, Object), so a null on removes anti_lost and only the id
     * is sent.
     */
    public static JSONObject antiLost(String kidId,Boolean on) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("id",kidId);
        obj.put("anti_lost",on);
        return obj;
    }

    /**
     * Second handshake form: login_at is written as an int beside the session token.
     */
    public static JSONObject shakeHand(String token,int loginAt) throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("login_at",loginAt);
        obj.put("session_token",token);
        return obj;
    }



    /**
     * Worked example: a body of {} gives bodyLength 2 and totalLength 8, and the length field
     * holds 6 because it counts everything after itself. A null body gives a 6-byte frame whose
     * length field is 4.
     */
    public static byte[] packCommand(short pCommand, short pSeq, JSONObject pMessageBody) {
        byte[] body = null;
        short bodyLength = 0;
        if (pMessageBody != null) {
            // Uses the platform default charset (UTF-8 on Android), so the length is counted in
            // bytes, not characters.
            body = pMessageBody.toString().getBytes();
            bodyLength = (short)body.length;
        }
        short totalLength = (short)(MSG_HEAD_SIZE + COMMAND_SIZE + MSG_SEQ_SIZE + bodyLength);

        byte[] wholeCommand = new byte[totalLength];
        short startPos = 0;
        // Leaves out its own two bytes, so a reader that has read this field knows how many bytes
        // remain for sequence, command and body.
        byte[] cmdLengthByte = CommonUtils.shortToByte((short) (totalLength - MSG_HEAD_SIZE));
        System.arraycopy(cmdLengthByte, 0, wholeCommand, startPos, MSG_HEAD_SIZE);
        startPos += MSG_HEAD_SIZE;
        // Sequence is written before the command, the reverse of this method's parameter order.
        byte[] seqByte = CommonUtils.shortToByte(pSeq);
        System.arraycopy(seqByte, 0, wholeCommand, startPos, MSG_SEQ_SIZE);
        startPos += MSG_SEQ_SIZE;
        byte[] cmdByte = CommonUtils.shortToByte(pCommand);
        System.arraycopy(cmdByte, 0, wholeCommand, startPos, COMMAND_SIZE);
        startPos += COMMAND_SIZE;
        // A null body leaves bodyLength at 0 and body null, so the copy must be skipped.
        if (bodyLength > 0) {
            System.arraycopy(body, 0, wholeCommand, startPos, bodyLength);
        }

        // The command is logged in hex so it matches the TcpConstants values; 0x4004 prints as
        // 4004.
        if (pMessageBody != null) {
            Log.d("TCP", "Send ---> Seq[" + pSeq + "] Command[" + Integer.toHexString(pCommand) + "] -> Body:" + pMessageBody.toString());
        } else {
            Log.d("TCP", "Send ---> Seq[" + pSeq + "] Command[" + Integer.toHexString(pCommand) + "] -> Body:" + null);
        }

        return wholeCommand;
    }

    /**
     * Reads the code and error keys written by error(); if either key is missing, JSONException is
     * thrown.
     */
    public static TcpResponse.HandShakeFail parseError(String ServerError)throws JSONException{

        TcpResponse.HandShakeFail fail = new TcpResponse.HandShakeFail();
        JSONObject obj = new JSONObject(ServerError);
        fail.code = obj.getInt("code");
        fail.error = obj.getString("error");
        return fail;
    }





    public  void parseOnLine(String onlineResponse) throws  JSONException{
        JSONObject response = new JSONObject(onlineResponse);
        boolean online = response.getBoolean("online");
    }

    public  void parseReceiveRequest(String receiveRequest) throws  JSONException{
        JSONObject respone = new JSONObject(receiveRequest);
        JSONObject request = respone.getJSONObject("request");
        Gson tGson = new GsonBuilder().create();
        Request request1 = tGson.fromJson(request.toString(),Request.class);
    }

    public  void parseAcceptRequest(String acceptRequest) throws  JSONException{
        JSONObject response = new JSONObject(acceptRequest);
        JSONObject request = response.getJSONObject("request");
        String id = request.getString("id");
        String state = request.getString("state");
    }

    public static void parseSendMessage(String sendMessage) throws  JSONException,ParseException{
        JSONObject respone = new JSONObject(sendMessage);
        JSONObject message = respone.getJSONObject("message");
        String from = message.getString("from");
        String to = message.getString("to");
        String content = message.getString("content");
        String createAt = message.getString("create_at");
        IMMessage imMessage = new IMMessage();
        if(content.startsWith("[img]")){
        }
    }

    public static void parseNotification(String notificationString) throws JSONException,ParseException{
        JSONObject respone = new JSONObject(notificationString);
        JSONObject notification = respone.getJSONObject("notification");
        String type = notification.getString("type");
        String from = notification.getString("from");
        String content= notification.getString("content");
        String time = notification.getString("create_at");
        if(type.equals("system") ){

        }else if(type.equals("school"))
        {

        }
        else if(type.equals("class")) {

        }
        else{
        }
        IMMessage imMessage = new IMMessage();
        Date msgTime = null;
        if(content.startsWith("[img]")){
        }
        // An unparsable create_at falls back to the current device time rather than failing the
        // parse.
        try {
            msgTime = DateUtils.stringToDate(time);
        }catch (Exception ee){
            msgTime = Calendar.getInstance().getTime();
        }

    }

    public static void parseFenceState(String fenceState) throws  JSONException,ParseException{
        JSONObject respone = new JSONObject(fenceState);
        JSONObject message = respone.getJSONObject("fence");
        String owner = message.getString("owner");
        String id = message.getString("id");
        String state = message.getString("state");
        String time = message.getString("update_at");
        IMMessage imMessage = new IMMessage();
        // A state ending in in gives the entered-fence text; every other state, such as out, gives
        // the left-fence text.
        if(state.endsWith("in")){
            imMessage.setMsgContent("进入围栏");
        }else{
            imMessage.setMsgContent("离开围栏");
        }
        Date msgTime = null;
        // An update_at that DateUtils cannot parse falls back to the current time, so the message
        // always gets a time.
        try {
            msgTime  = DateUtils.stringToDate(time);
        }catch (Exception ee){
            msgTime = Calendar.getInstance().getTime();
        }
        imMessage.setMsgTime(msgTime);
    }

    public   void parseSchoolState(String schoolState) throws  JSONException,ParseException{
        JSONObject respone = new JSONObject(schoolState);
        JSONObject message = respone.getJSONObject("student");
        String student=  message.getString("id");
        String state = message.getString("state");
        String time = message.getString("update_at");
        IMMessage imMessage = new IMMessage();
        Date msgTime = null;
        // The time is resolved first because both texts below embed msgTime.toString().
        try {
            msgTime = DateUtils.stringToDate(time);
        }catch (Exception ee){
            msgTime = Calendar.getInstance().getTime();
        }
        imMessage.setMsgTime(msgTime);
        // States ending in arrive give the arrival text; anything else is treated as leaving
        // school.
        if(state.endsWith("arrive")){
            imMessage.setMsgContent("您的孩子在"+msgTime.toString()+"到达学校");
        }else{
            imMessage.setMsgContent("您的孩子在" + msgTime.toString() + "离开学校");
        }
    }
}
