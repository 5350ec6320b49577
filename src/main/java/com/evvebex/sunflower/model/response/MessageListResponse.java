/*
 * Response holding a list of messages, each parsed into a MessageResponse object.
 */
package com.evvebex.sunflower.model.response;

import java.util.List;

public class MessageListResponse {

    private List<MessageResponse> msglist ;

    public List<MessageResponse> getMsglist() {
        return msglist;
    }

    public void setMsglist(List<MessageResponse> msglist) {
        this.msglist = msglist;
    }
}
