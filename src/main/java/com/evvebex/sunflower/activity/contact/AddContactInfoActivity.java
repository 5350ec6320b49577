/*
 * Shows another user's profile, passed in as the serializable "mUser" extra, and offers one action
 * chosen by the "type" extra. initComponent reads that type and sets the button's label or hides
 * it, then fills the views from the user. onClick acts on the same type. For "contacts" it checks
 * the local friend list for a duplicate and then opens InputActivity. Other types first call the
 * server's bindChild and open InputActivity only on success; "parentinfo" instead lets the phone
 * number open the dialer.
 */
package com.evvebex.sunflower.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.InputActivity;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.FriendContactsOpt;
import com.evvebex.sunflower.model.request.Bind;
import com.evvebex.sunflower.model.response.BindResponse;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddContactInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneNumberTextView;
    /**
     * Server id of the shown user, copied from mUser; it is sent as the "user_id" extra, wrapped
     * in the Bind request and matched against local contact ids, and stays null when no user was
     * passed.
     */
    private String id;
    /**
     * Read once from the "type" extra; both the button setup here and the branching in onClick
     * depend on it.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_info);
        // Both init methods look up views, so setContentView has to run before them.
        initTitle();
        initComponent();
    }

    private void initComponent() {
        ImageView imageAvatar = (ImageView) findViewById(R.id.image_avatar);
        TextView nameTextView = (TextView) findViewById(R.id.text_name);

        phoneNumberTextView = (TextView) findViewById(R.id.phone_number);
        phoneNumberTextView.setOnClickListener(this);

        TextView genderTextView = (TextView) findViewById(R.id.gender);
        TextView ageTextView = (TextView) findViewById(R.id.age);
        TextView textIdTextView = (TextView) findViewById(R.id.text_id);
        Button addContacts = (Button) findViewById(R.id.addContact);
        type = getIntent().getStringExtra("type");
        addContacts.setOnClickListener(this);
        // "parent" and "class" get the same bind label; no branch matches other values, which keep
        // the layout's default label and stay visible.
        if (type.equals("parent")) {
            addContacts.setText(getString(R.string.add_class_bind));
        } else if (type.equals("contacts")) {
            addContacts.setText(getString(R.string.add_contact));
        } else if (type.equals("class")) {
            addContacts.setText(getString(R.string.add_class_bind));
        } else if (type.equals("parentinfo")) {
            addContacts.setVisibility(View.INVISIBLE);
        }
        User mUser = (User) getIntent().getSerializableExtra("mUser");
        if (mUser != null) {
            String avatar_url = mUser.getAvatar_url();
            id = mUser.getId();
            String name = mUser.getName();
            String visibleId = mUser.getVisible_id();
            String gender = mUser.getGender();
            String phone = mUser.getPhone();
            String birthday = mUser.getBirthday();
            // Relative avatar paths are made absolute and cached under the avatar cache path;
            // unkown_person is the placeholder, and an empty or missing URL skips loading.
            if (avatar_url != null && !avatar_url.equals("")) {
                final String path = URLHelper.getAbsoluteUrl(avatar_url);
                ExUtils.loadImageByCacheType(path, R.drawable.unkown_person, imageAvatar, Constant.CacheType.AVATAR.getPath());
            }
            if (name != null) {
                nameTextView.setText(mUser.getName());
            }
            if (visibleId != null) {
                textIdTextView.setText("ID:" + visibleId);
            }
            // Only "male" and "female" are translated to localized strings; any other value is
            // shown as received.
            if (gender != null) {
                if (gender.equals("male")) {
                    gender = getString(R.string.personal_info_sex_male);
                } else if (gender.equals("female")) {
                    gender = getString(R.string.personal_info_sex_female);
                }
                genderTextView.setText(gender);
            }
            if (phone != null) {
                phoneNumberTextView.setText(phone);

            }
            if (birthday != null) {
                ageTextView.setText(DateUtils.getAgetFromBirthday(birthday));
            }
            // Hides the action when the shown user's phone equals the logged-in user's phone, so
            // the current user is not offered to add or bind themself.
            if (phone != null && phone.equals(SunflowerApplication.getInstance().getmUser().getPhone())) {
                addContacts.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void initTitle() {
        View back = findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);

        back.setOnClickListener(this);
        title.setText(R.string.contact_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.phone_number:
                // Tapping the number only opens the dialer in "parentinfo" mode; ACTION_DIAL
                // pre-fills the number without placing the call.
                if ("parentinfo".equals(type)) {
                    String tempPhoneString = "tel:" + phoneNumberTextView.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tempPhoneString));
                    startActivity(intent);
                }
                break;
            case R.id.addContact:
                // Scans every locally stored friend contact for the same id; a match shows the
                // "already exists" dialog instead of opening the input screen.
                if (type.equals("contacts")) {
                    boolean isExist = false;
                    List<Contact> contactFriendList = FriendContactsOpt.getInstance().getLocalFriendContacts();
                    for (Contact contact : contactFriendList) {
                        if (contact.getContactId().equals(id)) {
                            isExist = true;
                        }
                    }
                    if (isExist) {
                        showNetworkErrorDialog(getString(R.string.friend_contact_exist), null);
                    } else {

                        Intent intent = new Intent();
                        intent.putExtra("type", type);
                        intent.putExtra("user_id", id);
                        intent.setClass(this, InputActivity.class);
                        startActivity(intent);
                    }
                } else {

                    // Every type other than "contacts" takes this path. The server bind must
                    // succeed before InputActivity opens with the same "type" and "user_id"
                    // extras, and this screen then finishes.
                    ClientHttpService.getChildService().bindChild(new Bind(id), new Callback<CommonResponse<BindResponse>>() {
                        @Override
                        public void success(CommonResponse<BindResponse> bindResponse, Response retrofitResponse) {
                            Intent intent = new Intent();
                            intent.putExtra("type", type);
                            intent.putExtra("user_id", id);
                            intent.setClass(AddContactInfoActivity.this, InputActivity.class);
                            startActivity(intent);
                            dismissDialog();
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the shared network error handling runs and this screen
                            // stays open, so the user can retry.
                            CommonUtils.networkCommonOnfailure(AddContactInfoActivity.this, error);
                            dismissDialog();
                        }
                    });
                }
                break;
        }
    }


}
