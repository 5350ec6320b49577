/*
 * Lets the user enter a contact name and phone number by hand, either adding a new special number
 * for a user or editing an existing one. onCreate reads the operation type, user id, record id,
 * name and an optional existing record from the intent extras, then builds the views and prepares
 * the add callback. The name comes either from a free-text field or from a spinner of fixed
 * relation words, and a button swaps between the two. Saving checks both inputs, then upLordServer
 * or edit sends a SpecialNumberRequest. A successful response is written to local storage through
 * SpecialNumberOpt before the screen closes.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.SpecialNumber;
import com.evvebex.sunflower.model.opt.SpecialNumberOpt;
import com.evvebex.sunflower.model.request.SpecialNumberRequest;
import com.evvebex.sunflower.model.response.SpecialNumberResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 实现手动录入电话号码
 */
public class AddNumberCustomActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEditText;
    private EditText phoneEditText;
    private String mUserId;
    private SpecialNumberCallback addCallback;
    private Button btn_custom_name;
    private String mName;
    private Spinner spinner;
    private View layout_name_input;
    private String mOperaType;
    private String mSPId;
    private SpecialNumber mSpecialNumber;
    /**
     * The fixed relation names the spinner offers while free-text entry is hidden.
     */
    final String[] arr = new String[]{"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "叔叔", "阿姨",
            "舅舅", "舅妈", "姐姐", "妹妹", "哥哥", "弟弟", "同学", "老师", "邻居"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_by_hand);
        // getExtras() must be non-null; a missing key here just yields null.
        mOperaType = getIntent().getExtras().getString("opera_type");
        mUserId = getIntent().getExtras().getString("item_id");
        mSPId = getIntent().getExtras().getString("sp_id");
        mName = getIntent().getExtras().getString("name");
        mSpecialNumber = (SpecialNumber) getIntent().getExtras().getSerializable("item");
        initView();
        // Must run before any save, because upLordServer passes addCallback to the service.
        setCallback();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.other) {
            String name = nameEditText.getText().toString();
            // The name comes from whichever input is visible: the typed text or the spinner's
            // current item.
            if (layout_name_input.getVisibility() == View.VISIBLE) {
                name = nameEditText.getText().toString();
            } else {
                name = spinner.getSelectedItem().toString();
            }
            String phone = phoneEditText.getText().toString();
            if (TextUtils.isEmpty(name.trim())) {
                nameEditText.setError("姓名不能为空");
                nameEditText.requestFocus();
            } else if (TextUtils.isEmpty(phone.trim())) {
                // The error text is given as HTML so that it shows in the font colour set in the
                // markup.
                phoneEditText.setError(Html.fromHtml("<font color=#E10979>手机号码不能为空</font>"));
                phoneEditText.requestFocus();
            } else if ("opera_type_add".equals(mOperaType)) {
                upLordServer(name, phone);
            } else {
                edit(name, phone);
            }
        }
    }

    private void setCallback() {
        addCallback = new SpecialNumberCallback();
        addCallback.setListener(new SpecialNumberCallback.SpecialNumberChildrenListener() {

            @Override
            public void success(SpecialNumberResponse speRespon, Response response) {
                // The response is stored locally only when it carries a special number with a
                // server id. The dialog is dismissed and the screen closed either way.
                if (null != speRespon && speRespon.getSpecial_num() != null && speRespon.getSpecial_num().getSp_id() != null) {
                    // Tags the record with the user id from the intent before it is saved.
                    speRespon.getSpecial_num().setStudentId(mUserId);
                    SpecialNumberOpt.getInstance().addLocalSpecialNumber(speRespon.getSpecial_num());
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
        nameEditText = (EditText) findViewById(R.id.name_str);
        phoneEditText = (EditText) findViewById(R.id.phone_number_str);
        btn_custom_name = (Button) findViewById(R.id.btn_custom_name);
        spinner = (Spinner) findViewById(R.id.spinner_name);
        layout_name_input = findViewById(R.id.name_input);
        // When an existing record was passed in, its name and phone prefill the form.
        if (mSpecialNumber != null) {
            nameEditText.setText(mSpecialNumber.getName());
            phoneEditText.setText(mSpecialNumber.getPhone());
        }
        // Puts each cursor at the end of any prefilled text.
        phoneEditText.setSelection(phoneEditText.getText().length());
        nameEditText.setSelection(nameEditText.getText().length());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
        // A non-empty name extra opens the form in free-text mode; otherwise the spinner is shown
        // first.
        if (!TextUtils.isEmpty(mName)) {
            btn_custom_name.setText("常用");
            btn_custom_name.setBackgroundResource(R.drawable.button_red_image_bg);
            layout_name_input.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        } else {
            btn_custom_name.setText("自定义");
            btn_custom_name.setBackgroundResource(R.drawable.button_yellow_image_bg);
            layout_name_input.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
        }
        spinner.setAdapter(arrayAdapter);
        btn_custom_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Swaps modes so that exactly one of the text input and the spinner is visible,
                // and the button's label and colour change with each swap.
                if (layout_name_input.getVisibility() == View.VISIBLE) {
                    btn_custom_name.setText("自定义");
                    btn_custom_name.setBackgroundResource(R.drawable.button_yellow_image_bg);
                    layout_name_input.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    btn_custom_name.setText("常用");
                    btn_custom_name.setBackgroundResource(R.drawable.button_red_image_bg);
                    layout_name_input.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                }
            }
        });

        Resources rs = getResources();
        TextView actionBarTitle = (TextView) findViewById(R.id.title);
        View actionBack = findViewById(R.id.back);
        TextView actionBarOther = (TextView) findViewById(R.id.other);
        actionBarTitle.setText(rs.getString(R.string.add_people_manual));
        actionBarOther.setVisibility(View.VISIBLE);
        actionBarOther.setText(rs.getString(R.string.button_save));
        // The save action and back share onClick, which tells them apart by id.
        actionBarOther.setOnClickListener(this);
        actionBack.setOnClickListener(this);
    }

    private void upLordServer(String name, String phone) {
        Bundle bundle = getIntent().getExtras();
        // type and group come from the intent extras and are forwarded unchanged in the request.
        String type = bundle.getString("type");
        String group = bundle.getString("group");
        bundle.getString("student_id");

        SpecialNumberRequest request = new SpecialNumberRequest();
        request.setName(name);
        request.setPhone(phone);
        request.setType(type);
        request.setGroup(group);

        showBlankWaitDialog();
        // mUserId, taken from the "item_id" extra, identifies whose list receives the number; the
        // response goes to addCallback.
        ClientHttpService.getSpecialNumberManageService().addChildSpecialNumber(
                mUserId, request, addCallback);
    }

    private void edit(String name, String phone) {
        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString("type");
        String group = bundle.getString("group");
        SpecialNumberRequest request = new SpecialNumberRequest();
        request.setName(name);
        request.setPhone(phone);
        request.setType(type);
        request.setGroup(group);

        showBlankWaitDialog();

        // Updates record mSPId for mUserId. Unlike the add call, which returns a wrapped response,
        // this one returns a bare SpecialNumber.
        ClientHttpService.getSpecialNumberManageService().editSpecialNumber(
                mUserId, mSPId, request, new Callback<SpecialNumber>() {
                    @Override
                    public void success(SpecialNumber speRespon, Response response) {
                        // Saves locally only when the returned record has both a phone and a
                        // server id, then closes the screen regardless.
                        if (null != speRespon && speRespon.getPhone() != null && speRespon.getSp_id() != null) {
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
                }
        );

    }
}
