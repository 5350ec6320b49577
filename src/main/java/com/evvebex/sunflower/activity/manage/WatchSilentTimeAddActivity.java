/*
 * Form for creating or editing one silent time bucket on the watch. The "operation" extra picks
 * the mode. In edit mode, the Bucket passed under "supervision" pre-fills both time pickers and
 * the seven day boxes. Saving reads the pickers, refuses an end time that is not after the start
 * time and refuses an empty repeat pattern. It then sends a Bucket with ison set to 1 and eid set
 * to the operating user's phone. Add mode calls addSilentBucket; any other mode calls
 * editSilentBucket with the original bucket's id. Either call finishes on success and shows a
 * toast on failure.
 */
package com.evvebex.sunflower.activity.manage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.WatchSilentTimesResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.DateUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchSilentTimeAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText supervisionTitle;
    private TimePicker mTimePickerBegine;    //开始时间
    private TimePicker mTimePickerEnd;        //结束时间

    /**
     * Filled by getStartEndTime just before the comparison in onClick; both start at 0.
     */
    private int startTime = 0;
    private int endTime = 0;
    private String type;
    private final String TYPE_EDIT = "edit";
    private final String TYPE_ADD = "add";
    /**
     * Set only in edit mode; its id is reused when saving an edit.
     */
    private WatchSilentTimesResponse.Bucket bucket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_time_silent_bucket);
        initView();
        type = getIntent().getStringExtra("operation");
        // Times must be set after initView, because setTimes writes into the pickers found there.
        if (TYPE_EDIT.equals(type)) {
            bucket = (WatchSilentTimesResponse.Bucket) getIntent().getSerializableExtra("supervision");
            setTimes();
            setOnOff();
        }
    }

    /*
     * 让输入框获取焦点
     */
    @Override
    public void onResume() {
        super.onResume();
        supervisionTitle.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A new API proxy is built on every click. Clicks on time_setting also arrive here and
        // match no case.
        WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        switch (v.getId()) {
            case R.id.other:
                getStartEndTime();
                // The end must be strictly greater than the start, so equal times such as 08:00 to
                // 08:00 are refused.
                if (endTime <= startTime) {
                    Toast.makeText(mContext, "结束时间要大于开始时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                WatchSilentTimesResponse responce = new WatchSilentTimesResponse();
                // Bucket is an inner class, so it needs an enclosing WatchSilentTimesResponse
                // instance to be created.
                WatchSilentTimesResponse.Bucket clock = responce.new Bucket();
                clock.setStart(startTime);
                clock.setEnd(endTime);
                String clocks = getOnOff();
                // All seven days unchecked gives "0000000", which is refused.
                if ("0000000".equals(clocks)) {
                    Toast.makeText(this, "请至少设置一个重复日", Toast.LENGTH_SHORT).show();
                    break;
                }
                clock.setRepeat(clocks);
                // Saving always marks the bucket as on, whatever its previous state.
                clock.setIson(1);
                User mUser = SunflowerApplication.getInstance().getOperatingUser();
                clock.setEid(mUser.getPhone());
                if (TYPE_ADD.equals(type)) {
                    api.addSilentBucket(clock, new retrofit.Callback<CommonResponse<WatchSilentTimesResponse>>() {
                        @Override
                        public void success(CommonResponse<WatchSilentTimesResponse> response, Response response2) {
                            // Returning lets the list screen's onResume fetch the updated buckets.
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(mContext, "网络出错啦，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Editing sends the original bucket's id so the server updates it rather than
                    // adding one.
                    clock.setId(bucket.getId());
                    api.editSilentBucket(clock, new retrofit.Callback<CommonResponse<WatchSilentTimesResponse>>() {
                        @Override
                        public void success(CommonResponse<WatchSilentTimesResponse> response, Response response2) {
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(mContext, "网络出错啦，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void setTimes() {
        // Stored values are minutes since midnight; for example, 510 becomes hour 8 and minute 30.
        mTimePickerBegine.setCurrentHour(bucket.getStart() / 60);
        mTimePickerBegine.setCurrentMinute(bucket.getStart() % 60);
        mTimePickerEnd.setCurrentHour(bucket.getEnd() / 60);
        mTimePickerEnd.setCurrentMinute(bucket.getEnd() % 60);
    }

    private void getStartEndTime() {
        int hour = mTimePickerBegine.getCurrentHour();
        int min = mTimePickerBegine.getCurrentMinute();
        startTime = DateUtils.formatMinToInt(hour, min);

        hour = mTimePickerEnd.getCurrentHour();
        min = mTimePickerEnd.getCurrentMinute();
        endTime = DateUtils.formatMinToInt(hour, min);
    }

    private void setOnOff() {
        CheckBox cbSunday = (CheckBox) findViewById(R.id.cb_onoff_7);
        CheckBox cbMonday = (CheckBox) findViewById(R.id.cb_onoff_1);
        CheckBox cbTuesday = (CheckBox) findViewById(R.id.cb_onoff_2);
        CheckBox cbWednesday = (CheckBox) findViewById(R.id.cb_onoff_3);
        CheckBox cbThursday = (CheckBox) findViewById(R.id.cb_onoff_4);
        CheckBox cbFriday = (CheckBox) findViewById(R.id.cb_onoff_5);
        CheckBox cbSaturday = (CheckBox) findViewById(R.id.cb_onoff_6);
        // Box order matches the string built by getOnOff: Sunday first, then Monday through
        // Saturday.
        CheckBox[] boxes = {cbSunday, cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday};
        String onOffState = bucket.getRepeat();
        // Each character sets one box, and any character other than '1' leaves the box unchecked.
        for (int i = 0; i < onOffState.length(); i++) {
            char onOff = onOffState.charAt(i);
            boxes[i].setChecked(onOff == '1' ? true : false);
        }
    }

    /**
     * Builds one character per day in Sunday-first order. For example, Monday through Friday
     * checked gives "0111110".
     */
    private String getOnOff() {
        StringBuilder sb = new StringBuilder();
        CheckBox cbSunday = (CheckBox) findViewById(R.id.cb_onoff_7);
        CheckBox cbMonday = (CheckBox) findViewById(R.id.cb_onoff_1);
        CheckBox cbTuesday = (CheckBox) findViewById(R.id.cb_onoff_2);
        CheckBox cbWednesday = (CheckBox) findViewById(R.id.cb_onoff_3);
        CheckBox cbThursday = (CheckBox) findViewById(R.id.cb_onoff_4);
        CheckBox cbFriday = (CheckBox) findViewById(R.id.cb_onoff_5);
        CheckBox cbSaturday = (CheckBox) findViewById(R.id.cb_onoff_6);
        sb.append(cbSunday.isChecked() ? "1" : "0");
        sb.append(cbMonday.isChecked() ? "1" : "0");
        sb.append(cbTuesday.isChecked() ? "1" : "0");
        sb.append(cbWednesday.isChecked() ? "1" : "0");
        sb.append(cbThursday.isChecked() ? "1" : "0");
        sb.append(cbFriday.isChecked() ? "1" : "0");
        sb.append(cbSaturday.isChecked() ? "1" : "0");
        return sb.toString();
    }

    private void initView() {
        View view = findViewById(R.id.title);
        // The title uses the same extra as onCreate, so it always matches the save mode.
        if ("edit".equals(getIntent().getStringExtra("operation"))) {
            ((TextView) view).setText(getString(R.string.edit_timebucket));
        } else {
            ((TextView) view).setText(getString(R.string.add_timebucket));
        }
        view = findViewById(R.id.other);
        view.setVisibility(View.VISIBLE);
        // The title bar's "other" view acts as the save button and is routed to onClick.
        view.setOnClickListener(this);
        ((TextView) view).setText(getString(R.string.save));
        view = findViewById(R.id.back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.time_setting).setOnClickListener(this);
        mTimePickerBegine = (TimePicker) findViewById(R.id.time_begin);
        mTimePickerBegine.setIs24HourView(true);
        mTimePickerEnd = (TimePicker) findViewById(R.id.time_end);
        mTimePickerEnd.setIs24HourView(true);
        supervisionTitle = (EditText) findViewById(R.id.supervisionTitle);

        // Every watcher callback is empty, so typing in the title field has no effect.
        supervisionTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
