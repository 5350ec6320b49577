/*
 * Lets a signed-in user change their password using three fields: old, new and repeat. On submit
 * the fields are checked in order for emptiness, minimum length and a new/repeat match, and only
 * then sent to the me-service while a wait dialog shows. The nested callback closes that dialog on
 * either outcome, and on success it toasts and leaves through back(), which hides the keyboard
 * before finishing. The isHide flag is shared by passwdStateChange and onClick and tracks whether
 * the repeat field currently masks its text.
 */
package com.evvebex.sunflower.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.model.request.ModifyPassword;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.ExToast;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ModifyPasswordActivity";

    private EditText editOldPassword;
    private EditText editNewPassword;
    private EditText editPassword;
    private ImageView passwordCtr;
    /**
     * True while the repeat field masks its input; both toggle paths read and flip it, so each
     * click moves it to the other state.
     */
    private boolean isHide = true;

    private View back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        initComponent();
        initTitle();
    }

    private void initComponent() {
        editOldPassword = (EditText) findViewById(R.id.editOldPassword);
        editNewPassword = (EditText) findViewById(R.id.editNewPassword);
        editPassword = (EditText) findViewById(R.id.editPassword);
        passwordCtr = (ImageView) findViewById(R.id.passwd_ctr);
    }

    private void initTitle() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.edit_password);
        TextView other = (TextView) findViewById(R.id.other);
        // The title bar's right-hand action is hidden here; onClick has no case for its id, so a
        // click on it passes through the switch with no effect.
        other.setVisibility(View.INVISIBLE);
        other.setText(getResources().getString(R.string.save));
        other.setOnClickListener(this);
    }

    /**
     * Makes the given view focusable so requestFocus can move focus onto it and away from the
     * inputs, then hides the soft keyboard using the repeat field's window token, which all fields
     * of this screen share. The view argument is the one that takes the focus.
     */
    public void loseFocus(View view) {
        // 让输入框失去焦点
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Toggles only the repeat field between visible and masked numeric input and swaps the eye
     * icon to match; the old and new fields are left unchanged.
     */
    public void passwdStateChange(View view) {
        if (isHide) {
            isHide = false;
            passwordCtr.setBackgroundResource(R.drawable.show_password);
            editPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            isHide = true;
            passwordCtr.setBackgroundResource(R.drawable.hide_password);
            editPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }

    /**
     * Checks stop at the first failure: an empty old, new or repeat field (in that order) gets an
     * inline error and focus; then any of the three shorter than 6 characters (e.g. a 5-character
     * old password) shows a dialog; then a mismatch between new and repeat is reported.
     */
    public void modifyPasswordComplete(View view) {
        String oldPassword = editOldPassword.getText().toString();
        String newPassword = editNewPassword.getText().toString();
        String repeatPassword = editPassword.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            editOldPassword.setError(getString(R.string.modify_passwd_null_error));
            editOldPassword.requestFocus();
        } else if (TextUtils.isEmpty(newPassword)) {
            editNewPassword.setError(getString(R.string.modify_passwd_null_error));
            editNewPassword.requestFocus();
        } else if (TextUtils.isEmpty(repeatPassword)) {
            editPassword.setError(getString(R.string.modify_passwd_null_error));
            editPassword.requestFocus();
        } else if (oldPassword.length() < 6 || newPassword.length() < 6 ||
                repeatPassword.length() < 6) {
            showNetworkErrorDialog(getString(R.string.modify_passwd_not_less), null);
        } else if (!editNewPassword.getText().toString().equals(editPassword.getText().toString())) {
            // A mismatch is reported twice, as a toast and as a dialog.
            ExToast.getInstance().show(getString(R.string.edit_password_not));
            showNetworkErrorDialog(getString(R.string.edit_password_not), null);
        } else {
            // The wait dialog opened here is closed by whichever UpdatePasswordCallback method
            // runs.
            showBlankWaitDialog();
            ModifyPassword modifyPassword = new ModifyPassword();
            // Both values are trimmed before sending, while the length and match checks above ran
            // on the untrimmed text.
            modifyPassword.setOld_password(editOldPassword.getText().toString().trim());
            // The repeat field is sent as the new password; by this point its text equals the new
            // field's.
            modifyPassword.setPassword(editPassword.getText().toString().trim());
            ClientHttpService.getMeService().updatePasswd(modifyPassword,
                    new UpdatePasswordCallback());
        }
    }

    /**
     * Used both by the title bar back button and by the success callback, so the keyboard is
     * hidden on either exit before the activity finishes.
     */
    public void back() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0); //强制隐藏键盘
        finish();
    }

    @Override
    public void onClick(View v) {
        // Handles the back button and the eye icon; the eye branch flips the same isHide flag as
        // passwdStateChange and switches the repeat field's input type, using its own choice of
        // drawables.
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.passwd_ctr:
                if (isHide) {
                    isHide = false;
                    passwordCtr.setBackgroundResource(R.drawable.hide_password);
                    editPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    isHide = true;
                    passwordCtr.setBackgroundResource(R.drawable.show_password);
                    editPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    /**
     * Each override lets the NetworkHandler base run first and then closes the wait dialog before
     * showing the outcome.
     */
    class UpdatePasswordCallback extends NetworkHandler<ResultResponse> {

        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
            dismissDialog();
            showCallbackErrDialog(error);
        }

        @Override
        public void success(ResultResponse result, Response response) {
            super.success(result, response);
            dismissDialog();
            // Success leaves the screen right after the toast, so the user returns to the previous
            // activity.
            ExToast.getInstance().show(getString(R.string.edit_password_success));
            back();
        }
    }
}
