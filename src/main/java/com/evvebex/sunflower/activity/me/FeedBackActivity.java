/*
 * Collects free-text feedback with a live character counter capped at 200 and submits it from the
 * header's action button. The activity is its own TextWatcher: beforeTextChanged keeps the
 * pre-edit text, and afterTextChanged refreshes the counter and trims anything past the cap.
 * Submitting shows a wait dialog and sends the content through the other service. The nested
 * callback closes the dialog, then either shows the error or clears the field and shows a success
 * notice.
 */
package com.evvebex.sunflower.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.model.request.FeedBack;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 意见反馈界面
 * 
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener,
		TextWatcher {

	/**
	 * Cap used both for the counter text and for trimming, so the counter reads like 37/200.
	 */
	private final int MAX_NUM = 200;
	private EditText editText;
	/**
	 * Text as seen just before the latest edit; afterTextChanged compares its length with the cap.
	 */
	private CharSequence textcount;
	private int selectionStart;
	private int selectionEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting_feed_back);
		initView();
		setEditText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.other:
			FeedBack feedback = new FeedBack();
			String content = editText.getText().toString();
			
			// Empty content is rejected with an inline error and focus on the field, and no
			// request is sent.
			if(content.length() <= 0){
				editText.setError(getString(R.string.feedback_content_content_null_error));
				editText.requestFocus();
				return;
			}
			
			feedback.setContent(content);
			// The wait dialog is shown before the request so that both callback paths can dismiss
			// it.
			showBlankWaitDialog();
			ClientHttpService.getOtherService().sendFeedBack(feedback,
					new FeedBackCallBack());
			break;

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		textcount = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Updates the counter and trims overflow. The characters over the limit just before the cursor
	 * are removed, for example 201 characters with the cursor at 201 deletes range [200, 201) and
	 * leaves 200. setText then runs this watcher again.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		TextView num_hint = (TextView) findViewById(R.id.text_num_hint);
		num_hint.setText(s.length() + "/" + MAX_NUM);
		selectionStart = editText.getSelectionStart();
		selectionEnd = editText.getSelectionEnd();
		if (textcount.length() > MAX_NUM) {
			int excess = textcount.length() - MAX_NUM;
			int start = Math.max(0, selectionStart - excess);
			s.delete(start, start + excess);
			editText.setText(s);
			editText.setSelection(start);
		}
	}

	class FeedBackCallBack extends NetworkHandler<ResultResponse> {
		public void failure(RetrofitError error) {
			super.failure(error);
			dismissDialog();
			showCallbackErrDialog(error);
		}

		@Override
		public void success(ResultResponse arg0, Response arg1) {
			super.success(arg0, arg1);
			dismissDialog();
			// Clearing the field passes through the watcher again, which resets the counter to
			// 0/200.
			editText.setText("");
			showNetworkErrorDialog(getString(R.string.me_feed_back_submit_success), null);
		}
	}

	/**
	 * Must run after setContentView, because it looks up the field, focuses it, asks the input
	 * method to show the keyboard and registers this activity as the watcher.
	 */
	private void setEditText() {
		editText = (EditText) findViewById(R.id.feed_back_content);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		InputMethodManager inputManager = (InputMethodManager) editText
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
		editText.addTextChangedListener(this);
	}

	private void initView() {
		TextView actionBarTitle = (TextView) findViewById(R.id.title);
		View actionBack = findViewById(R.id.back);
		TextView actionBarOther = (TextView) findViewById(R.id.other);
		actionBarTitle.setText(getString(R.string.me_feed_back));
		actionBack.setOnClickListener(this);
		actionBarOther.setText(getString(R.string.me_feed_back_submit));
		actionBarOther.setVisibility(View.VISIBLE);
		actionBarOther.setOnClickListener(this);
	}
}
