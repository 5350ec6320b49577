/*
 * Shows the parents bound to the user passed in under "user_info", and lets the current super
 * parent hand that role to another parent. The list is fetched from the server on every resume
 * through a single ParentListCallback built in onCreate. Its success handler stores the list and
 * the first parent flagged super, then rebuilds the adapter. A row tap opens an option dialog
 * whose entries depend on whether the logged-in user is that super parent. The transfer call
 * updates the super flags locally, and the profile entry opens AddContactInfoActivity.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.contact.AddContactInfoActivity;
import com.evvebex.sunflower.adapter.BindParentsAdapter;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.Unbind;
import com.evvebex.sunflower.model.response.ChildrenListResponse;
import com.evvebex.sunflower.model.response.MsgResponse;
import com.evvebex.sunflower.model.response.ParentListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.CommonUtils;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchParentsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * The user whose parents are listed; its id keys both the list request and the transfer
     * request.
     */
    private User mUser;

    private List<User> parentList;

    private ParentListCallback callback;

    private BindParentsAdapter parentAdapter;
    private ChildrenListResponse getListCallback;

    /**
     * The first parent in the latest list whose is_super equals User.YES; it stays null until a
     * list containing one arrives.
     */
    private User mSuperParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_sb_setting);

        getInfoFromPreActivity();

        initView();
        // The callback must exist before onResume runs, because getParentListFromServer hands this
        // same instance to the request.
        setupCallback();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the list is reloaded after returning from a parent's profile.
        getParentListFromServer();
        super.onResume();
    }

    private void setupCallback() {
        callback = new ParentListCallback();
        callback.setListener(new ParentListCallback.ParentListCallbackListener() {


            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                CommonUtils.networkCommonOnfailure(WatchParentsListActivity.this, error);
            }

            @Override
            public void success(ParentListResponse parentListResponse,
                                Response arg1) {
                dismissDialog();
                parentList = parentListResponse.getParents();
                // Only the first match is kept; if no parent is flagged, mSuperParent keeps
                // whatever value it had before this response.
                for (int i = 0; i < parentList.size(); i++) {
                    if (User.YES.equals(parentList.get(i).getIs_super())) {
                        mSuperParent = parentList.get(i);
                        break;
                    }
                }
                updateParentList(parentList);
            }
        });
    }

    /**
     * A new adapter replaces the old one on each load; the item click listener is attached here,
     * so rows respond only after a successful load.
     */
    protected void updateParentList(List<User> parent_list) {
        parentAdapter = new BindParentsAdapter(this, parent_list);
        mListView.setAdapter(parentAdapter);
        mListView.setOnItemClickListener(this);
    }


    private void getInfoFromPreActivity() {
        Bundle bundle = getIntent().getExtras();
        // Expects a serialized User under the "user_info" key.
        mUser = (User) bundle.getSerializable("user_info");
    }

    private void initView() {
        Resources rs = getResources();
        mListView = (ListView) findViewById(R.id.list);
        TextView actionBarTitle = (TextView) findViewById(R.id.title);
        View actionBack = findViewById(R.id.back);
        actionBarTitle.setText(rs.getString(R.string.bind_parent_list));
        actionBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getParentListFromServer() {
        ClientHttpService.getChildService().getParentsList(mUser.getId(), callback);
        // The wait dialog is dismissed by either branch of the callback.
        showBlankWaitDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, final int position, long arg3) {
        String[] items;
        DialogInterface.OnClickListener listenner;
        // The transfer entry is offered only when the logged-in user's id equals the super
        // parent's id and the tapped row is someone else. In that case the dialog indexes are 0
        // transfer, 1 view, 2 cancel. Every other case shows only 0 view and 1 cancel.
        if (mSuperParent!=null && SunflowerApplication.getInstance().getmUser().getId().equals(mSuperParent.getId())) {
            if (parentList.get(position).getId().equals(mSuperParent.getId())) {
                items = new String[]{"查看Ta的资料", "取消"};
                listenner = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                viewParent(position);
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }else {
                items = new String[]{"转移超级家长给Ta", "查看Ta的资料", "取消"};
                listenner = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                turnPower(position);
                                break;
                            case 1:
                                viewParent(position);
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
        }else {
            items = new String[]{"查看Ta的资料", "取消"};
            listenner = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            viewParent(position);
                            break;
                        case 1:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        showMessageDialog(items, listenner);

    }

    /**
     * 转移权限给别人
     */
    private void turnPower(final int position) {
        // The request carries the watched user's id as eid and the chosen parent's id as userid.
        Unbind unbind = new Unbind();
        unbind.setEid(mUser.getId());
        unbind.setUserid(parentList.get(position).getId());
        ClientHttpService.getChildService().turn(unbind, new retrofit.Callback<MsgResponse>() {

            @Override
            public void success(MsgResponse msgResponse, Response arg1) {
                // Mirrors the change locally without refetching: the old super is cleared, the
                // target is set and becomes mSuperParent, and both mUser and the operating user
                // lose the super flag. After this, a second tap no longer offers the transfer
                // entry, because the logged-in id no longer matches.
                mSuperParent.setIs_super(User.NO);
                parentList.get(position).setIs_super(User.YES);
                mSuperParent=parentList.get(position);
                if (parentAdapter != null) {
                    parentAdapter.notifyDataSetChanged();
                }
                mUser.setIs_super(User.NO);
                SunflowerApplication.getInstance().getOperatingUser().setIs_super(User.NO);
                Toast.makeText(getApplicationContext(), "权限转移成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtils.networkCommonOnfailure(WatchParentsListActivity.this, error);
            }
        });
    }

    /**
     * 查看家长资料
     */

    private void viewParent(int position) {
        // The tapped User object is passed whole as the "mUser" extra, with type "parentinfo".
        Intent intent = new Intent(this, AddContactInfoActivity.class);
        intent.putExtra("type", "parentinfo");
        intent.putExtra("mUser", parentList.get(position));
        startActivity(intent);
    }


}
