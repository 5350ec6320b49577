/*
 * Shows the logged-in user's profile and lets the user replace the avatar. Each onResume fills the
 * views from the application's current user, so edits made in the separate Modify screens show up
 * on return. The avatar flow starts from a bottom dialog and goes through an album pick or a
 * camera capture, then the system crop screen. handleCameraPic uploads the result, either as JPEG
 * bytes or as a file path. When that upload succeeds, the returned image URL is sent in an
 * update-me request, and only that second success stores the URL in the application. Both failure
 * paths delete the temporary JPEG and redisplay the stored avatar.
 */
package com.evvebex.sunflower.activity.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.UpdateMe;
import com.evvebex.sunflower.model.response.UpdateAvatarResponse;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.FileUtils;
import com.evvebex.sunflower.utils.ImageUtils;
import com.evvebex.sunflower.utils.URLHelper;
import com.evvebex.sunflower.widget.BottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 个人信息
 */
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarImageView;
    private TextView nameTextView;//姓名
    private TextView birthdayTextView;//生日
    private TextView genderTextView;//性别
    private TextView phoneTextView;//电话号码

    /**
     * 头像存储位置
     */
    private String AVATAR_TEMP_PATH =
            "/data/data/com.evvebex.sunflower/"
                    + "/avatar" + SunflowerApplication.getInstance().getmUser().getId() + "voto_sunflower_personal_avatar.jpg";//头像暂时保存的位置
    private static final String TAG = "PersonalSettingActivity";
    /**
     * Second stage of the avatar chain: mUpdateAvatarCallback's success hands its image URL to
     * this callback through updateMe. Both are built in setCallback before any upload can start.
     */
    private UpdateMeCallback mUpdateMeCallback;
    protected String mBirthday;
    protected String mGender;
    /**
     * Request codes that onActivityResult uses to tell apart the album, camera and crop results.
     * Album is 0, camera is 1 and crop is 2.
     */
    private final int REQUEST_CODE_PICK_IMAGE = 0;//相册图片获取
    protected final int REQUEST_CODE_PHOTO_GRAPH = 1;//相机
    private final int REQUEST_CODE_PHOTO_RESOULT = 2;//图片裁剪

    private final String IMAGE_UNSPECIFIED = "image/*";

    private UpdateAvatarCallback mUpdateAvatarCallback;
    /**
     * Set by takePhoto just before the camera starts and read back on the camera result. The
     * camera writes the picture to this Uri, so the result intent's data is not used.
     */
    private Uri photoUri;//相机获取的照片的保存位置

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output Uri if the activity is destroyed while the camera app is in
        // front. Without it, photoUri would be null when the camera returns, and the crop would
        // get a null Uri.
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        Log.d(TAG, "PersonalSettingActivity onCreate-------->");
        setContentView(R.layout.activity_me_personal_info_detail);
        // Callbacks are created before the views and before any upload can be started from them.
        setCallback();
        initComponent();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "PersonalSettingActivity onResume-------->");
        // Runs on every resume, not only on create, so values changed in ModifyName, ModifyGender
        // or the other editors are shown when the user comes back.
        setUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.personal_info_set_portrait:
                showPicSelectMode();
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled pick, capture or crop leaves the
        // current avatar untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO_GRAPH://take a photo
                    // The camera case ignores data and uses the Uri saved by takePhoto or restored
                    // from instance state.
                    Uri uri = photoUri;
                    startPhotoZoom(uri);
                    break;
                case REQUEST_CODE_PICK_IMAGE:
                    uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    startPhotoZoom(uri);
                    break;
                // Result of the crop screen started by startPhotoZoom, whether the source was the
                // album or the camera.
                case REQUEST_CODE_PHOTO_RESOULT:
                    handleCameraPic(data);
                    break;
                default:
                    break;
            }
        }
        // super is reached for every request code and result code, including the early-return-free
        // cases above except a null album Uri.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * get image from album
     *
     */
    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(IMAGE_UNSPECIFIED);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * get avatar from cache
     *
     * @return
     */
    protected String getAvatarFromLocal() {
        SharedPreferences prefs = this.getSharedPreferences(
                "UserInfo", MODE_PRIVATE);
        // Returns an empty string when no "avatar_uri" has been stored in the "UserInfo"
        // preferences.
        String avatar_uri = prefs.getString("avatar_uri", "");
        return avatar_uri;
    }

    /**
     * 设置用户的信息
     */
    public void setUserInfo() {
        User mUser = SunflowerApplication.getInstance().getmUser();
        final String name = mUser.getName();
        final String phone = mUser.getPhone();
        final String gender = mUser.getGender();
        final String birthday = mUser.getBirthday();
        String avatar_uri = mUser.getAvatar_url();

        if (mUser != null) {
            nameTextView.setText(name);
            phoneTextView.setText(phone);

            if (birthday != null) {
                // Birthdays longer than ten characters are cut to their first ten. For example,
                // "2015-06-01T08:00:00" shows as "2015-06-01", while "2015-06-01" is shown as is.
                // A null birthday leaves the text view unchanged.
                if (birthday.length() <= 10) {
                    birthdayTextView.setText(birthday);
                } else {
                    birthdayTextView.setText(
                            mUser.getBirthday().substring(0, 10));
                }
            }

            /**
             * 设置用户的性别
             */
            setMyGender(gender);
            // Shows the stored avatar URL, with a gender-based placeholder if it is empty or fails
            // to load.
            setMyAvatar(avatar_uri);

        }
    }

    /**
     * 跳转到修改 手机号的页面
     *
     * @param view
     */
    public void modifyPhone(View view) {
        startActivity(new Intent(this, ModifyPhoneActivity.class));
    }

    /**
     * 跳转到修改密码的界面
     *
     * @param view
     */
    public void modifyPassword(View view) {
        startActivity(new Intent(this, ModifyPasswordActivity.class));
    }

    /**
     * 跳转到修改用户名的页面
     *
     * @param view
     */
    public void modifyName(View view) {
        Intent intent = new Intent(this, ModifyNameActivity.class);
        // Passes the text currently on screen as the starting value for the editor.
        String name = nameTextView.getText().toString();
        intent.putExtra("userName", name);
        startActivity(intent);
    }


    /**
     * 跳转到修改性别的页面
     *
     * @param view
     */
    public void modifyGender(View view) {
        Intent intent = new Intent(this, ModifyGenderActivity.class);
        // The value passed is the localized label set by setMyGender for "male" or "female", not
        // the raw gender string.
        String gender = genderTextView.getText().toString();
        intent.putExtra("gender", gender);
        startActivity(intent);
    }

    /**
     * 跳转到修改生日的页面
     *
     * @param view
     */
    public void modifyBirthday(View view) {
        Intent intent = new Intent(this, ModifyBirthDayActivity.class);
        String birthday = birthdayTextView.getText().toString();
        intent.putExtra("birthday",birthday);
        startActivity(intent);
    }

    /**
     * 保存图片
     *
     * @param bitmap
     */
    public void cacheAvatar(Bitmap bitmap) {
        Log.e(TAG, "保存图片");
        // Any earlier cached JPEG at the fixed per-user path is deleted first, so the file always
        // holds the latest crop.
        File f = new File(AVATAR_TEMP_PATH);
        if (f.exists()) {
            f.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(f);
            // Written as JPEG at quality 90. Open or write errors are only printed, and
            // handleCameraPic still uploads the bitmap bytes afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Log.i(TAG, "已经保存");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 处理拍照或者图片剪切
     *
     * @param data
     */
    public void handleCameraPic(Intent data) {
        //头像缓存并上传
        Uri uri = data.getData();
        // With return-data set to true, the crop screen returns the cropped bitmap in the "data"
        // extra. The null check on extras covers results without any extras.
        Bundle extra = data.getExtras();
        Bitmap photo = extra != null ? (Bitmap) extra.getParcelable("data") : null;
        if (photo != null) {
            Log.d("data", "Width:" + photo.getWidth() + "Height:"
                    + photo.getHeight());

            // The order is cache, then upload, then show the new bitmap at once, before the server
            // confirms. The failure callbacks later put the stored avatar back.
            cacheAvatar(photo);
            upLoadAvatarWithByte(ImageUtils.Bitmap2Bytes(photo));
            avatarImageView.setImageBitmap(photo);
        } else if (uri != null) {//裁剪不成功 使用原图
            // When there is no cropped bitmap, the file behind the Uri is uploaded as it is.
            upLoadAvatar(ImageUtils.getImageAbsolutePath(this, uri));
            // Fallback when no bitmap came back: the full image behind the Uri is uploaded by
            // absolute path and shown decoded from the Uri.
            avatarImageView.setImageBitmap(ImageUtils.getBitmapFromUri(uri,
                    this));
        } else {
            // Neither a bitmap nor a Uri came back, so nothing is uploaded and the user is asked
            // to pick another picture.
            Toast.makeText(this, "加载出现失误，请选择其他照片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传头像
     *
     * @param bytes
     */
    private void upLoadAvatarWithByte(byte[] bytes) {
        // The wait dialog opened here is closed in every branch of mUpdateAvatarCallback, and
        // again in mUpdateMeCallback when the chain continues.
        showBlankWaitDialog();
        ClientHttpService.updateImgWithBytes(bytes, mUpdateAvatarCallback);
    }

    /**
     * set image crop
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Starts the crop activity through the "com.android.camera.action.CROP" action on the
        // picked or captured image.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // a spec for cropping view
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // limit the picture size
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_RESOULT);
    }

    private void setCallback() {
        mUpdateAvatarCallback = new UpdateAvatarCallback();
        mUpdateAvatarCallback.setListener(new UpdateAvatarCallback.UpdateAvatarListener() {
            @Override
            public void success(UpdateAvatarResponse updateAvatarResponse, Response response) {
                dismissDialog();
                String avatar_uri;
                Log.d(TAG, "update avatar success------>");
                // URL of the uploaded image as the server returned it. It is saved on the profile
                // by the updateMe call below, not locally yet.
                avatar_uri = updateAvatarResponse.getImage_url();
                //删除头像的本地存储文件
                ExUtils.deleteFile(AVATAR_TEMP_PATH);
                //修改个人信息中的avatar_uri
                UpdateMe update = new UpdateMe();
                update.setAvatar_url(avatar_uri);
                ClientHttpService.getMeService().updateMe(update, mUpdateMeCallback);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "update avatar fail------>");
                dismissDialog();
                // After the shared network-error handling, the temp file is removed and the view
                // is reset to the avatar URL still held by the application user. This undoes the
                // preview shown by handleCameraPic.
                CommonUtils.networkCommonOnfailure(PersonalSettingActivity.this, error);

                File f = new File(AVATAR_TEMP_PATH);
                if (f.exists()) {
                    f.delete();
                }
                /** 配置图片默认的位置**/
                setMyAvatar(SunflowerApplication.getInstance().getmUser().getAvatar_url());
            }
        });
        mUpdateMeCallback = new UpdateMeCallback();
        mUpdateMeCallback.setListener(new UpdateMeCallback.UpdateMeListener() {
            @Override
            public void sucess(UserResponse userResponse, Response response) {
                Log.d(TAG, "update Me sucess------>");
                dismissDialog();
                User user = userResponse.getUser();
                // The new avatar URL is stored in the application only after the profile update
                // succeeds, so getmUser() elsewhere sees it from then on.
                SunflowerApplication.getInstance().saveUserAvatar(user.getAvatar_url());
                /** 配置图片**/
                setMyAvatar(user.getAvatar_url());
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "update Me fail------>");
                dismissDialog();
                CommonUtils.networkCommonOnfailure(PersonalSettingActivity.this,
                        error);

                // Same rollback as an upload failure. The image may already be on the server, but
                // the profile keeps its old avatar URL and that is what is shown.
                File f = new File(AVATAR_TEMP_PATH);
                if (f.exists()) {
                    f.delete();
                }
                /** 配置图片默认的位置**/
                setMyAvatar(
                        SunflowerApplication.getInstance().getmUser()
                                .getAvatar_url());
            }
        });

    }

    private void initComponent() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        avatarImageView = (ImageView) findViewById(R.id.avatar_img_personal_detail);
        nameTextView = (TextView) findViewById(R.id.personal_info_name_str);
        birthdayTextView = (TextView) findViewById(R.id.personal_info_age_str);
        genderTextView = (TextView) findViewById(R.id.personal_info_gender_str);
        phoneTextView = (TextView) findViewById(R.id.personal_info_phone_str);
        // Tapping the portrait row opens the album or camera chooser.
        findViewById(R.id.personal_info_set_portrait).setOnClickListener(this);
    }

    private void initView() {
        TextView actionBarTitle = (TextView) findViewById(R.id.title);
        actionBarTitle.setText(getString(R.string.me_personal_info));
        View actionBack = findViewById(R.id.back);
        actionBack.setOnClickListener(this);

        // The action bar's extra button gets a label but stays invisible and has no listener.
        TextView actionBarOther = (TextView) findViewById(R.id.other);
        actionBarOther.setVisibility(View.INVISIBLE);
        actionBarOther.setText(getString(R.string.save_user_info));
        actionBarOther.setOnClickListener(null);
    }


    /**
     * 设置用户的年龄
     *
     * @param birthday
     */
    private void setMyBirthday(String birthday) {
        String age = DateUtils.getAgetFromBirthday(birthday);
        birthdayTextView.setText(age);
    }

    /**
     * 设置用户的头像
     */
    private void setMyAvatar(String avatar_uri) {
        User user = SunflowerApplication.getInstance().getmUser();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The placeholder follows the current user's gender: the female image if it equals
        // GENDER_FEMALE's string, the male image for anything else, including null.
        if (User.GENDER_FEMALE.toString().equals(user.getGender())) {
            builder.showImageOnFail(R.drawable.default_parents_avatar_female);
            builder.showImageForEmptyUri(R.drawable.default_parents_avatar_female);
        } else {
            builder.showImageOnFail(R.drawable.default_parents_avatar_male);
            builder.showImageForEmptyUri(R.drawable.default_parents_avatar_male);
        }
        // Disk caching lets later visits show the avatar without fetching it again.
        builder.cacheOnDisk(true);
        DisplayImageOptions options = builder.build();
        // Stored avatar URLs are turned into full URLs by URLHelper before loading.
        ImageLoader.getInstance().displayImage(URLHelper.getAbsoluteUrl(avatar_uri), avatarImageView, options);
    }

    /**
     * 设置用户的性别
     */
    private void setMyGender(String gender) {
        // Only the raw values "male" and "female" are translated to localized labels. Any other
        // value is shown unchanged, and null leaves an empty text.
        if ("male".equals(gender)) {
            gender = getString(R.string.personal_info_sex_male);
        } else if ("female".equals(gender)) {
            gender = getString(R.string.personal_info_sex_female);
        }
        genderTextView.setText(gender);
    }

    /**
     * get avatar from ablum or camera
     */
    private void showPicSelectMode() {
        final BottomDialog dialog = new BottomDialog(this, R.style.MyDialogBottomNormal);
        // Item order matters: index 0 opens the album and 1 the camera. Index 2, cancel, falls to
        // the default case and does nothing.
        final String[] str = new String[]{getString(R.string.choose_from_album), getString(R.string.take_photo), getString(R.string.cancel)};
        dialog.setmTitle(getString(R.string.personal_info));
        dialog.setItemNames(str);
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

    /**
     * 启动相机 获取照片
     */
    private void takePhoto() {
        Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // A new output Uri is made for each capture and kept in photoUri, so the camera result can
        // find the file.
        photoUri = FileUtils.getPhotoUri(this);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(captureIntent,
                REQUEST_CODE_PHOTO_GRAPH);
    }

    /**
     * 上传头像
     *
     * @param path The absolutePath of avatar file
     */
    private void upLoadAvatar(String path) {
        showBlankWaitDialog();
        // Same callback as the byte upload, so both upload paths share the same success and
        // failure handling.
        ClientHttpService.updateImg(path, mUpdateAvatarCallback);
    }

    private String getPicPathByUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Reads the DATA column, the file path, of the first row that the media query returns for
        // the Uri.
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        return img_path;
    }
}
