/*
 * Second registration step: it collects a name, a birthday, a gender and an optional avatar, adds
 * the phone, password and SMS code passed in from the first step, and creates the account. On
 * success it logs in with the same phone and password. If a cached avatar file exists, it uploads
 * that file and writes the returned image URL into the profile before opening MainActivity. The
 * avatar comes from the album or the camera, goes through the system crop screen, and is written
 * by cacheAvatar to AVATAR_PATH. That file is the only link between choosing an avatar and the
 * upload after login.
 */
package com.evvebex.sunflower.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.OriginalActivity;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.activity.me.UpdateAvatarCallback;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.UpdateMe;
import com.evvebex.sunflower.model.request.UserForRegister;
import com.evvebex.sunflower.model.response.UpdateAvatarResponse;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.FileUtils;
import com.evvebex.sunflower.utils.ImageUtils;
import com.evvebex.sunflower.widget.BottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Register2Activity extends OriginalActivity implements View.OnClickListener{
	
	private EditText nameEditText;
	private TextView birthdayTextView;
	private TextView selector;
	private View back;
	private TextView title;
	private User mUser;
	/**
	 * Request codes that onActivityResult tells apart: album picks and camera shots are both sent
	 * to cropping, and the crop result goes to handleCameraPic.
	 */
	private final int REQUEST_CODE_PICK_IMAGE=0;
	/**
	 * 拍照的请求标志 .
	 */
	protected final int REQUEST_CODE_PHOTO_GRAPH =1;
	/**
	 * 结果 .
	 */
	private final int REQUEST_CODE_PHOTO_RESOULT=2;

	private ImageView avatarImageView;
	private UpdateAvatarCallback mUpdateAvatarCallback;
	
	private final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * Camera output location, set in takePhoto and read when the camera returns; it is saved in
	 * the instance state because the activity may be recreated while the camera is in front.
	 */
	private Uri photoUri;
	/**
	 * Cached cropped avatar; whether this file exists after login decides between uploading an
	 * avatar and going straight to MainActivity.
	 */
	private String AVATAR_PATH = "/data/data/com.evvebex.sunflower/"+"/avatar"+"voto_sunflower_personal_avatar.jpg";
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}
		setContentView(R.layout.activity_register2);
		// On a fresh start, a leftover avatar from an earlier run is deleted so it is not uploaded
		// for this account; after recreation the file is kept so a pending choice survives.
		if(savedInstanceState == null){
			File staleAvatar = new File(AVATAR_PATH);
			if(staleAvatar.exists())
				staleAvatar.delete();
		}
		nameEditText=(EditText)findViewById(R.id.edit_name);
		birthdayTextView=(TextView)findViewById(R.id.text_birthday);
		birthdayTextView.setOnClickListener(this);

		selector=(TextView) findViewById(R.id.genderSelector);
	    back=findViewById(R.id.back);
		back.setOnClickListener(this);
		title=(TextView)findViewById(R.id.title);
		title.setText(R.string.register);
		nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the keyboard's default editor action still run after the
				// error is cleared.
				nameEditText.setError(null, null);
				return false;
			}
		});	
		avatarImageView=(ImageView) findViewById(R.id.image_avatar);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results fall through to super untouched.
			if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_PICK_IMAGE:
				Uri uri = data.getData();
				if(uri != null){
					startPhotoZoom(uri);
				}else{
					return;
				}
				break;
			case REQUEST_CODE_PHOTO_GRAPH:
				
				// The camera wrote to the EXTRA_OUTPUT Uri given in takePhoto, so the saved
				// photoUri is cropped rather than anything in data.
				startPhotoZoom(photoUri);
				
				break;
			case REQUEST_CODE_PHOTO_RESOULT:
				handleCameraPic(data);
				break; 
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.text_birthday:
			birthdayTextView.setError(null, null);
			DateUtils.chooseDate(birthdayTextView, this);
			break;
		default:
			break;
		}	
	}
	
	public void loseFocus(View view){
		
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(nameEditText.getWindowToken(),0); 
		
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a 1:1 crop scaled to 100 by 100 pixels; return-data true
		// requests the bitmap back in the "data" extra that handleCameraPic reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_RESOULT);
	}
	
	public void back(View view){
		finish();
	}

	
	/**
	 * Checks the name first, then the birthday; the first empty field gets an error and focus, and
	 * nothing is sent.
	 */
	public void complete(View view){
		
		String name=nameEditText.getText().toString().trim();
		String birthday=birthdayTextView.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			nameEditText.setError(getString(R.string.user_not_null));
			nameEditText.requestFocus();
		}else if(TextUtils.isEmpty(birthday)){
			birthdayTextView.setError(getString(R.string.birthday_not_null));
			birthdayTextView.requestFocus();
		}else{
			String gender;
			// Any selector text other than the localized male label, including an untouched
			// default, counts as female.
			if(getResources().getString(R.string.personal_info_sex_male).equals(selector.getText().toString() )){
				gender=User.GENDER_MALE;
			}else{
				gender=User.GENDER_FEMALE;
			}
			Intent infoIntent=getIntent();
			
			UserForRegister userForRegister = new UserForRegister();
			// Appends a midnight UTC time to the chosen date; if the field holds a date such as
			// 2015-03-08, the value sent is 2015-03-08T00:00:00Z.
			userForRegister.setBirthday(birthday+"T00:00:00Z");
			userForRegister.setGender(gender);
			userForRegister.setName(name);
			// These extras use the keys that RegisterActivity.nextStep puts on the launching
			// intent.
			userForRegister.setPassword(infoIntent.getStringExtra("password"));
			userForRegister.setPhone(infoIntent.getStringExtra("phone"));
			userForRegister.setRole("parent");
			userForRegister.setSmscode(infoIntent.getStringExtra("smsCode"));
			
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
							
			userForRegister.setDevice_id(tm.getDeviceId());
			userForRegister.setDevice_type("android");
			userForRegister.setDevice_version(tm.getDeviceSoftwareVersion());
			
			// If the package lookup fails, the app version stays unset and registration still goes
			// ahead.
			try {
				PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				userForRegister.setApp_version(String.valueOf(info.versionCode));
			} catch (PackageManager.NameNotFoundException e) {
			}
			
			// The wait dialog stays up across registration, login and the avatar steps, until a
			// failure path or startMainActivity closes it.
			showBlankWaitDialog();
			ClientHttpService.getUserLoginService()
					.createUser(userForRegister, 
							new UserRegistCallback());
		}
	}
	

	/**
	 * With the crop's return-data request the bitmap arrives in the "data" extra and is both
	 * cached and shown. A result carrying a Uri is only shown, so no file is written for it and
	 * nothing is uploaded later.
	 */
	public void handleCameraPic(Intent data){
		Uri uri = data.getData();
		if(uri == null){
			Bundle extras = data.getExtras();
			if(extras != null && extras.getParcelable("data") != null){
				Bitmap photo = extras.getParcelable("data");
				cacheAvatar(photo);
				avatarImageView.setImageBitmap(photo);
			}
		}else{
			avatarImageView.setImageBitmap(ImageUtils.getBitmapFromUri(uri, this));
		}
	}
	
	/**
	 * Replaces any earlier file with a JPEG at quality 90. An I/O failure is printed and
	 * swallowed, which leaves no file, so the post-login step skips the upload.
	 */
	public void cacheAvatar(Bitmap bitmap){
		File f = new File(AVATAR_PATH);
		if(f.exists())
			f.delete();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Registration success does not finish the flow; it logs in again with the phone and password
	 * from the intent, and UserLoginCallback continues from there.
	 */
	class UserRegistCallback extends NetworkHandler<UserResponse>{
		public void failure(RetrofitError error) {
			super.failure(error);
			dismissDialog();
			showCallbackErrDialog(error);
		}
		
		public void success(UserResponse userResponse, Response response) {
			super.success(userResponse, response);
			mUser = userResponse.getUser();
			String phone=getIntent().getStringExtra("phone");
			String pwd=getIntent().getStringExtra("password");
			SunflowerApplication.getInstance().comfirmUser(
					phone,pwd,new 
					UserLoginCallback());
		}
	}
	
	/**
	 * Login failure after a successful registration sends the user to LoginActivity, clearing
	 * activities above it, so they can sign in by hand.
	 */
	class UserLoginCallback implements NetworkFeedCallback<UserResponse>{
		public void failure(RetrofitError error) {
			dismissDialog();
			ExToast.getInstance().show("登录失败,请尝试输入手机号码和密码进行登录!");
			startActivity(new Intent(Register2Activity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
		
		public void success(UserResponse userResponse, Response response) {
			User user = userResponse.getUser();
			String password = getIntent().getStringExtra("password");
			// Copies the entered password onto the returned user before handing it to
			// loginSuccess.
			user.setPassword(password);
			SunflowerApplication.getInstance().loginSuccess(user);
			
			File f = new File(AVATAR_PATH);
		    if(f.exists()){
		    	upLoadAvatar(AVATAR_PATH);
		    }else{
		    	startMainActivity();
		    }	
		}
	}
	
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(IMAGE_UNSPECIFIED);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		
	}
	
	private String getPicPathByUri(Uri uri){
		
		String[] proj = {MediaStore.Images.Media.DATA};  
		Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);  
		int actual_image_column_index=actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		actualimagecursor.moveToFirst();  
		return actualimagecursor.getString(actual_image_column_index);  
		
	}
	
	/**
	 * A fresh callback is built on each upload, so its listener always refers to this activity.
	 */
	private void upLoadAvatar(String path){
		
		setCallback();
		ClientHttpService.updateImg(path, mUpdateAvatarCallback);
	}
	
	
	/**
	 * Both branches delete the cached file. Success passes the uploaded image URL to updateMe, and
	 * failure goes straight to MainActivity, so a failed avatar upload never blocks a finished
	 * registration.
	 */
	private void setCallback(){
		
		mUpdateAvatarCallback = new UpdateAvatarCallback();
		mUpdateAvatarCallback.setListener(new UpdateAvatarCallback.UpdateAvatarListener() {
			@Override
			public void success(UpdateAvatarResponse updateAvatarResponse, Response response) {
				dismissDialog();
				
				File f = new File(AVATAR_PATH);
				if(f.exists())
					f.delete();
				String avatar_uri = updateAvatarResponse.getImage_url();
				
				UpdateMe update=new UpdateMe();
				update.setAvatar_url(avatar_uri);
				ClientHttpService.getMeService().updateMe(update, new UpdateCallback());
			}

			@Override
			public void failure(RetrofitError error) {
				File f = new File(AVATAR_PATH);
				if(f.exists())
					f.delete();
				startMainActivity();
			}
		});
	}
	
	 /**
	  * Both outcomes end in startMainActivity; only success saves the server's avatar URL locally.
	  */
	 class UpdateCallback extends NetworkHandler<UserResponse>{
			
			@Override
			public void failure(RetrofitError error) {
				super.failure(error);
				startMainActivity();
			}

			@Override
			public void success(UserResponse userResponse, Response response) {
				super.success(userResponse, response);
				User user = userResponse.getUser();
				SunflowerApplication.getInstance().saveUserAvatar(user.getAvatar_url());
				startMainActivity();
			}
		}
	
	
	/**
	 * photoUri is assigned before launching so the result step can find the picture the camera
	 * wrote.
	 */
	private void takePhoto(){
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	photoUri=FileUtils.getPhotoUri(this);
    	intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri) ; 
        startActivityForResult(intent,REQUEST_CODE_PHOTO_GRAPH);
	}
	
	/**
	 * 选择头像
	 * @param view
	 */
	public void selectAvatar(View view){
		
		// Item positions match the switch below: 0 opens the album, 1 the camera, and 2 only
		// closes the dialog.
		com.evvebex.sunflower.widget.BottomDialog dialog=new com.evvebex.sunflower.widget.BottomDialog(this, R.style.MyDialogBottomNormal);
		dialog.setmTitle("选择头像");
		String[] itemNames={"从相册选择","使用手机拍照","取消"};
		dialog.setItemNames(itemNames);
		dialog.setOnClickDialogListener(new BottomDialog.OnClickDialogListener() {
			
			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					getImageFromAlbum();
					
					break;
				case 1:
					takePhoto();
					break;
				case 2:
					
					break;
				default:
					break;
				}
				
			}
		});
		dialog.show();
	}
	
	
	/**
	 * The preselected index is 0 when the selector shows the male label and 1 otherwise, and items
	 * uses the same order, so the tapped index maps straight back to a label.
	 */
	public void modifyGender(View view){
		
		String sex=selector.getText().toString();
		int checkedItem;
		if(getResources().getString(R.string.personal_info_sex_male).equals(sex)){
			checkedItem=0;
		}else{
			checkedItem=1;
		}
		final String[] items = { getResources().getString(R.string.personal_info_sex_male), getResources().getString(R.string.personal_info_sex_female) };
		new AlertDialog.Builder(this).setTitle("选择语言").setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selector.setText(items[which]);
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * CLEAR_TOP together with finish removes the registration screens, so Back does not return to
	 * them.
	 */
	private void startMainActivity(){
		showBlankWaitDialog(false);
		ExToast.getInstance().show("注册成功!");
		startActivity(new Intent(this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
