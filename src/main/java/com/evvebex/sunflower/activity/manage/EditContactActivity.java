/*
 * Edits one special-number contact. The name and phone fields are prefilled from the SpecialNumber
 * passed in the intent. Saving sends them, with the type and group extras, to the server under the
 * ids from "item_id" and "sp_id". The callback built in onCreate updates the local copy from the
 * reply and closes the screen; on failure it keeps the screen open and shows the error.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.SpecialNumber;
import com.evvebex.sunflower.model.opt.SpecialNumberOpt;
import com.evvebex.sunflower.model.request.SpecialNumberRequest;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.callbacks.EditSpecialNumberCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditContactActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEditText;
    private EditText phoneEditText;
    private String mUserId;
    private String mSPId;
    private SpecialNumber mSpecialNumber;

    private EditSpecialNumberCallback addCallback;

    /**
     * The extras must carry item_id, sp_id and item, and are read before initView because initView
     * prefills the fields from mSpecialNumber; the callback is built in onCreate, before any save
     * can be tapped.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_by_hand);
        mUserId = getIntent().getExtras().getString("item_id");
        mSPId = getIntent().getExtras().getString("sp_id");
        mSpecialNumber = (SpecialNumber) getIntent().getExtras().getSerializable("item");
        initView();
        setCallback();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.other) {
            String name = nameEditText.getText().toString();
            String phone = phoneEditText.getText().toString();
            // Name is checked before phone, so with both empty only the name field shows an error;
            // a value made only of spaces is not empty to TextUtils.isEmpty and passes.
            if (TextUtils.isEmpty(name)) {
                nameEditText.setError("姓名不能为空");
                nameEditText.requestFocus();
            } else if (TextUtils.isEmpty(phone)) {
                phoneEditText.setError("手机号码不能为空");
                phoneEditText.requestFocus();
            } else {
                upLordServer(name, phone);
            }
        }
    }

    private void setCallback() {
        addCallback = new EditSpecialNumberCallback();
        addCallback.setListener(new EditSpecialNumberCallback.SpecialNumberEditListener() {
            @Override
            public void success(SpecialNumber speRespon, Response response) {
                response.getBody().toString();
                // The local record is updated only when the reply has both a phone and an sp_id,
                // and it is tagged with this user's id first; either way the wait dialog closes
                // and the screen finishes.
                if (speRespon != null && speRespon.getPhone() != null && speRespon.getSp_id() != null) {
                    speRespon.setStudentId(mUserId);
                    SpecialNumberOpt.getInstance().editLocalSpecialNumber(speRespon);

                }
                dismissDialog();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                showCallbackErrDialog(error);
            }
        });
    }

    private void initView() {
        Resources rs = getResources();
        TextView actionBarTitle = (TextView) findViewById(R.id.title);
        View actionBack = findViewById(R.id.back);
        TextView actionBarOther = (TextView) findViewById(R.id.other);
        nameEditText = (EditText) findViewById(R.id.name_str);
        phoneEditText = (EditText) findViewById(R.id.phone_number_str);
        nameEditText.setText(mSpecialNumber.getName());
        phoneEditText.setText(mSpecialNumber.getPhone());

        actionBarTitle.setText(rs.getString(R.string.edit_people_manual));
        actionBarOther.setVisibility(View.VISIBLE);
        actionBarOther.setText(rs.getString(R.string.button_save));
        actionBarOther.setOnClickListener(this);
        actionBack.setOnClickListener(this);
    }

    /**
     * Type and group are taken unchanged from the starting intent; the wait dialog shown here is
     * closed by either callback branch.
     */
    private void upLordServer(String name, String phone) {
        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString("type");
        String group = bundle.getString("group");
        SpecialNumberRequest request = new SpecialNumberRequest();
        request.setName(name);
        request.setPhone(phone);
        request.setType(type);
        request.setGroup(group);
        showBlankWaitDialog();
        ClientHttpService.getSpecialNumberManageService().editSpecialNumber(mUserId, mSPId, request, addCallback);
    }
}
