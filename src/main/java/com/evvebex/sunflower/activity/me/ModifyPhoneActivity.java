/*
 * Lets the user move their account to a new phone number. getSmsCode validates the number, asks
 * the login service for a code, writes the returned code straight into the code field and hands
 * the pressed button to SmsCodeTimerTask. modifyPhoneComplete then checks that phone, code and
 * password are non-empty and posts all three, trimmed, to the me-service. On success the callback
 * stores the phone returned by the server in the application object and closes the screen through
 * backHandle, which hides the keyboard first. A wait dialog is opened before each request and
 * dismissed in every callback method shown.
 */
package com.evvebex.sunflower.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.login.SmsCodeTimerTask;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.ModifyPhone;
import com.evvebex.sunflower.model.response.SmsCode;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneEditText;
    private EditText smsCodeEditText;
    private EditText passwordEditText;
    private ImageView passwordCtr;
    /**
     * True while the password field masks its input; only passwdStateChange reads and flips it.
     */
    private boolean isHide = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);

        initComponent();
        initTitle();
    }

    private void initComponent(){
        phoneEditText = (EditText)findViewById(R.id.edit_phone_number);
        smsCodeEditText = (EditText)findViewById(R.id.edit_smsCode);
        passwordEditText = (EditText)findViewById(R.id.edit_password);
        passwordCtr = (ImageView)findViewById(R.id.passwd_ctr);
    }

    private void initTitle() {
        View back = findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        TextView other = (TextView) findViewById(R.id.other);

        back.setOnClickListener(this);

        title.setText(R.string.edit_phone);
        // The save action is hidden, and onClick's case for its id only breaks, so clicking it
        // does nothing.
        other.setVisibility(View.INVISIBLE);
        other.setText(getResources().getString(R.string.save));
        other.setOnClickListener(this);
    }

    public void getSmsCode(View view){
        // The cast lets the timer task be given the button itself; if this method is bound to a
        // view that is not a Button, the cast throws ClassCastException.
        final Button button = (Button)view;
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.modify_phone_null_error));
            phoneEditText.requestFocus();
        } else if (phone.length()<11 || !phone.startsWith("1")) {
            phoneEditText.setError(getString(R.string.modify_phone_not_correct));
            phoneEditText.requestFocus();
        } else {
            showBlankWaitDialog();
            // A plain Callback rather than NetworkHandler, so no base-class handling runs, and
            // each path closes the wait dialog itself.
            ClientHttpService.getUserLoginService().getSmsCode(phone, new Callback<SmsCode>() {
                @Override
                public void success(SmsCode smsCode, Response response) {
                    dismissDialog();
                    // The code returned by the server is written into the field directly, so
                    // modifyPhoneComplete can then be submitted without typing it.
                    smsCodeEditText.setText(smsCode.getmSmsCode());
                    // run() is invoked directly on the task object, here inside the success
                    // callback.
                    new SmsCodeTimerTask(ModifyPhoneActivity.this, button).run();

                }
                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    showCallbackErrDialog(error);
                }
            });
        }
    }

    /**
     * Moves focus onto the given view, made focusable first so requestFocus succeeds, and hides
     * the keyboard using the phone field's window token.
     */
    public void loseFocus(View view){
        // 让输入框失去焦点
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Switches the password field between visible and masked numeric input and swaps the eye icon
     * to match the new state.
     */
    public void passwdStateChange(View view){
        if(isHide){
            isHide = false;
            passwordCtr.setBackgroundResource(R.drawable.hide_password);
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            isHide = true;
            passwordCtr.setBackgroundResource(R.drawable.show_password);
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }

    /**
     * Checks only for emptiness after trimming, so whitespace-only input counts as empty. Phone,
     * code and password are checked in that order and the first empty one gets the error and
     * focus. The length and leading-"1" rule from getSmsCode is not applied here.
     */
    public void modifyPhoneComplete(View view){
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.modify_phone_null_error));
            phoneEditText.requestFocus();
        } else if (TextUtils.isEmpty(smsCodeEditText.getText().toString().trim())) {
            smsCodeEditText.setError(getString(R.string.modify_sms_null_error));
            smsCodeEditText.requestFocus();
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
            passwordEditText.setError(getString(R.string.modify_passwd_null_error));
            passwordEditText.requestFocus();
        } else {
            showBlankWaitDialog();

            ModifyPhone modifyPhone = new ModifyPhone();
            modifyPhone.setPhone(phoneEditText.getText().toString().trim());
            modifyPhone.setSmscode(smsCodeEditText.getText().toString().trim());
            modifyPhone.setPassword(passwordEditText.getText().toString().trim());

            // The wait dialog shown above is closed by UpdatePhoneCallback on either outcome.
            ClientHttpService.getMeService().updatePhone(modifyPhone, new UpdatePhoneCallback());
        }
    }

    /**
     * Hides the keyboard before finishing; both the back button and the success callback exit this
     * way.
     */
    public void backHandle(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0); //强制隐藏键盘
        finish();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                backHandle();
                break;
            case R.id.other:
                break;
        }
    }

    /**
     * Failure is handled by CommonUtils.networkCommonOnfailure rather than the activity's own
     * error dialog; both methods call the NetworkHandler base first.
     */
    class UpdatePhoneCallback extends NetworkHandler<UserResponse> {

        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
            dismissDialog();
            CommonUtils.networkCommonOnfailure(ModifyPhoneActivity.this, error);

        }

        @Override
        public void success(UserResponse userResponse, Response response) {
            super.success(userResponse, response);
            dismissDialog();
            User user = userResponse.getUser();
            // Stores the phone from the response user rather than the text typed, so the saved
            // value matches what the server returned.
            SunflowerApplication.getInstance().saveUserPhone(user.getPhone());
            Toast.makeText(ModifyPhoneActivity.this,R.string.edit_phone_success, Toast.LENGTH_SHORT).show();
            backHandle();
        }
    }
}
