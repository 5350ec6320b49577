package com.evvebex.sunflower.model.response;

/**
 * Reply of the /bind/enter, /bind/turnpower, /bind/remove and /bind/superemove calls. Callers only
 * look at whether the call succeeded.
 */
public class MsgResponse {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
