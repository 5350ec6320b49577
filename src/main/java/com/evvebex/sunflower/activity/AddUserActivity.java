/*
 * Lets the user find another account by a typed or scanned number, then either open a contact-info
 * screen for it or bind it as a child. onCreate picks the title from the "start" extra and wires
 * the back, scan and search views to onClick. A search either calls searchUser, whose
 * SearchUserCallback decides where to go next, or calls bindChild and finishes on success. A scan
 * result is written into the text field and fed back through the same search click.
 */
package com.evvebex.sunflower.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.contact.AddContactInfoActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.Bind;
import com.evvebex.sunflower.model.response.BindResponse;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ZBarScannerActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddUserActivity extends BaseActivity implements OnClickListener {

    private View back;
    private LinearLayout scanLinearLayout;

    /**
     * Never assigned, so it holds 0 when used as the scanner's request code.
     */
    private int ZBAR_SCANNER_REQUEST;
    private EditText editText;

    private TextView title;

    private String type;
    /**
     * Set from the search response and passed on as the "mUser" extra; it stays null until a
     * search succeeds.
     */
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        // The "type" extra decides the search branch: "contacts" searches for a user, and any
        // other value binds a child. It must be present, since type.equals is called on it later.
        type = getIntent().getStringExtra("type");
        // The "start" extra must be present or equals throws; any value other than the two
        // activity names gives the add-contact title.
        if (getIntent().getStringExtra("start").equals("ManagerFragment")) {
            title.setText(R.string.manage_bind_child_title);
        } else if (getIntent().getStringExtra("start").equals("StudentMembersActivity")) {
            title.setText(R.string.manage_add_student);
        } else {
            title.setText(R.string.add_contact);
        }
        scanLinearLayout = (LinearLayout) findViewById(R.id.scanLinearLayout);

        scanLinearLayout.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit_note);
        findViewById(R.id.search).setOnClickListener(this);
    }

    /**
     * Same effect as the back case in onClick.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.scanLinearLayout:
                Intent intent = new Intent(AddUserActivity.this, ZBarScannerActivity.class);
                // Forwards the caller's "type" extra unchanged to the scanner.
                intent.putExtra("type", getIntent().getExtras().getString("type"));
                startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
                break;
            case R.id.search:
                String phone = editText.getText().toString().trim();
                // Accepts a trimmed number of at least five characters: " 12345 " passes as
                // "12345", while "1234" is rejected with an error shown on the field.
                if (TextUtils.isEmpty(phone) || phone.length() < 5) {
                    editText.setError(getString(R.string.search_number_not_correct));
                    editText.requestFocus();
                } else {
                    // Each path below dismisses this dialog in both its success and its failure
                    // callback.
                    showBlankWaitDialog();
                    if (type.equals("contacts")) {
                        ClientHttpService.getMeService()
                                .searchUser(phone, new SearchUserCallback());
                    } else {
                        // On success the screen closes without reading the response body; on
                        // failure the common network handler runs first.
                        ClientHttpService.getChildService().bindChild(new Bind(phone),
                                new Callback<CommonResponse<BindResponse>>() {
                                    @Override
                                    public void success(CommonResponse<BindResponse> bindResponseCommonResponse,
                                                        Response response) {
                                        dismissDialog();
                                        AddUserActivity.this.finish();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        CommonUtils.networkCommonOnfailure(AddUserActivity.this, error);
                                        dismissDialog();
                                    }
                                });
                    }
                }
                break;
        }
    }

    /**
     * Handles searchUser results; the base handler runs first in both callbacks.
     */
    class SearchUserCallback extends NetworkHandler<UserResponse> {
        @Override
        public void failure(RetrofitError retrofitError) {
            super.failure(retrofitError);
            dismissDialog();
            showCallbackErrDialog(retrofitError);
        }

        @Override
        public void success(UserResponse userResponse, Response response) {
            super.success(userResponse, response);
            dismissDialog();
            // mUser is used below without a null check, so the response must carry a user.
            mUser = userResponse.getUser();
            String typeString = getIntent().getStringExtra("type");
            // Continues to contact info when the type is contacts or the found account has the
            // student role; otherwise only the no_children message is shown and the screen stays
            // open.
            if (typeString.equals("contacts") || mUser.getRole().equals("student")) {
                Intent intent = new Intent(AddUserActivity.this, AddContactInfoActivity.class)
                        .putExtra("type", typeString)
                        .putExtra("mUser", mUser);
                startActivity(intent);
            } else {
                showNetworkErrorDialog(getString(R.string.no_children), null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for RESULT_OK, and then expects a non-null data intent. The scanned text goes
        // the way of a typed number.
        if (resultCode == Activity.RESULT_OK) {
            editText.setText(data.getStringExtra("SCAN_RESULT"));
            onClick(findViewById(R.id.search));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
