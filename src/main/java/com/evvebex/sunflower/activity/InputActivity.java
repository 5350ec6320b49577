/*
 * Collects a verification message and sends it as a request to the user named by the "user_id"
 * extra. initView turns the title bar's spare view into a send button that checks the text and
 * calls addContact. addContact builds a SendRequests from the "type" extra and the logged-in user,
 * shows the wait dialog and posts it. SendRequestsCallback stores a returned contacts or parent
 * request locally and then offers a way back to MainActivity.
 */
package com.evvebex.sunflower.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.model.opt.FriendRequestsOpt;
import com.evvebex.sunflower.model.opt.ParentRequestsOpt;
import com.evvebex.sunflower.model.request.SendRequests;
import com.evvebex.sunflower.model.response.RequestsResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class InputActivity extends BaseActivity {

    private EditText mContentEditText;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        initView();
    }

    private void initView() {
        mContentEditText = (EditText) findViewById(R.id.content);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title bar's spare view is reused as the send button.
        View view = findViewById(R.id.other);
        ((TextView) view).setText(getString(R.string.invalidate_send));
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mContentEditText.getText().toString();
                // Only a fully empty text is rejected; a message of spaces alone passes.
                if ("".equals(content)) {
                    mContentEditText.setError(getString(R.string.input_spec));
                    mContentEditText.requestFocus();
                } else {
                    addContact(content);
                }
            }
        });

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.invalidate_request));
    }

    /**
     * The "type" extra must be present. For "class" the sender is the id of the user's in-memory
     * class; for any other type it is the user's own id.
     */
    public void addContact(String msg) {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        SendRequests sendRequests = new SendRequests();
        sendRequests.setType(type);
        if (type.equals("class")) {
            sendRequests.setFrom(SunflowerApplication.getInstance().getmUser().getClassInMemory()
                    .getId());
        } else {
            sendRequests.setFrom(SunflowerApplication.getInstance().getmUser().getId());
        }
        sendRequests.setText(msg);
        sendRequests.setTo(intent.getStringExtra("user_id"));
        showBlankWaitDialog();
        ClientHttpService.getRequestService().sendRequests(sendRequests, new SendRequestsCallback());
    }

    /**
     * The wait dialog opened in addContact is dismissed on both paths, after the base handler
     * runs.
     */
    class SendRequestsCallback extends NetworkHandler<RequestsResponse> {
        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
            dismissDialog();
            CommonUtils.networkCommonOnfailure(InputActivity.this, error);
        }

        @Override
        public void success(RequestsResponse response, Response response2) {
            super.success(response, response2);
            dismissDialog();
            Request req = response.getRequest();
            if (req != null) {
                // Only contacts and parent requests are stored locally; a parent request also sets
                // the manage-update flag on the application.
                if (req.getType() != null) {
                    if (req.getType().equals("contacts")) {
                        FriendRequestsOpt.getInstance().addLocalFriendRequest(response
                                .getRequest());
                    } else if (req.getType().equals("parent")) {
                        ParentRequestsOpt.getInstance().addLocalParentRequest(response.getRequest
                                ());

                        SunflowerApplication.getInstance().setManageUpdate(true);
                    }
                }
            }

            // Shown whether or not a request came back, and worded as fixed text rather than as a
            // string resource.
            showNetworkErrorDialog("发送请求成功,等待对方验证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // SINGLE_TOP with CLEAR_TOP closes the screens above an existing MainActivity
                    // and brings it forward instead of stacking a new one.
                    startActivity(new Intent(InputActivity.this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        }
    }
}
