/*
 * Result holders for handshake replies; only the failure carries fields.
 */
package com.evvebex.sunflower.tcp;

public class TcpResponse {



    public static class HandShakeFail {
        public int code;
        public String error;

    }

    public static class HandShakeSuccess {


    }
}
