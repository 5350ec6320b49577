/*
 * Response holding today's and total points as strings, as received. Callers must parse them
 * before doing arithmetic.
 */
package com.evvebex.sunflower.model.response;

public class CoinResponse {

    private String coin_today; //	String		今天新增的积分
    private String coin_total; //	String		总共拥有的积分

    public String getCoin_today() {
        return coin_today;
    }

    public void setCoin_today(String coin_today) {
        this.coin_today = coin_today;
    }

    public String getCoin_total() {
        return coin_total;
    }

    public void setCoin_total(String coin_total) {
        this.coin_total = coin_total;
    }
}
