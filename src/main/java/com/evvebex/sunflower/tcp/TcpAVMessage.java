/*
 * Wraps an AVMessage so that a command code, a sequence number and a JSON body travel together as
 * one JSON string in its message text. fromAVMessage unpacks that string into the fields, and
 * makeMessage packs the current fields back into the wrapped message. Peer ids and the transient
 * flag are passed straight to the wrapped message.
 */
package com.evvebex.sunflower.tcp;

import com.avos.avoscloud.AVMessage;
import com.avos.avoscloud.AVUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpAVMessage {
    int cmd;
    int seq;
    JSONObject body;
    /**
     * The whole parsed JSON from fromAVMessage, including cmd and seq; makeMessage does not write
     * it back.
     */
    JSONObject content;

    AVMessage internalMessage;

    public int getMessageCmd() {
        return cmd;
    }

    public void setMessageCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getMessageSeq() {
        return seq;
    }

    public void setMessageSeq(int seq) {
        this.seq = seq;
    }

    public JSONObject getMessageBody() {
        return body;
    }

    public void setMessageBody(JSONObject body) {
        this.body = body;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    /**
     * Receipts are turned off for messages created here.
     */
    public TcpAVMessage(){
        internalMessage = new AVMessage();
        internalMessage.setRequestReceipt(false);
    }

    /**
     * Uses the given message as the wrapped one and unpacks its text into cmd, seq and body.
     */
    public TcpAVMessage(AVMessage avMsg){
        fromAVMessage(avMsg);
    }

    /**
     * The shorts widen into the int fields, and the peer ids are set on the newly created wrapped
     * message.
     */
    public TcpAVMessage(short cmd,short seq,JSONObject body,List<String> peerIds){
        internalMessage = new AVMessage();
        this.cmd = cmd;
        this.seq = seq;
        this.body = body;
        setToPeerIds(peerIds);
    }

    public void setTransient(boolean isTransient){
        internalMessage.setTransient(isTransient);
    }

    public void setFromPeerId(String localId){
        internalMessage.setFromPeerId(localId);
    }

    public String getFromPeerId(){
        return internalMessage.getFromPeerId();
    }

    public void setToPeerIds(List<String> peerList){
        internalMessage.setToPeerIds(peerList);
    }

    public List<String> getToPeerIds(){
        return internalMessage.getToPeerIds();
    }



    /**
     * Blank text leaves cmd, seq and body unchanged. Unparsable text resets them to 0, 0 and an
     * empty body, while content keeps its old value. optInt gives 0 for a missing key, and
     * optJSONObject gives null for a missing or non-object body.
     */
    public void fromAVMessage(AVMessage message){
        internalMessage = message;
        if(!AVUtils.isBlankString(internalMessage.getMessage())){
            try {
                JSONObject json = new JSONObject(internalMessage.getMessage());
                cmd = json.optInt("cmd");
                seq = json.optInt("seq");
                body = json.optJSONObject("body");
                content = json;
            } catch (JSONException e) {
                e.printStackTrace();
                cmd = 0;
                seq = 0;
                body = new JSONObject();
            }
        }
    }

    /**
     * Overwrites the wrapped message's text with cmd, seq and body and returns that same AVMessage
     * instance. A null body leaves out the body key.
     */
    public AVMessage makeMessage(){
        JSONObject json = new JSONObject();
        try {
            json.put("cmd",cmd);
            json.put("seq",seq);
            json.put("body",body);
        } catch (JSONException e) {
            e.printStackTrace();
            assert false;
        }
        internalMessage.setMessage(json.toString());
        return internalMessage;
    }
}
