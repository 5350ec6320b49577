/*
 * Creates or edits one watch alarm. The "operation" extra picks the mode. In edit mode the passed
 * clock fills the time picker from its minute count and the seven day boxes from its repeat
 * string. Saving builds a new clock from the picker and boxes: addClock sends it as new, editClock
 * sends it with the original id. Both refuse to send when no day is checked, close the screen on
 * success and show a toast on network failure.
 */
package com.evvebex.sunflower.activity.manage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.WatchClocksResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.DateUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 手表闹钟添加/编辑
 * 
 */
public class WatchAlarmAddActivity extends BaseActivity implements
        View.OnClickListener {

    
    /**
     * Alarm time picker, set to 24-hour view in initView.
     */
    private TimePicker mTimePickerBegine;
    /**
     * Hidden container that setTime reveals in edit mode.
     */
    private LinearLayout mTimePickerZone;

    /**
     * Title field, focused on resume; its text is not part of the clock that is sent.
     */
    private EditText supervisionTitle;
    /**
     * Written by getStartEndTime and read right after by addClock and editClock.
     */
    private int startTime = 0;
    private static final String TYPE_EDIT = "edit";
    private static final String TYPE_ADD = "add";
    private String type;
    /**
     * Clock passed in edit mode; stays null in add mode and supplies the initial values and the id
     * for editClock.
     */
    private WatchClocksResponse.Clock mClock;
    private String id;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_time_alarm);
        // initView reads the "operation" extra itself, so it can run before type is set.
        initView();
        type = getIntent().getStringExtra("operation");
        if (TYPE_EDIT.equals(type)) {
            mClock = (WatchClocksResponse.Clock)getIntent().getSerializableExtra("supervision");
            setTime();
            setOnOff();
        }
        id = SunflowerApplication.getInstance().getOperatingUser().getId();
    }

    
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
        switch (v.getId()) {
           case R.id.other:
                // Reads the extra again instead of using type; both hold the same value.
                if (TYPE_EDIT.equals(getIntent().getStringExtra("operation"))){
                    editClock();
                }else{
                    addClock();
                }
                
                break;
            
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void setTime() {
        
        mTimePickerZone.setVisibility(View.VISIBLE);
        // The clock time counts minutes from midnight: 450 gives hour 7 and minute 30.
        mTimePickerBegine.setCurrentHour(mClock.getTime()/60);
        mTimePickerBegine.setCurrentMinute(mClock.getTime()%60);
    }

    private void setOnOff() {
        CheckBox cbSunday = (CheckBox)findViewById(R.id.cb_onoff_7);
        CheckBox cbMonday = (CheckBox)findViewById(R.id.cb_onoff_1);
        CheckBox cbTuesday = (CheckBox)findViewById(R.id.cb_onoff_2);
        CheckBox cbWednesday = (CheckBox)findViewById(R.id.cb_onoff_3);
        CheckBox cbThursday = (CheckBox)findViewById(R.id.cb_onoff_4);
        CheckBox cbFriday = (CheckBox)findViewById(R.id.cb_onoff_5);
        CheckBox cbSaturday = (CheckBox)findViewById(R.id.cb_onoff_6);

        // Box order is cb_onoff_7, then cb_onoff_1 to cb_onoff_6, the same order getOnOff writes.
        CheckBox[] boxes = {cbSunday, cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday};
        String onOffState = mClock.getRepeat();
        // One repeat character per box in array order: '1' checks it, anything else unchecks it;
        // "0100010" checks only the second and sixth boxes.
        for (int i = 0; i < onOffState.length(); i++) {
            char onOff = onOffState.charAt(i);
            boxes[i].setChecked( onOff=='1'?true:false);
        }
    }

    private void getStartEndTime() {
        int hour = mTimePickerBegine.getCurrentHour();
        int min = mTimePickerBegine.getCurrentMinute();
        // The result is kept in startTime rather than returned, so the save methods call this
        // before reading the field.
        startTime = DateUtils.formatMinToInt(hour, min);
    }
    private String getOnOff() {
        // Builds a seven-character 0/1 string in setOnOff's box order; only cb_onoff_1 checked
        // gives "0100000".
        StringBuilder sb = new StringBuilder();
        CheckBox cbSunday = (CheckBox)findViewById(R.id.cb_onoff_7);
        CheckBox cbMonday = (CheckBox)findViewById(R.id.cb_onoff_1);
        CheckBox cbTuesday = (CheckBox)findViewById(R.id.cb_onoff_2);
        CheckBox cbWednesday = (CheckBox)findViewById(R.id.cb_onoff_3);
        CheckBox cbThursday = (CheckBox)findViewById(R.id.cb_onoff_4);
        CheckBox cbFriday = (CheckBox)findViewById(R.id.cb_onoff_5);
        CheckBox cbSaturday = (CheckBox)findViewById(R.id.cb_onoff_6);
        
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
        // type is not yet assigned when this runs, so the mode is taken straight from the intent.
        if (TYPE_EDIT.equals(getIntent().getStringExtra("operation"))) {
            ((TextView) view).setText(getString(R.string.edit_alarm));
        } else {
            ((TextView) view).setText(getString(R.string.add_alarm));
        }

        view = findViewById(R.id.other);
        view.setVisibility(View.VISIBLE);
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
        mTimePickerBegine = (TimePicker)findViewById(R.id.time_begin);
        // With the 24-hour view, getCurrentHour returns 0 to 23.
        mTimePickerBegine.setIs24HourView(true);
        mTimePickerZone = (LinearLayout)findViewById(R.id.time_zone);

        supervisionTitle = (EditText)findViewById(R.id.supervisionTitle);
        supervisionTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void addClock(){
        WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        User mUser = SunflowerApplication.getInstance().getOperatingUser();
        // Clock is an inner class, so an enclosing WatchClocksResponse is created just to
        // construct it.
        WatchClocksResponse osr = new WatchClocksResponse();
        WatchClocksResponse.Clock clock = osr.new Clock();
        // eid is the user's phone, the same key the list screen uses to fetch clocks.
        clock.setEid(mUser.getPhone());
        getStartEndTime();
        clock.setTime(startTime);
        // Saved alarms are always sent as switched on.
        clock.setIson(1);
        String on = getOnOff();
        // All seven zeros means no day is checked; a toast is shown and no request is sent.
        if("0000000".equals(on)){
            Toast.makeText(this,"请至少设置一个重复日",Toast.LENGTH_SHORT).show();
        }else {
            clock.setRepeat(on);
            api.addWatchClock(clock, new Callback<CommonResponse<WatchClocksResponse>>() {
                @Override
                public void success(CommonResponse<WatchClocksResponse> result,
                                    Response response) {
                    // Closes on any successful response without reading its content; the list
                    // screen reloads in its onResume.
                    finish();

                }

                @Override
                public void failure(RetrofitError error) {
                    // The screen stays open so the user can save again.
                    Toast.makeText(mContext, "网络出错啦，请重试！", Toast.LENGTH_SHORT)
                            .show();

                }
            });
        }
    }

    /**
     * Same steps as addClock, but the request carries mClock's id so that clock is updated; it
     * needs mClock, which only edit mode sets.
     */
    private void editClock(){
        WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
        User mUser = SunflowerApplication.getInstance().getOperatingUser();
        WatchClocksResponse osr = new WatchClocksResponse();
        WatchClocksResponse.Clock clock = osr.new Clock();
        clock.setEid(mUser.getPhone());
        getStartEndTime();
        clock.setTime(startTime);
        clock.setIson(1);
        String on = getOnOff();
        if("0000000".equals(on)){
            Toast.makeText(this,"请至少设置一个重复日",Toast.LENGTH_SHORT).show();
        }else {
            clock.setRepeat(on);
            // Only the id comes from the original clock; time and repeat come from the current
            // inputs.
            clock.setId(mClock.getId());
            api.editClock(clock, new Callback<CommonResponse<WatchClocksResponse>>() {
                @Override
                public void success(CommonResponse<WatchClocksResponse> result,
                                    Response response) {
                    finish();

                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mContext, "网络出错啦，请重试！", Toast.LENGTH_SHORT)
                            .show();

                }
            });
        }
    }

}
