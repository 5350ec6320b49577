/*
 * Shows and edits the profile of the watch user passed in as the "item" intent extra, then sends
 * the edited values to the server. Avatar changes run a chain of activity results: a bottom dialog
 * starts an album pick or a camera capture, either one goes to the system crop activity, and the
 * cropped image is cached to a file and uploaded. The upload callback stores the returned image
 * name and URL in fields that save() later puts into the request. save() reads every value back
 * from the TextViews, turns the gender label and date text into server forms, checks the required
 * fields, and on success writes the values into the user, notifies observers and returns the user
 * to the caller.
 */
package com.evvebex.sunflower.activity.contact;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.me.UpdateAvatarCallback;
import com.evvebex.sunflower.activity.me.UpdateMeCallback;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.WatchInfoRequest;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.UpdateAvatarResponse;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.observer.ObserverUser;
import com.evvebex.sunflower.qnstorage.QNHttpClient;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.FileUtils;
import com.evvebex.sunflower.utils.ImageUtils;
import com.evvebex.sunflower.utils.URLHelper;
import com.evvebex.sunflower.widget.BottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchInfoSettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PersonalSettingActivity";
	private ImageView avatarImageView ;
	private TextView personal_info_name_str;
	private TextView personal_info_age_str;
	private TextView personal_info_gender_str;
	private TextView personal_info_phone_str;
	private TextView personal_info_height_str;
	private TextView personal_info_weight_str;
	private TextView personal_info_grade_str;
	/**
	 * The path is built when the activity object is constructed, from the application's logged-in
	 * user id rather than the id of the watch user being edited.
	 */
	private String AVATAR_TEMP_PATH = "/data/data/com.evvebex.sunflower//avatar"+SunflowerApplication.getInstance().getmUser().getId()+"voto_sunflower_personal_avatar.jpg";
	private Uri photoUri;
	/**
	 * The three request codes tell onActivityResult which step finished: album pick (0), camera
	 * capture (1) or crop (2).
	 */
	private final int REQUEST_CODE_PICK_IMAGE = 0;
	protected final int REQUEST_CODE_PHOTO_GRAPH = 1;
	private final int REQUEST_CODE_PHOTO_RESOULT = 2;
	private final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Holds the full display URL of the current avatar, and the raw image_url value from the last
	 * successful upload; save() sends the raw value, which stays empty when nothing was uploaded
	 * in this session.
	 */
	private String updloadedImageUrl = "";
	private String updloadedImageName = "";
	
	
	UpdateAvatarCallback mUpdateAvatarCallback;
	UpdateMeCallback mUpdateMeCallback;
	protected String mBirthday;
	/**
	 * Holds year, 1-based month and day to seed the date picker. It starts at today and is
	 * overwritten by every date the user picks.
	 */
	private int[] mBirthdayArr = new int[3];
	
	/**
	 * The watch user being edited. The gender dialog, the avatar upload callback and a successful
	 * save all change it in place.
	 */
	private User mUser;
	protected String mGender;
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app writes its capture to photoUri, so the URI is saved here in case the
		// activity is recreated before the result comes back.
		outState.putParcelable("photo_uri", photoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}
		Log.d(TAG,TAG+" onCreate-------->");
		setContentView(R.layout.activity_watch_info_setting);
		// initComponent reads this user straight away, so the caller must supply the "item" extra.
		mUser=(User) getIntent().getSerializableExtra("item");
		Calendar calendar=Calendar.getInstance();
		mBirthdayArr[0]=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so for example March (2) is stored as 3.
		mBirthdayArr[1]=calendar.get(Calendar.MONTH)+1;
		mBirthdayArr[2]=calendar.get(Calendar.DAY_OF_MONTH);
		
		// Callbacks are built first, and initComponent needs mUser and runs before the action bar
		// setup in initView.
		setCallback();
		initComponent();
		initView();

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	    Log.d(TAG,TAG+" onResume-------->");
	    
	}


	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// R.id.other is the action bar button that initView labels as save.
		case R.id.other:
			save();
			break;
		case R.id.personal_info_set_portrait:
			showPicSelectMode();
			break;
			default:
				break;
		
		}
		
	}
	
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result skips all handling and only reaches super.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_PHOTO_GRAPH:
				// The camera was given EXTRA_OUTPUT, so the image is read from photoUri, not from
				// the returned intent.
				startPhotoZoom(photoUri);
				break;
			case REQUEST_CODE_PICK_IMAGE:
				Uri uri = data.getData();
				// When no URI comes back, the method returns early and super.onActivityResult is
				// not called.
				if(uri != null)
					startPhotoZoom(uri);
				else
					return;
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
	
    /*** 从相册中取图片  */  
    protected void getImageFromAlbum() {  
            Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(IMAGE_UNSPECIFIED);
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        
    }

    /**
     * 从 sharedpreference 中获取上次选择头像的 uri
     */
    protected String getAvatarFromLocal(){
		// Returns "avatar_uri" from the private "UserInfo" preferences, or an empty string when it
		// was never stored.
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String avatar_url = sp.getString("avatar_uri", "");
		return avatar_url;
	}
	
	public void setUserInfo(){    	     
        // This local variable reads the application's operating user and hides the mUser field, so
        // these views show that user, not the one from the intent.
        User mUser=SunflowerApplication.getInstance().getOperatingUser();
        if(mUser!=null){
        	
        	String name=mUser.getName();
        	String phone=mUser.getPhone();
        	String gender=mUser.getGender();
        	String birthday=mUser.getBirthday();
        	String avatar_uri=mUser.getAvatar_url();
        	personal_info_name_str.setText(name);
        	personal_info_phone_str.setText(phone);
        	if(birthday!=null) { 
        		// Longer timestamps are cut to the date part, e.g. "2015-06-01T00:00:00Z" shows as
        		// "2015-06-01".
        		if(birthday.length()<=10) {
        			personal_info_age_str.setText(birthday);
        		}else{
        			personal_info_age_str.setText(mUser.getBirthday().substring(0,10));
        		}
        	}
        	setMyGender(gender);
        	setMyAvatar(avatar_uri);
        }
     
    }
	
	public void cacheAvatar(Bitmap bitmap){
		Log.e(TAG,"保存图片");
		File f=new File(AVATAR_TEMP_PATH);
		// Any earlier cached avatar is deleted first so that the new JPEG replaces it.
		if(f.exists())
			f.delete();
		try {
			FileOutputStream out = new FileOutputStream(f);
			// The bitmap is written as a JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			Log.i(TAG,"已经保存");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	public void handleCameraPic(Intent data){
		Uri uri = data.getData();
		Bundle extras = data.getExtras();  
        // The crop request sets return-data, so the cropped bitmap normally arrives in the "data"
        // extra. The data URI is used when no bitmap came back.
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap photo = extras.getParcelable("data");  
            Log.d("data", "Width:"+photo.getWidth()+"Height:"+photo.getHeight());
            // The cropped bitmap is cached, then uploaded as bytes, and shown at once, before the
            // server has answered.
            cacheAvatar(photo);
            upLoadAvatarWithByte(ImageUtils.Bitmap2Bytes(photo));
            avatarImageView.setImageBitmap(photo);
        }else if (uri != null) {
        	// The picked image's own path is uploaded directly. The field keeps the cache path,
        	// which the failure handlers in setCallback act on.
        	upLoadAvatar(ImageUtils.getImageAbsolutePath(WatchInfoSettingActivity.this, uri));
        	avatarImageView.setImageBitmap(ImageUtils.getBitmapFromUri(uri,WatchInfoSettingActivity.this));
        }else {
			Toast.makeText(WatchInfoSettingActivity.this, "加载出现失误，请选择其他照片", Toast.LENGTH_SHORT).show();
		}
	}
	
    /*** 裁剪拍照文件  */  
    public void startPhotoZoom(Uri uri) {  
        // Asks the system crop activity for a square 100x100 image. With return-data set, the
        // bitmap comes back in the "data" extra that handleCameraPic reads.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 100);  
        intent.putExtra("outputY", 100); 
        
        intent.putExtra("return-data", true);  
        startActivityForResult(intent,REQUEST_CODE_PHOTO_RESOULT);
    }
    
    
    

	private void setCallback(){
		
    	// Both upload methods use this single avatar callback, so its handlers serve uploads from
    	// either the album or the camera.
    	mUpdateAvatarCallback=new UpdateAvatarCallback();
    	mUpdateAvatarCallback.setListener(new UpdateAvatarCallback.UpdateAvatarListener() {
			
			public void success(UpdateAvatarResponse updateAvatarResponse, Response response) {
				Log.d(TAG,"update avatar success------>");
				// The response's image_url value is turned into a display URL through
				// QNHttpClient. The raw value is kept separately because save() sends it in the
				// request.
				String avatar_uri = QNHttpClient.getInstance().getImageUrl(updateAvatarResponse.getImage_url());
				updloadedImageUrl = avatar_uri;
				updloadedImageName = updateAvatarResponse.getImage_url();
				// The watch user's avatar is updated before save(). The view is not redrawn here
				// because handleCameraPic already showed the new image.
				mUser.setAvatar_url(updloadedImageUrl);
				dismissDialog();
				
			}
			
			public void failure(RetrofitError error) {
				Log.d(TAG,"update avatar fail------>");
				dismissDialog();
				CommonUtils.networkCommonOnfailure(WatchInfoSettingActivity.this, error);
                // On failure the cached file is removed and the view goes back to the watch
                // user's current avatar.
                File f=new File(AVATAR_TEMP_PATH);
                if(f.exists()) f.delete();
				setMyAvatar(mUser.getAvatar_url());
			}
		});
    	
    	mUpdateMeCallback=new UpdateMeCallback();
		mUpdateMeCallback.setListener( new UpdateMeCallback.UpdateMeListener(){
			
			
			// On success the returned avatar is stored on the application and shown. On failure
			// the cached file is deleted and the logged-in user's avatar is shown again.
			public void sucess(UserResponse userResponse, Response response) {
				Log.d(TAG,"update Me sucess------>");
				dismissDialog();
				User user = userResponse.getUser();
				SunflowerApplication.getInstance().saveUserAvatar(user.getAvatar_url());
				
				setMyAvatar(user.getAvatar_url());
			}
			public void failure(final RetrofitError error) {
				Log.d(TAG,"update Me fail------>");
				dismissDialog();
				CommonUtils.networkCommonOnfailure(WatchInfoSettingActivity.this, error);
                File f=new File(AVATAR_TEMP_PATH);
                if(f.exists()) f.delete();
				setMyAvatar(SunflowerApplication.getInstance().getmUser().getAvatar_url());
			}
		});
	}
	private void initComponent(){
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		avatarImageView=(ImageView) findViewById(R.id.avatar_img_personal_detail);
		personal_info_name_str =(TextView) findViewById(R.id.personal_info_name_str);
		personal_info_age_str =(TextView) findViewById(R.id.personal_info_age_str);
		personal_info_gender_str =(TextView) findViewById(R.id.personal_info_gender_str);
		personal_info_phone_str =(TextView) findViewById(R.id.personal_info_phone_str);
		personal_info_height_str =(TextView) findViewById(R.id.personal_info_height_str);
		personal_info_weight_str =(TextView) findViewById(R.id.personal_info_weight_str);
		personal_info_grade_str =(TextView) findViewById(R.id.personal_info_grade_str);
		
		// The current avatar is seeded here so that saving without a new upload writes the same
		// URL back into mUser.
		updloadedImageUrl = mUser.getAvatar_url();
		setMyAvatar(avatarImageView, URLHelper.getAbsoluteUrl(updloadedImageUrl));
		
		if(!TextUtils.isEmpty(mUser.getName()))
			personal_info_name_str.setText(mUser.getName());
		// A missing or short birthday falls back to the first 10 characters of the current date,
		// so the date field and save() always have a date.
		if (!TextUtils.isEmpty(mUser.getBirthday()) && mUser.getBirthday().length() >= 10)
			personal_info_age_str.setText(mUser.getBirthday().substring(0, 10));
		else
			personal_info_age_str.setText(DateUtils.getNowDateToStr().substring(0, 10));
		// Raw "female" and "male" are shown as localized labels, and any other value is shown
		// unchanged.
		if(!TextUtils.isEmpty(mUser.getGender()))
			if(mUser.getGender().equals("female"))
				personal_info_gender_str.setText(R.string.personal_info_sex_female);
			else if(mUser.getGender().equals("male")){
				personal_info_gender_str.setText(R.string.personal_info_sex_male);
			}else
				personal_info_gender_str.setText(mUser.getGender());
		if(!TextUtils.isEmpty(mUser.getMobile()))
			personal_info_phone_str.setText(mUser.getMobile());
		if(!TextUtils.isEmpty(mUser.getHeight()))
			personal_info_height_str.setText(mUser.getHeight());
		if(!TextUtils.isEmpty(mUser.getWeight()))
			personal_info_weight_str.setText(mUser.getWeight());
		if(!TextUtils.isEmpty(mUser.getGrade()))
			personal_info_grade_str.setText(mUser.getGrade());
		
		
		// Only the portrait row is wired here. Gender and birthday are changed through the public
		// methods below that take a View.
		findViewById(R.id.personal_info_set_portrait).setOnClickListener(this);
	}

	private void initView(){
		TextView actionBarTitle = (TextView) findViewById(R.id.title);
			actionBarTitle.setText(getString(R.string.complete_watch_info));
		
		View actionBarBack = findViewById(R.id.back);
		// The back button is hidden but keeps its listener.
		actionBarBack.setVisibility(View.GONE);
		actionBarBack.setOnClickListener(this);
		
		TextView actionBarOther = ((TextView)findViewById(R.id.other));
		
		actionBarOther.setVisibility(View.VISIBLE);
		actionBarOther.setText(getString(R.string.save_user_info));
		
		actionBarOther.setOnClickListener(this);
	}

	private void setMyBirthday(String birthday){
		// Shows the age that DateUtils derives from the birthday, instead of the date itself.
		String age = DateUtils.getAgetFromBirthday(birthday);
    	personal_info_age_str.setText(age);
	}
	
	private void setMyAvatar(ImageView avatarImgeView,String url){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// The fallback image follows mUser's gender. Only the female constant selects the female
		// drawable; any other value, including null, gets the male one.
		if(User.GENDER_FEMALE.toString().equals(mUser.getGender())){
			builder.showImageOnFail(R.drawable.default_map_avatar);// 设置图片加载失败时显示的图片
			builder.showImageForEmptyUri(R.drawable.default_map_avatar);// 设置图片Uri为空的时候显示的图片
		}else{
			builder.showImageOnFail(R.drawable.default_map_avatar_male);// 设置图片加载失败时显示的图片
			builder.showImageForEmptyUri(R.drawable.default_map_avatar_male);// 设置图片Uri为空的时候显示的图片
		}
		builder.cacheOnDisk(true);
		DisplayImageOptions options = builder.build();// 构建完成
		ImageLoader.getInstance().displayImage(URLHelper.getAbsoluteUrl(url), avatarImageView,options);
		
	}
	
	private void setMyAvatar(String avatar_uri){
		setMyAvatar(avatarImageView, avatar_uri);
	}
	
	private void setMyGender(String gender){
		// Maps the raw server values to localized labels, and any other value is shown as it is.
		if(gender.equals("male")){
			gender = getString(R.string.personal_info_sex_male);
		}else if(gender.equals("female")){
			gender = getString(R.string.personal_info_sex_female);
		}
		personal_info_gender_str.setText(gender);
	}
	
	private void showPicSelectMode() {
		BottomDialog dialog = new BottomDialog(this, R.style.MyDialogBottomNormal);
		dialog.setmTitle(getString(R.string.personal_info));
		// Index 0 opens the album, 1 opens the camera, and 2 (cancel) does nothing beyond closing.
		String[] itemNames = {getString(R.string.choose_from_album),getString(R.string.take_photo),getString(R.string.cancel)};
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
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	private void takePhoto(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// photoUri is set before launch so that onActivityResult can crop the captured file.
		photoUri = FileUtils.getPhotoUri(WatchInfoSettingActivity.this);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_GRAPH);
	}
	
	private void upLoadAvatar(String path){
		showBlankWaitDialog();
		ClientHttpService.updateImg(path, mUpdateAvatarCallback);
	}
	
	
	private void upLoadAvatarWithByte(byte[] bytes){
		showBlankWaitDialog();
		ClientHttpService.updateImgWithBytes(bytes, mUpdateAvatarCallback);
	}
	
	private String getPicPathByUri(Uri uri){
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor to the activity's lifecycle. The path is read from the
		// DATA column of the first row.
		@SuppressWarnings("deprecation")
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);

		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		return actualimagecursor.getString(actual_image_column_index);
	}
	
	private void save() {
		WatchRemoteManagerApi service = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);		
		
		final String name = personal_info_name_str.getText().toString().trim();
		final String mobile = personal_info_phone_str.getText().toString().trim();
		String genderLabel = personal_info_gender_str.getText().toString().trim();
		String gender;
		// Only text equal to the localized male label becomes male; any other text, including a
		// raw unrecognised value, is sent as female.
		if(getResources().getString(R.string.personal_info_sex_male).equals(genderLabel)){
			gender = User.GENDER_MALE;
		}else
		 gender = User.GENDER_FEMALE;
		
		String birthdayLabel = personal_info_age_str.getText().toString().trim();
		// The shown date becomes a UTC midnight timestamp, e.g. "2015-06-01" gives
		// "2015-06-01T00:00:00Z".
		final String birthday = birthdayLabel+"T00:00:00Z";
		final String height = personal_info_height_str.getText().toString().trim();
		final String weight = personal_info_weight_str.getText().toString().trim();
		final String grade = personal_info_grade_str.getText().toString().trim();
		
		// Name, mobile, height and weight are checked in that order, and grade may be empty. The
		// first empty one shows a toast and stops before any request is sent.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(WatchInfoSettingActivity.this, "请输入名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(WatchInfoSettingActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (TextUtils.isEmpty(height)) {
			Toast.makeText(WatchInfoSettingActivity.this, "请输入身高", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(weight)) {
			Toast.makeText(WatchInfoSettingActivity.this, "请输入体重", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// updloadedImageName is empty unless an avatar upload succeeded while this screen was
		// open.
		WatchInfoRequest request = new WatchInfoRequest(mUser.getId(), mUser.getSeid(), name, mobile, gender, birthday, height, weight,grade, updloadedImageName);
		
		// Copies the gender into a final local so the anonymous callback can use it.
		final String genderValue = gender;
		service.setWatchInfo(request, new retrofit.Callback<CommonResponse<Object>>(){
			public void success(CommonResponse<Object> commonResponse,
					Response response) {
				Intent intent = new Intent();
				// The saved values are written into mUser only after the server accepts them.
				// Observers are then notified and the updated user goes back under "item".
				mUser.setName(name);
				mUser.setMobile(mobile);
				mUser.setGender(genderValue);
				mUser.setBirthday(birthday);
				mUser.setHeight(height);
				mUser.setWeight(weight);
				mUser.setGrade(grade);
				mUser.setAvatar_url(updloadedImageUrl);
				
				ObserverUser.notifyUserChanged(mUser);
				
				intent.putExtra("item", mUser);
				setResult(RESULT_CANCELED,intent);
				finish();
			}
			public void failure(RetrofitError error) {
				// On failure the edits are dropped and the screen closes after the toast.
				Toast.makeText(WatchInfoSettingActivity.this, "保存失败，请重试！", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
	
	public void modifyGender(View view){
		String genderLabel = personal_info_gender_str.getText().toString();
		// The dialog preselects male (0) only when the label matches the male string, and female
		// (1) otherwise.
		int index=(getResources().getString(R.string.personal_info_sex_male).equals(genderLabel))?0:1;
		final String[] items = new String[] { 
				getResources().getString(R.string.personal_info_sex_male), 
				getResources().getString(R.string.personal_info_sex_female) 
				};

		new AlertDialog.Builder(WatchInfoSettingActivity.this).setTitle("选择语言").setSingleChoiceItems(items, index, new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface dialog, int item) {
				personal_info_gender_str.setText(items[item]);
				// The choice is stored in mUser at once, and the avatar is redrawn so its fallback
				// image follows the new gender.
				mUser.setGender(item==0?User.GENDER_MALE:User.GENDER_FEMALE);
				setMyAvatar(mUser.getAvatar_url());
				dialog.cancel();
				
			}
		})
		.show();
		
	}

	
	
	/*修改生日*/
	public void modifyBirthday(View view){
        Calendar.getInstance();
        
        DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {
			
	           // The picker's month is zero-based. For example, 2015, 4, 7 is stored as {2015, 5,
	           // 7} and shown as "2015-05-07", with month and day zero-padded.
	           public void onDateSet(DatePicker datePicker, int year, int month,int dayOfMonth) {
	        	   mBirthdayArr[0]=year;
	        	   mBirthdayArr[1]=month+1;
	        	   mBirthdayArr[2]=dayOfMonth;
	        	   String monthStr=String.valueOf(month+1);
	        	   String dayStr=String.valueOf(dayOfMonth);
	        	   if (month+1<10)
					monthStr="0"+(month+1);
				   if (dayOfMonth<10)
					dayStr="0"+dayStr;
	        	   String mBirthday=year+"-"+monthStr+"-"+dayStr;
	        	   personal_info_age_str.setText(mBirthday);

	           }
	         };
          
	        // One is subtracted to turn the stored 1-based month back into the picker's zero-based
	        // month.
	        DatePickerDialog dpDialog=new DatePickerDialog(WatchInfoSettingActivity.this, dateListener, mBirthdayArr[0], mBirthdayArr[1]-1, mBirthdayArr[2]);
	        dpDialog.getDatePicker();
	        
	        // The latest date the picker allows is the current moment, so a future birthday cannot
	        // be picked.
	        dpDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
	        dpDialog.getDatePicker().setSpinnersShown(true);
	        dpDialog.show();
		
	}




}
