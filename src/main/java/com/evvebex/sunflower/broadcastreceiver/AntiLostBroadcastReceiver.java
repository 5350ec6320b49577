/*
 * Handles the result of the anti-lost command: for the child.antilost action it parses the JSON
 * content with Gson. It reports onSucess only when the result field equals "command success", and
 * otherwise reports onFail, aborting the ordered broadcast in both cases.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.evvebex.sunflower.utils.Logger;

public class AntiLostBroadcastReceiver extends BaseBroadcastReceiver<AntiLostBroadcastReceiver.OnAntiLostReceiverListener> {


    @Override
    public void setOnBroadcastReceiver(OnAntiLostReceiverListener m){
        super.setOnBroadcastReceiver(m);
    }

    public interface OnAntiLostReceiverListener{
        void onSucess();
        void onFail();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("child.antilost".equals(action)) {
            String content = intent.getStringExtra("content");
            // Without content or a listener, nothing is reported and the broadcast is not aborted.
            if (content == null || getmListener()==null) {
                return;
            }
            ResultOk resultOk = new Gson().fromJson(content, ResultOk.class);
            // A null parse result and any result other than success both fall through to onFail; a
            // null parse also logs a format message first.
            if(resultOk != null){
                if("command success".equals(resultOk.getResult())){
                    Logger.debug("请求成功");
                    this.abortBroadcast();
                    getmListener().onSucess();
                    return;
                }
            }
            else {
                Logger.debug("请求格式错误");
            }
            Logger.debug("未知错误");
            getmListener().onFail();
            this.abortBroadcast();
        }
    }

    private class ResultOk{
        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

}
