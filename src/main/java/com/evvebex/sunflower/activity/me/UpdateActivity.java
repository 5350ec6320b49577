/*
 * Checks a server for a newer build of the app and lets the user download and install it through
 * Updater. onCreate sends the caller-supplied "version" extra to checkVersion with an
 * UpdateVersionCallback. That callback's listener either compares the returned version with the
 * running one or, on a network error, returns to SettingActivity. When a download starts, this
 * activity is passed to Updater as its UpdateCallback, so progress, failure and readiness come
 * back through onUpdatePercent, onUpdateFail and onUpdateReady. While isDownLoad is set, the Back
 * key asks for confirmation before leaving.
 */
package com.evvebex.sunflower.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.model.response.UpdateVersionResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.CommonUtils;

import java.math.BigInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateActivity extends BaseActivity implements Updater.UpdateCallback {

	private TextView mTvInfo;
	/**
	 * Set by doUpdate and cleared only by the exit dialog; while true, onKeyDown intercepts Back.
	 */
	boolean isDownLoad = false;
	private UpdateVersionCallback updateVersion;
	protected String TAG="UpdateActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_update);
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		
		setCallback();
		// Both the success and the failure listener close this dialog before doing anything else.
		showBlankWaitDialog();
		ClientHttpService.getOtherService().checkVersion(getVersionCode(), updateVersion);
	}
	private void setCallback(){
		updateVersion=new UpdateVersionCallback();
		updateVersion.setUpdateListener(new UpdateVersionCallback.UpdateVersionListener(){

			@Override
			public void success(UpdateVersionResponse updateVersionResponse,
					Response response) {
				dismissDialog();
				String newVersion = updateVersionResponse.getVersion();
				compareVersions(newVersion);
			}

			@Override
			public void failure(RetrofitError error) {
				dismissDialog();
				CommonUtils.networkCommonOnfailure(UpdateActivity.this, error);
				Intent mIntent=new Intent();
				mIntent.setClass(UpdateActivity.this,SettingActivity.class);
				// CLEAR_TOP removes any activities above an existing SettingActivity instance, so
				// the user lands back on it rather than on a new copy.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				finish();
			}} );
	}

	protected void compareVersions(String newVersion) {
		try {
			if (newVersion != null) {
				Log.i(TAG, "info " + newVersion);
				String nowVersion = this.getVersionName();
				// A digits-only server value (the pattern also matches an empty string) is
				// compared with the "version" intent extra instead of the installed versionName;
				// for example, server "12" against extra "11" counts as newer.
				if (newVersion.matches("^[0-9]*$")) {
					nowVersion = this.getVersionCode();
				}

				// Dot-separated parts are compared numerically: "2.10" is after "2.9", and "10" is
				// after "9".
				if (compareVersionStrings(newVersion, nowVersion) > 0) {
					mTvInfo.setText("");
				} else {
					// A server version that is equal or older closes the screen with nothing
					// shown.
					finish();
				}
			} else {
				finish();
			}
		} catch (Exception e) {
			// A failing package lookup in getVersionName ends up here, and the activity stays
			// open.
			e.printStackTrace();
		}
	}
	/**
	 * Returns a negative, zero or positive result from comparing dot-separated parts left to
	 * right, with missing parts treated as "0". For example, "1.2" and "1.2.0" are equal, and
	 * "1.2b" against "1.10" falls back to string order ("2b" > "10") and comes out positive.
	 */
	private static int compareVersionStrings(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			if (sa.matches("[0-9]+") && sb.matches("[0-9]+")) {
				// BigInteger compares parts of any length without overflow and ignores leading
				// zeros, so "007" equals "7".
				c = new BigInteger(sa).compareTo(new BigInteger(sb));
			} else {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private String getVersionName() throws Exception{
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	return packInfo.versionName;
	}
	
	/**
	 * Returns the "version" extra, or "" if the extras contain no such key.
	 */
	private String getVersionCode(){
		Bundle bundle=new Bundle();
		return getIntent().getExtras().getString("version","");
	}
	
	protected void showUpdataDialog(final String version, final String url) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.update_sure_update)
				.setMessage(R.string.update_new_version)
				.setNegativeButton(R.string.update_next,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent mIntent=new Intent();
								mIntent.setClass(UpdateActivity.this,SettingActivity.class);
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mIntent);
								finish();
							}
						})
				.setPositiveButton(R.string.update_immediately,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UpdateActivity.this.doUpdate(version, url);
							}
						}).show();
	}

	private void doUpdate(final String version, final String url) {
		// Set before calling Updater, because Updater can call onUpdateReady synchronously when a
		// valid cached archive already exists.
		isDownLoad = true;
		Updater.update(this, this, version, url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isDownLoad) {
			showCancelDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showCancelDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.update_sure_exit)
				.setMessage(R.string.update_give_up)
				.setPositiveButton(R.string.update_exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Cleared so that Back is no longer intercepted while the activity
								// finishes.
								isDownLoad = false;
								UpdateActivity.this.finish();

							}
						})
				.setNegativeButton(R.string.update_continue, null).show();
	}

	@Override
	public void onUpdateFail(String reason) {
		// Uses the application context because the toast must outlive this activity, which
		// finishes a few lines later.
		Toast.makeText(this.getApplicationContext(), R.string.update_fail,
				Toast.LENGTH_SHORT).show();
		Intent mIntent=new Intent();
		mIntent.setClass(this,SettingActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		this.finish();
	}

	@Override
	public void onUpdatePercent(int percent) {
		// The string resource is formatted with the whole-number percentage, for example 50.
		mTvInfo.setText(getString(R.string.update_download, percent));
	}

	@Override
	public void onUpdateReady() {
		// Updater has already started the system installer before calling this, so the activity
		// only needs to close.
		this.finish();
	}
}
