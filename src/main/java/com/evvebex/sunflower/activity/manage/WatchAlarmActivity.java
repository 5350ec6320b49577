/*
 * Shows the watch's alarm list for the operating user. Each time the screen resumes it asks the
 * remote API for that user's clocks by phone number, keeps the list in a field and binds it to the
 * list view. Tapping a row opens WatchAlarmAddActivity in edit mode with that clock. The add
 * button opens it in add mode unless three or more clocks are held. The title's settings button is
 * shown only for watch versions W1A and W1B. The back handler returns the user's locally stored
 * supervisions as the result.
 */
package com.evvebex.sunflower.activity.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.WatchClocksAdapter;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.WatchClocksResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.Logger;

import java.io.Serializable;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 手表闹钟列表
 * 
 */
public class WatchAlarmActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled by getClocks on a successful, non-empty response, which also makes it visible.
     */
    private ListView listSupervision;
    /**
     * Operating user's id, read in onCreate and used by back() to load local supervisions;
     * onItemClick's parameter of the same name hides it there.
     */
    private String id;
	/**
	 * Last non-empty list from the server, null until one arrives; onClick counts it for the limit
	 * of three and onItemClick indexes it by row position.
	 */
	private List<WatchClocksResponse.Clock> clocks;

    /**
     * Compared case-insensitively in initTitle; a missing extra gives null, which matches neither
     * version.
     */
    private String watchVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_clock);
        id = SunflowerApplication.getInstance().getOperatingUser().getId();
        watchVersion = getIntent().getExtras().getString(Constant.KEYS.KEY_IS_OLD_VERSION.name());
        // Must run after watchVersion is read, since initTitle decides the settings button's
        // visibility from it.
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after the add/edit screen
        // finishes.
        getClocks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other:
                startActivity(new Intent(this, WatchClockVolumeSettingsActivity.class));
                break;
            case R.id.addCustomTimesegment:
                // With clocks still null (nothing loaded yet), adding is allowed; with 3 clocks
                // held, the toast is shown instead.
                if (clocks!=null && clocks.size() >=3){
                    Toast.makeText(this,"闹钟最多支持3个",Toast.LENGTH_SHORT).show();
                }else{
                    // The add screen reads "operation" to choose between adding and editing.
                    startActivity(new Intent(this, WatchAlarmAddActivity.class)
                            .putExtra("start", "SupervisionActivity")
                            .putExtra("operation", "add"));
                }

                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller gets the default RESULT_CANCELED and no data,
        // unlike back().
        finish();
    }

    /**
     * Reloads the supervisions saved locally for id, stores them on the operating user and returns
     * them under "supervision" with RESULT_OK.
     */
    public void back(View view) {
        List<Supervision> superVisionList = SupervisionOpt.getInstance().getLocalSupervisions(id);

        SunflowerApplication.getInstance().getOperatingUser().setmUserSupervision(superVisionList);

        Intent intent = new Intent();
        intent.putExtra("supervision", (Serializable) superVisionList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        TextView save = (TextView) findViewById(R.id.other);
        title.setText(getString(R.string.remote_clock));
        save.setText(getString(R.string.settings));
        if( "W1B".equalsIgnoreCase(watchVersion)||"W1A".equalsIgnoreCase(watchVersion)){
            save.setVisibility(View.VISIBLE);
        }else{
            save.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden.
        save.setOnClickListener(this);
    }

    private void initView() {
        listSupervision = (ListView) findViewById(R.id.listSupervision);
        listSupervision.setOnItemClickListener(this);
        findViewById(R.id.addCustomTimesegment).setOnClickListener(this);
    }

    private void getClocks(){
        WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        User mUser = SunflowerApplication.getInstance().getOperatingUser();
        // Clocks are requested by the user's phone number; the callback runs after the request
        // completes.
        api.getWatchClocks(mUser.getPhone(), new Callback<CommonResponse<WatchClocksResponse>>() {
            @Override
            public void success(CommonResponse<WatchClocksResponse> result, Response response) {
                // A null or empty result leaves the previous clocks and adapter in place.
                if (result.getData()!=null&&result.getData().getValues()!=null&&result.getData()
                        .getValues().size() >0){
                    clocks = result.getData().getValues();
                    WatchClocksAdapter adapter = new WatchClocksAdapter(
                            WatchAlarmActivity.this, result.getData().getValues
                            ());
                    listSupervision.setAdapter(adapter);
                    listSupervision.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are only logged; the list keeps what it showed before.
                Logger.info(error.toString());
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is built from the same list as clocks, so the row position indexes the
        // matching clock, sent under "supervision".
        startActivity(new Intent(this, WatchAlarmAddActivity.class)
                .putExtra("operation", "edit")
                .putExtra("supervision",clocks.get(position)));
    }
}
