/*
 * First registration step: it checks the phone number, asks the server for an SMS code, and lets
 * the user toggle the password between hidden and shown. nextStep validates all three fields and
 * forwards them as intent extras to Register2Activity, which sends them with the profile data when
 * the account is created.
 */
package com.evvebex.sunflower.activity.login;

import android.content.Context;
import android.content.Intent;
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
import com.evvebex.sunflower.activity.OriginalActivity;
import com.evvebex.sunflower.model.response.SmsCode;
import com.evvebex.sunflower.retrofit.ClientHttpService;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends OriginalActivity implements View.OnClickListener{
	
	private EditText phoneEditText;
	private EditText smsCodeEditText;
	private EditText passwordEditText;
	private ImageView passwordCtr;
	/**
	 * True while the password is masked; passwdStateChange and the passwd_ctr branch of onClick
	 * both flip it and swap the icon to match.
	 */
	private boolean isHide=true;
	private View back;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_passwd);
		phoneEditText=(EditText)findViewById(R.id.edit_phone_number);
		smsCodeEditText=(EditText)findViewById(R.id.edit_smsCode);
		passwordEditText=(EditText)findViewById(R.id.edit_password);
		passwordCtr=(ImageView)findViewById(R.id.passwd_ctr);
	    back=findViewById(R.id.back);
		back.setOnClickListener(this);
		title=(TextView)findViewById(R.id.title);
		title.setText(R.string.register);
	}
	
	public void getSmsCode(View view){
		final Button smsCode=(Button)view;
		String phone=phoneEditText.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			phoneEditText.setError("手机号不能为空");
			phoneEditText.requestFocus();
		}else if(phone.length()<11 || !phone.startsWith("1")){
			phoneEditText.setError("请输入正确的手机号");
			phoneEditText.requestFocus();
		}else{
			showBlankWaitDialog();
			
			ClientHttpService.getUserLoginService().getSmsCode(phone,new retrofit.Callback<SmsCode>() {
				
				@Override
				public void success(SmsCode smsCodeResponse, Response response) {
					dismissDialog();
					// Only after the server accepts the request is the tapped button handed to
					// SmsCodeTimerTask.
					new SmsCodeTimerTask(RegisterActivity.this, smsCode).run();
				}
				
				@Override
				public void failure(RetrofitError error) {
					dismissDialog();
					showCallbackErrDialog(error);
				}
			});
			
		}
		
	}
	
	
	public void loseFocus(View view){
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Focus moves to the tapped view, and the keyboard is hidden through the window token of
		// the phone field, which shares the window with the other inputs.
		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(),0); 
	}
	


	public void passwdStateChange(View view){
		if(isHide){
			isHide=false;
			passwordCtr.setBackgroundResource(R.drawable.hide_password);
			// Keeps the number class and switches to the visible-password variation so the digits
			// show.
			passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			isHide=true;
			passwordCtr.setBackgroundResource(R.drawable.show_password);
			passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		
	}
	
	
	
	/**
	 * Fields are checked in order: phone, code, password presence, then password length. The first
	 * failure sets an error and focus, for example a trimmed password "12345" is rejected as
	 * shorter than 6.
	 */
	public void nextStep(View view){
		String phone=phoneEditText.getText().toString().trim();
		String smsCode=smsCodeEditText.getText().toString().trim();
		String password=passwordEditText.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			phoneEditText.setError("手机号不能为空");
			phoneEditText.requestFocus();
		}else if(TextUtils.isEmpty(smsCode)){
			smsCodeEditText.setError("验证码不能为空");
			smsCodeEditText.requestFocus();
		}else if(TextUtils.isEmpty(password)){
			passwordEditText.setError("密码不能为空");
			passwordEditText.requestFocus();
		}else if(password.length()<6){
			passwordEditText.setError("密码不能少于6位数");
			passwordEditText.requestFocus();
		}else{
			// The extra keys must match the ones Register2Activity reads; finishing here means
			// Back from the next step leaves registration instead of returning to this form.
			startActivity(new Intent(this,Register2Activity.class)
					.putExtra("phone", phone)
					.putExtra("smsCode", smsCode)
					.putExtra("password", password));
			finish();
		}
	}

	public void back(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Performs the same visibility toggle as passwdStateChange when the icon's click reaches
		// this listener.
		case R.id.passwd_ctr:
			if(isHide){
				isHide=false;
				passwordCtr.setBackgroundResource(R.drawable.hide_password);
				passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else{
				isHide=true;
				passwordCtr.setBackgroundResource(R.drawable.show_password);
				passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;

		default:
			break;
		}	
	}
}
