/*
 * Displays a contact's profile and lets the viewer call them, message them, open their QR code or
 * edit their details. The static start helpers pass a "mUser" User, a "userId", or both. onCreate
 * renders the passed User when offline, and when online it fetches fresh data by userId.
 * GetUserInfoCallback replaces the mUser field with the server copy, renders it and stores it
 * through the application. If the fetch fails it falls back to the passed User. The edit screen is
 * opened for a result, and the User it returns replaces the field and is rendered again.
 */
package com.evvebex.sunflower.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.me.MyQRCodeActivity;
import com.evvebex.sunflower.chat.IMChatActivity;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.URLHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageAvatar;
    private TextView name;
    private TextView textId;

    private TextView phoneNumber;
    private TextView genderTextView;
    private TextView ageTextView;
    private TextView heightTextView;
    private TextView weightTextView;
    private TextView gradeTextView;
    /**
     * Shared state read by setMyAvatar, sendMessage and the edit and QR launches. It is set from
     * the intent, then overwritten by the server response or by the edit result.
     */
    private User mUser;
    private String userId;
    private Button sendMessage;
    private View layout_qrcode;
    private View back;
    private TextView title;
    private TextView other;
    private Button btn_call;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        userId = getIntent().getStringExtra("userId");
        mUser = (User) getIntent().getSerializableExtra("mUser");
        other = (TextView) findViewById(R.id.other);
        other.setText("编辑");
        other.setVisibility(View.VISIBLE);
        other.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.contact_info);
        imageAvatar = (ImageView) findViewById(R.id.image_avatar);
        name = (TextView) findViewById(R.id.text_name);
        textId = (TextView) findViewById(R.id.text_id);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        phoneNumber.setOnClickListener(this);
        genderTextView = (TextView) findViewById(R.id.gender);
        ageTextView = (TextView) findViewById(R.id.age);
        heightTextView = (TextView) findViewById(R.id.height);
        weightTextView = (TextView) findViewById(R.id.weight);
        gradeTextView = (TextView) findViewById(R.id.grade);
        btn_call = (Button) findViewById(R.id.btn_call);
        sendMessage = (Button) findViewById(R.id.sendMessage);
        layout_qrcode = findViewById(R.id.layout_qrcode);
        layout_qrcode.setOnClickListener(this);
        // Offline, only the passed User is shown; if the activity was started with just a userId,
        // mUser is null and the views keep their layout defaults.
        if (!CommonUtils.isNetWorkConnected(this)) {
            initData();
        } else {
            showBlankWaitDialog();
            // The first start helper puts no "userId" extra, so in that case this request is made
            // with a null id.
            ClientHttpService.getMeService().getUserInfo(userId, new GetUserInfoCallback());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.other:
                Intent intentToEdit = new Intent();
                intentToEdit.putExtra("item", mUser);
                intentToEdit.setClass(this, WatchInfoSettingActivity.class);
                // Request code 0; onActivityResult reads the edited User back from the returned
                // "item" extra.
                startActivityForResult(intentToEdit, 0);
                break;
            case R.id.layout_qrcode:
                Intent intentQR = new Intent();
                intentQR.putExtra("item", mUser);
                intentQR.setClass(this, MyQRCodeActivity.class);
                startActivity(intentQR);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The returned User is applied only when the result code is RESULT_CANCELED and a data
        // intent came back; any other result leaves the screen unchanged.
        if (resultCode == RESULT_CANCELED) {
            if (intent != null) {
                User user = (User) intent.getExtras().getSerializable("item");
                mUser = user;
                setUserInfo(user);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Passes only the User, which is used offline or when the fetch fails.
     */
    public static void startContackInfoActivity(Context context, User user) {
        Intent intent = new Intent();
        intent.putExtra("mUser", user);
        intent.setClass(context, ContactInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes only an id, so nothing is shown unless the network fetch succeeds.
     */
    public static void startContackInfoActivity(Context context, String id, String start) {
        Intent intent = new Intent();
        intent.putExtra("userId", id);
        intent.putExtra("start", start);
        intent.setClass(context, ContactInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds a User from a stored Contact so there is something to show offline. Every constructor
     * argument that the Contact does not supply is filled with an empty string.
     */
    public static void startContackInfoActivity(Context context, String start, Contact contact) {
        Intent intent = new Intent();
        intent.putExtra("userId", contact.getContactId());
        intent.putExtra("start", start);
        User user = new User(contact.getContactId(), contact.getVisible_id(), contact.getRole(), contact.getPhone(), "", contact.getGender(), contact.getName(), contact.getBirthday(), contact.getAvatar_url(), "", "", "", "", "", "", "", "", "", "");
        intent.putExtra("mUser", user);
        intent.setClass(context, ContactInfoActivity.class);
        context.startActivity(intent);
    }


    public static void startContackInfoActivity(Context context, String start, User user) {
        Intent intent = new Intent();
        intent.putExtra("userId", user.getId());
        intent.putExtra("start", start);
        intent.putExtra("mUser", user);
        intent.setClass(context, ContactInfoActivity.class);
        context.startActivity(intent);
    }

    public void initData() {
        if (mUser != null) {
            setUserInfo(mUser);
        }
    }

    /**
     * The parameter shadows the field, but setMyAvatar reads the field. Every caller sets the
     * field to the same User first, which keeps the avatar and the text consistent.
     */
    private void setUserInfo(User mUser) {
        setMyAvatar();
        if (mUser.getName() != null) {
            name.setText(mUser.getName());
        }
        if (mUser.getVisible_id() != null) {
            textId.setText("ID:" + mUser.getVisible_id());
        }
        heightTextView.setText(mUser.getHeight() + "cm");
        weightTextView.setText(mUser.getWeight() + "kg");
        gradeTextView.setText(mUser.getGrade() + "年级");
        String telephone;
        // Watch devices show and dial the mobile number and hide messaging; other accounts use the
        // phone number and show the send-message button.
        if (mUser != null && User.DEVICE_TYPE_WATCH.equals(mUser.getDevice_type())) {
            if (!TextUtils.isEmpty(mUser.getPhone())) {
                phoneNumber.setText(mUser.getMobile());
            }
            sendMessage.setVisibility(View.GONE);
            telephone = mUser.getMobile();
        } else {
            if (!TextUtils.isEmpty(mUser.getPhone())) {
                phoneNumber.setText(mUser.getPhone());
            }
            sendMessage.setVisibility(View.VISIBLE);
            telephone = mUser.getPhone();
        }
        // The call button appears only when the chosen number is non-empty. ACTION_CALL places the
        // call directly rather than opening the dialer.
        if (!TextUtils.isEmpty(telephone)) {
            final String callNumber = telephone;
            btn_call.setVisibility(View.VISIBLE);
            btn_call.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
                    startActivity(intent);
                }
            });
        } else {
            btn_call.setVisibility(View.GONE);
        }
        String gender = mUser.getGender();
        // Known gender values are shown as localized strings; any other non-null value is shown
        // raw, and a null value leaves the field untouched.
        if (gender != null) {
            if (gender.equals("female")) {
                genderTextView.setText(R.string.personal_info_sex_female);
            } else if (gender.equals("male")) {
                genderTextView.setText(R.string.personal_info_sex_male);
            } else {
                genderTextView.setText(gender);
            }
        }
        String birthday = mUser.getBirthday();
        if (birthday != null) {
            ageTextView.setText(DateUtils.getAgetFromBirthday(birthday));
        }
    }


    /**
     * Takes a View, the signature used by click handlers declared in a layout; the onClick switch
     * above does not route to it.
     */
    public void sendMessage(View view) {
        if (mUser != null) {
            Intent intent = new Intent();
            intent.setClass(this, IMChatActivity.class);
            intent.putExtra("user_id", mUser.getId());
            intent.putExtra("user_name", mUser.getName());
            intent.putExtra("conversation_type", IMConversation.ConversationType.CONTACT);
            // With CLEAR_TOP, an IMChatActivity already in the task is brought forward and the
            // activities above it are closed, instead of another chat screen being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void setMyAvatar() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Only an exact match with GENDER_FEMALE picks the female default image; any other or null
        // gender falls back to the male default. The default shows both when loading fails and
        // when the URI is empty.
        if (User.GENDER_FEMALE.toString().equals(mUser.getGender())) {
            builder.showImageOnFail(R.drawable.default_map_avatar);
            builder.showImageForEmptyUri(R.drawable.default_map_avatar);
        } else {
            builder.showImageOnFail(R.drawable.default_map_avatar_male);
            builder.showImageForEmptyUri(R.drawable.default_map_avatar_male);
        }
        builder.cacheOnDisk(true);
        final DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(URLHelper.getAbsoluteUrl(mUser.getAvatar_url()), imageAvatar, options);
    }

    /**
     * 获取用户信息
     */
    class GetUserInfoCallback extends NetworkHandler<UserResponse> {

        @Override
        public void failure(RetrofitError error) {
            // The NetworkHandler base handling runs first, then the wait dialog shown in onCreate
            // is dismissed.
            super.failure(error);
            dismissDialog();
            // A User passed with the intent is still rendered when the fetch fails; only with
            // nothing to show does the common network error handling run.
            if (ContactInfoActivity.this.mUser != null) {
                initData();
            } else {
                CommonUtils.networkCommonOnfailure(ContactInfoActivity.this, error);
            }
        }

        @Override
        public void success(UserResponse userResponse, Response response) {
            super.success(userResponse, response);
            dismissDialog();
            // The server copy replaces whatever User the intent carried before rendering, so fresh
            // data always wins after a successful fetch.
            ContactInfoActivity.this.mUser = userResponse.getUser();
            initData();
            ((SunflowerApplication) getApplication()).updateContact(mUser);//更新数据库
        }
    }


}
