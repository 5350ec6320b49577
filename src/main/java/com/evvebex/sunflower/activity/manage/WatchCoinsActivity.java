/*
 * Lets the user reward or deduct coins on the operating user's watch. initData loads today's and
 * the total count into coinsNow and two labels. The add and decrease buttons move a pending amount
 * between -3 and 3, starting at 1. save sends that amount as an action code plus an absolute
 * count, and after a successful save it adjusts today's count locally rather than reloading it.
 */
package com.evvebex.sunflower.activity.manage;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.WatchCoinsRequest;
import com.evvebex.sunflower.model.response.CoinResponse;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.ExToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchCoinsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WatchCoinsActivity";
    private View buttonSave;
    private View buttonAdd;
    private View buttonDecrease;
    private TextView tv_label_number;
    private User mUser;
    private TextView tv_today;
    private TextView tv_total;
    private CoinResponse coinsNow;
    /**
     * Signed pending amount, kept within -3..3 by onClick. It can reach 0, which save sends as
     * action 1 with content 0.
     */
    private int coinNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_coins);
        initView();
        initData();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.i(TAG, "+ ON RESUME +");
    }


    public void back(View view) {
        finish();
    }

    private void initView() {
        tv_today = (TextView) findViewById(R.id.tv_today);
        tv_total = (TextView) findViewById(R.id.tv_total);
        buttonSave = findViewById(R.id.ib_save);
        buttonAdd = findViewById(R.id.ib_add);
        tv_label_number = (TextView) findViewById(R.id.tv_label_number);
        buttonDecrease = findViewById(R.id.ib_decrease);
        buttonSave.setOnClickListener(this);
        buttonDecrease.setOnClickListener(this);
        buttonAdd.setOnClickListener(this);
        TextView actionBarTitle = (TextView) findViewById(R.id.title);
        actionBarTitle.setText(getString(R.string.reward_interaction));
    }

    /**
     * Keeps the whole reply in coinsNow so that save can later adjust today's count without a
     * second request. Both counts are shown with the coin-unit suffix. On failure only a toast
     * appears and coinsNow stays null.
     */
    private void initData() {
        WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        api.getCoinNumbers(SunflowerApplication.getInstance().getOperatingUser().getPhone(), new Callback<CommonResponse<CoinResponse>>() {
            @Override
            public void success(CommonResponse<CoinResponse> coinResponse, Response response) {

                coinsNow = coinResponse.getData();
                tv_today.setText(coinResponse.getData().getCoin_today()+"枚");
                tv_total.setText(coinResponse.getData().getCoin_total()+"枚");
            }

            @Override
            public void failure(RetrofitError error) {
                ExToast.getInstance().show(error.getMessage());
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_decrease:
                // The bound is checked before the change, so the label updates only when the
                // amount actually moves.
                if (coinNumber > -3) {
                    coinNumber--;
                    tv_label_number.setText(coinNumber + "枚");
                }

                break;
            case R.id.ib_add:
                if (coinNumber < 3) {
                    coinNumber++;
                    tv_label_number.setText(coinNumber + "枚");
                }
                break;
            case R.id.ib_save:
                save();
                break;
        }
    }

    /**
     * The sign chooses the action and the magnitude goes in content. For example, -2 sends action
     * 2 with content 2, and 3 sends action 1 with content 3. The watch is addressed by the
     * operating user's phone, while uid comes from the separate getmUser() accessor.
     */
    private void save() {
        String action ;
        if(coinNumber<0){
            action = "2";
        }else {
            action = "1";
        }
       int optNumber = Math.abs(coinNumber);
        WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        WatchCoinsRequest request = new WatchCoinsRequest();
        request.setAction(action);
        request.setContent(String.valueOf(optNumber));
        request.setEid(SunflowerApplication.getInstance().getOperatingUser().getPhone());
        request.setType("1");
        request.setUid(SunflowerApplication.getInstance().getmUser().getId());
        api.updateCoin(request, new Callback<CommonResponse<String>>() {
            @Override
            public void success(CommonResponse<String> stringCommonResponse, Response response) {

                ExToast.getInstance().show("操作成功");

                // Applies the signed amount to the parsed count, for example "5" with -2 becomes
                // "3". Skipped while initData has not filled coinsNow.
                if (coinsNow != null) {
                    coinsNow.setCoin_today(String.valueOf(Integer.valueOf(coinsNow.getCoin_today()) + coinNumber));
                    tv_today.setText(coinsNow.getCoin_today() + "枚");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ExToast.getInstance().show(error.getMessage());
            }
        });
    }
}
