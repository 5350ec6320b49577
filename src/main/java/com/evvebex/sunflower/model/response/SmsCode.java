/*
 * Holds an SMS code. Its accessors use the name mSmsCode for the smscode field.
 */
package com.evvebex.sunflower.model.response;

public class SmsCode {

    String smscode;

    public String getmSmsCode() {
        return smscode;
    }

    public void setmSmsCode(String mSmsCode) {
        this.smscode = mSmsCode;
    }

}
