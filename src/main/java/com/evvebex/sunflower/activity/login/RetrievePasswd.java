/*
 * Resets a password by phone number. The phone number comes prefilled from the launching intent,
 * an SMS code is requested through getSmsCode, and the new password is submitted by nextStep.
 * getSmsCode checks the number, asks the login service to send a code, and on success passes the
 * pressed button to SmsCodeTimerTask for a countdown. nextStep checks all three inputs in order
 * and stores them in fields. Only then does it call confirmInfo, which sends them as a
 * RetrievePasswdM and closes the screen on success. isHide records whether the password is masked;
 * both passwdStateChange and the passwd_ctr click case flip it.
 */
package com.evvebex.sunflower.activity.login;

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

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.model.request.RetrievePasswdM;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SmsCode;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetrievePasswd extends BaseActivity implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText smsCodeEditText;
    private EditText passwordEditText;

    private ImageView passwordCtr;
    private TextView title;
    private View back;

    private String phone;
    private String smsCode;
    private String password;
    /**
     * True while the password field is masked. The toggle handlers read it to pick the next input
     * type and icon, then flip it.
     */
    private boolean isHide = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_passwd);
        // This local variable shadows the phone field. The launching intent must supply a non-null
        // "phone" extra, because its length is read below.
        String phone = getIntent().getStringExtra("phone");

        phoneEditText = (EditText) findViewById(R.id.edit_phone_number);
        phoneEditText.setText(phone);
        // Puts the cursor after the prefilled number.
        phoneEditText.setSelection(phone.length());

        smsCodeEditText = (EditText) findViewById(R.id.edit_smsCode);
        passwordEditText = (EditText) findViewById(R.id.edit_password);
        passwordCtr = (ImageView) findViewById(R.id.passwd_ctr);

        TextView completeStep = (TextView) findViewById(R.id.next_step);
        // The shared layout's next-step button is relabelled as the final action, and the password
        // label and hint are switched to new-password wording.
        completeStep.setText(R.string.complete);

        TextView passwd_title = (TextView) findViewById(R.id.passwd_title);
        passwd_title.setText(R.string.new_password);

        passwordEditText.setHint(R.string.new_password_hint);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.retrieve_passwd);
    }

    /**
     * Bound as a click handler whose view must be a Button, since both the cast and the countdown
     * use it.
     */
    public void getSmsCode(View view) {

        final Button button = ((Button) view);
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.modify_phone_null_error));
            phoneEditText.requestFocus();
        } else if (phone.length() < 11 || !phone.startsWith("1")) {
            phoneEditText.setError(getString(R.string.modify_phone_not_correct));
            phoneEditText.requestFocus();
        } else {
            // The wait dialog stays up until one of the two callbacks dismisses it.
            showBlankWaitDialog();
            ClientHttpService.getUserLoginService().getSmsCode(phone, new Callback<SmsCode>() {
                @Override
                public void success(SmsCode result, Response response) {
                    dismissDialog();

                    // run() is called directly on the calling thread. It only creates and
                    // schedules its own Timer, so the countdown starts at once and the button
                    // stays disabled until it ends.
                    SmsCodeTimerTask smsTimerTask = new SmsCodeTimerTask(RetrievePasswd.this, button);
                    smsTimerTask.run();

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
     * Moves focus onto the tapped view, which is made focusable first so that requestFocus can
     * succeed, then hides the keyboard. phoneEditText's token works here because all these views
     * share one window.
     */
    public void loseFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
    }

    /**
     * Each tap switches between visible and masked numeric input and swaps the icon to match the
     * action the next tap will take.
     */
    public void passwdStateChange(View view) {
        if (isHide) {
            isHide = false;
            passwordCtr.setBackgroundResource(R.drawable.hide_password);
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            isHide = true;
            passwordCtr.setBackgroundResource(R.drawable.show_password);
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }

    public void nextStep(View view) {

        // confirmInfo reads these fields, so they must be assigned here before it is called.
        phone = phoneEditText.getText().toString().trim();
        smsCode = smsCodeEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        // Checks run in field order and stop at the first failure, putting the error and the focus
        // on that field.
        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.modify_phone_null_error));
            phoneEditText.requestFocus();
        } else if (TextUtils.isEmpty(smsCode)) {
            smsCodeEditText.setError(getString(R.string.modify_sms_null_error));
            smsCodeEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.modify_passwd_null_error));
            passwordEditText.requestFocus();
        } else if (password.length() < 6) {
            passwordEditText.setError(getString(R.string.modify_passwd_not_less));
            passwordEditText.requestFocus();
        } else {
            confirmInfo();
        }
    }

    /**
     * Precondition: nextStep has already filled phone, smsCode and password.
     */
    private void confirmInfo() {

        showBlankWaitDialog();
        RetrievePasswdM user = new RetrievePasswdM();
        user.setPhone(phone);
        user.setSmscode(smsCode);
        user.setPassword(password);

        ClientHttpService.getUserLoginService().updatePasswd(user, new NetworkCallback<ResultResponse>() {
            // No tag is kept and the callback always reports itself as not cancelled.
            @Override
            public String setTag(String tag) {
                return null;
            }

            @Override
            public String getTag() {
                return null;
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void cancel() {
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                showCallbackErrDialog(error);

            }

            // On success the screen simply closes; nothing is passed back to the caller.
            @Override
            public void success(ResultResponse result, Response response) {
                dismissDialog();
                finish();
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * Dispatches by view id: back closes the screen, and passwd_ctr runs the same masking toggle
     * as passwdStateChange on the shared isHide flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.passwd_ctr:
                if (isHide) {
                    isHide = false;
                    passwordCtr.setBackgroundResource(R.drawable.hide_password);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    isHide = true;
                    passwordCtr.setBackgroundResource(R.drawable.show_password);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            default:
                break;
        }

    }
}
