/*
 * Response carrying only a result string from the server.
 */
package com.evvebex.sunflower.model.response;

public class ResultResponse {
    String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
