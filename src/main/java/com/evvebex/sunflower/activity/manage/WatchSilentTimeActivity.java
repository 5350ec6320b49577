/*
 * Lists the watch's silent time buckets for the operating user and routes to
 * WatchSilentTimeAddActivity for adding or editing. Buckets are requested by the user's phone on
 * every resume, and the result is kept in values. values drives both the edit target for a tapped
 * row and the three-bucket limit on adding. back(View) returns the locally stored supervisions for
 * the user's id as the activity result. A nested handler removes a deleted supervision from the
 * adapter, the user object and local storage.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.TimeBucketWatchSilentAdapter;
import com.evvebex.sunflower.adapter.WatchSilentTimeAdapter;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.WatchSilentTimesResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.Logger;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 手表静默时段列表
 */
public class WatchSilentTimeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listSupervision;

    private List<Supervision> mCurrentSupervisions;

    /**
     * The operating user's id, read once in onCreate and used only to load local supervisions in
     * back.
     */
    private String id;

    private TimeBucketWatchSilentAdapter mSupervisionAdapter;
    /**
     * The supervision the delete handler removes once the server reports success.
     */
    private Supervision tobeDeleteSupervision;
    /**
     * Buckets from the last successful load; null when the server returned none.
     */
    private List<WatchSilentTimesResponse.Bucket> values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_silent_bucket);
        id = SunflowerApplication.getInstance().getOperatingUser().getId();
        initTitle();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        WatchRemoteManagerApi watchProfileApi =ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);

        User mUser = SunflowerApplication.getInstance().getOperatingUser();
        // The request is keyed by the user's phone number, not by id.
        watchProfileApi.getSilentBuckets(mUser.getPhone(), new retrofit.Callback<CommonResponse<WatchSilentTimesResponse>>() {
            @Override
            public void success(CommonResponse<WatchSilentTimesResponse> response, Response response2) {
                // A missing or empty list clears values and the previously set adapter.
                if (response.getData() != null && response.getData().getValues() != null && response.getData().getValues().size() > 0) {
                    values = response.getData().getValues();
                    WatchSilentTimeAdapter adapter = new WatchSilentTimeAdapter(WatchSilentTimeActivity.this, response.getData().getValues());
                    listSupervision.setAdapter(adapter);
                    // Shown explicitly in case the layout starts the list hidden.
                    listSupervision.setVisibility(View.VISIBLE);
                } else {
                    values = null;
                    listSupervision.setAdapter(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed load only logs, so the list keeps the adapter and values from the
                // previous load.
                Logger.info(error.toString());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addCustomTimesegment:
                // A null values counts as no buckets. For example, with 2 buckets the add screen
                // opens; with 3 only the toast appears.
                if (values!=null && values.size()>=3){
                    Toast.makeText(this,"时段最多支持3个",Toast.LENGTH_SHORT).show();
                }else{
                    startActivity(new Intent(this, WatchSilentTimeAddActivity.class).putExtra("operation", "add"));
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, unlike back(View).
        finish();
    }

    public void back(View view) {
        // Reloads supervisions from local storage and stores them on the operating user. It
        // returns them under "supervision" with RESULT_OK, cast to Serializable for the intent
        // extra.
        List<Supervision> superVisionList = SupervisionOpt.getInstance().getLocalSupervisions(id);
        SunflowerApplication.getInstance().getOperatingUser().setmUserSupervision(superVisionList);
        Intent intent = new Intent();
        intent.putExtra("supervision", (Serializable) superVisionList);
        setResult(RESULT_OK, intent);
        mCurrentSupervisions = null;
        tobeDeleteSupervision = null;
        finish();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        TextView save = (TextView) findViewById(R.id.other);
        title.setText(getString(R.string.silent_time));
        save.setText(getString(R.string.save));
        save.setVisibility(View.GONE);
    }

    private void initView() {
        listSupervision = (ListView) findViewById(R.id.listSupervision);
        listSupervision.setOnItemClickListener(this);
        findViewById(R.id.addCustomTimesegment).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes values directly, so it relies on values matching the adapter
        // set in the same load.
        startActivity(new Intent(this, WatchSilentTimeAddActivity.class).putExtra("operation", "edit").putExtra("supervision", values.get(position)));
    }

    /**
     * On a "success" result, drops tobeDeleteSupervision from the adapter's data, the operating
     * user's list and local storage by id. Any other result only closes the dialog.
     */
    class deleteSupervisionsCallback extends NetworkHandler<ResultResponse> {

        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
            dismissDialog();
            CommonUtils.networkCommonOnfailure(mContext, error);
        }

        @Override
        public void success(ResultResponse model, Response response) {
            super.success(model, response);
            dismissDialog();
            // The constant is placed first so a null result compares as false instead of throwing.
            if ("success".equals(model.getResult())) {
                showNetworkErrorDialog(getString(R.string.delete_success), null);
                mSupervisionAdapter.getmDataList().remove(tobeDeleteSupervision);
                mSupervisionAdapter.notifyDataSetChanged();
                List<Supervision> list = SunflowerApplication.getInstance().getOperatingUser().getmUserSupervision();
                list.remove(tobeDeleteSupervision);
                SunflowerApplication.getInstance().getOperatingUser().setmUserSupervision(list);
                SupervisionOpt.getInstance().deleteSupervision(tobeDeleteSupervision.getId());
            }
        }
    }
}
