package com.evvebex.sunflower.dao;

import java.io.Serializable;

/**
 * One switch of a supervision as the server sends it: {"enable": bool}. It is stored as a column
 * of OneKey (see Supervision.installOneKey and parseOneKey).
 */
public class OneKeyEnable implements Serializable {

    private boolean enable;

    public OneKeyEnable() {
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
