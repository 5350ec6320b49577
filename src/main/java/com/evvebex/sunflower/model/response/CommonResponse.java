package com.evvebex.sunflower.model.response;

/**
 * Envelope of every WatchRemoteManagerApi reply and of POST /bind/do: code 0 means the request
 * was carried out, msg describes the outcome and data holds the payload.
 */
public class CommonResponse<T> {
    private int code; // 0 成功
    private String msg; // 结果说明
    private T data; // 数据

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
