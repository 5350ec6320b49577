/*
 * Shows a user's app white list and black list in two list views that a horizontal selector
 * switches between, and keeps both in step with local storage and the server. On start it fills
 * the lists from the local store, then replaces them with the server's copy when that arrives.
 * currentIndex is set by the selector and decides which list the add button, the delete menu and
 * the returned picker results act on. Network callbacks post to mHandler, which refreshes the
 * adapters on the thread that created the activity.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.AppListAdapter;
import com.evvebex.sunflower.dao.SpecialApps;
import com.evvebex.sunflower.model.opt.SpecialAppsOpt;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SpecialListResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.widget.SelectorHorizontal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

// 应用白名单，应用黑名单
public class AppWhiteBlackActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "FamilyNumberActivty";

    private final int APP_REQUEST_PICK = 0;

    /**
     * These values are indexes into mlistView, selector positions and values of currentIndex;
     * currentIndex starts at 0, so the white list is the target until the selector is clicked.
     */
    private static final int APP_WHITE = 0;
    private static final int APP_BLACK = 1;

    /**
     * Message codes for mHandler, so that adapter refreshes run on the handler's thread rather
     * than inside the network callbacks.
     */
    private static final int MSG_NETWORK_ERROR = 1;
    private static final int MSG_LIST_CHANGED = 2;


    private String mUserId;

    private ListView[] mlistView;

    private int currentIndex;

    public String mDeleteNumberId;

    /**
     * Replaced wholesale by the list returned from the picker, then appended to the active list.
     */
    private List<SpecialApps> mSelectList;

    private AppListAdapter mAppWhiteListAdapter;

    private AppListAdapter mAppBlackListAdapter;

    private List<SpecialApps> mAppWhiteList;

    private List<SpecialApps> mAppBlackList;

    /**
     * Scratch list reused on each add click to hand the apps already on either list to the picker.
     */
    private List<SpecialApps> mAppWhiteBlackList;

    // 网络错误提示及黑白名单刷新handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_ERROR:
                    // No break follows: after the error prompt, control falls through to
                    // MSG_LIST_CHANGED and both adapters are refreshed too.
                    CommonUtils.networkCommonOnfailure(AppWhiteBlackActivity.this,
                            (RetrofitError) msg.obj);
                    // 更新黑白名单适配器
                case MSG_LIST_CHANGED:
                    mAppWhiteListAdapter.notifyDataSetChanged();
                    mAppBlackListAdapter.notifyDataSetChanged();
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_write_black);
        // initView must run before the adapters are set below, because it allocates mlistView.
        initView();

        // The operating user's id keys the local lookup, the picker intent and each server call in
        // this activity.
        mUserId = SunflowerApplication.getInstance().getOperatingUser().getId();

        mSelectList = new ArrayList<SpecialApps>();
        mAppWhiteBlackList = new ArrayList<SpecialApps>();

        mAppWhiteList = new ArrayList<SpecialApps>();
        mAppBlackList = new ArrayList<SpecialApps>();
        mAppWhiteListAdapter = new AppListAdapter(this, mAppWhiteList, false);
        mAppBlackListAdapter = new AppListAdapter(this, mAppBlackList, false);
        mlistView[APP_WHITE].setAdapter(mAppWhiteListAdapter);
        mlistView[APP_BLACK].setAdapter(mAppBlackListAdapter);

        getSpecialApps(mUserId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any waiting dialog still open when the activity leaves the screen, such as one
        // shown for a pending delete.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both list views are registered for this menu in initView, so a long press on either list
        // offers the same delete entry.
        getMenuInflater().inflate(R.menu.delete_contact, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.delete_contact) {
            // Index in the list view that opened the menu. It is used to read the item here; success
            // removes that same item from the list it was read from.
            int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            SpecialApps applicationItem = null;
            String listType = null;

            // The list is chosen from currentIndex, not from the view that opened the menu, so the
            // position is read against the list of the current tab.
            if (currentIndex == APP_WHITE) {
                // 白名单
                applicationItem = mAppWhiteList.get(position);
                listType = "white_list";

            } else if (currentIndex == APP_BLACK) {
                // 黑名单
                applicationItem = mAppBlackList.get(position);
                listType = "black_list";
            }

            // The item and its list are captured now, so a tab switch before the server answers
            // does not change which list the success callback edits.
            final SpecialApps deletedItem = applicationItem;
            final List<SpecialApps> targetList =
                    currentIndex == APP_WHITE ? mAppWhiteList : mAppBlackList;

            // 显示等待框并请求删除
            showBlankWaitDialog();

            SpecialAppsOpt.getInstance().deleteSpecialApp(mUserId,
                    applicationItem.getApp_id(), listType, new retrofit.Callback<ResultResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                            dismissDialog();
                            // On failure the list is left as it was; the handler shows the error
                            // and then refreshes both adapters.
                            Message.obtain(mHandler,
                                    MSG_NETWORK_ERROR,
                                    error).sendToTarget();
                        }

                        @Override
                        public void success(ResultResponse result, Response response) {
                            dismissDialog();
                            // Removes by object rather than by the stored position, so a shift in
                            // the list during the request does not remove a different entry.
                            targetList.remove(deletedItem);
                            Message.obtain(mHandler,
                                    MSG_LIST_CHANGED,
                                    null).sendToTarget();

                        }
                    });
        }
        // The superclass result is returned for every menu item, including after a delete request
        // was started.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn:
                // 添加白名单/黑名单
                Intent intent = new Intent(AppWhiteBlackActivity.this,
                        AppManageActivity.class);
                // item_id carries the user id, and type follows the tab shown when the button is
                // pressed.
                intent.putExtra("item_id", mUserId);
                // type
                if (currentIndex == APP_WHITE) {
                    intent.putExtra("type", "white_list");
                } else {
                    intent.putExtra("type", "black_list");
                }
                //已经存在的列表
                mAppWhiteBlackList.clear();
                // Cleared first so repeated clicks do not pile up copies; black entries are added
                // before white ones.
                mAppWhiteBlackList.addAll(mAppBlackList);
                mAppWhiteBlackList.addAll(mAppWhiteList);
                // The cast is needed because putExtra takes a Serializable and the field is typed
                // as List; the ArrayList behind it implements Serializable.
                intent.putExtra("appItems", (Serializable) mAppWhiteBlackList);
                startActivityForResult(intent, APP_REQUEST_PICK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for APP_REQUEST_PICK is handled; a cancelled pick changes nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case APP_REQUEST_PICK:
                        mSelectList = (List<SpecialApps>) data
                                .getSerializableExtra("appItems");
                        // 更新Adapter

                        if (currentIndex == APP_WHITE) {
                            // Picked apps are appended to whichever tab is current on return, with
                            // no check against entries already present, and nothing is sent to the
                            // server here.
                            mAppWhiteList.addAll(mSelectList);
                            mAppWhiteListAdapter.notifyDataSetChanged();
                        } else {
                            mAppBlackList.addAll(mSelectList);
                            mAppBlackListAdapter.notifyDataSetChanged();
                        }

                        break;
                }
        }
    }

    /**
     * 刷新黑白名单
     */
    protected void updateAppList(List<SpecialApps> specialApps) {
        // 清空列表
        mAppWhiteList.clear();
        mAppBlackList.clear();

        // Any item whose type is not exactly "white_list" goes to the black list, so the two lists
        // together hold every input item.
        for (SpecialApps item : specialApps) {
            if (item != null && "white_list".equals(item.getType()))
                mAppWhiteList.add(item);
            else
                mAppBlackList.add(item);
        }

        // Both adapters are notified because both lists were cleared above.
        mAppWhiteListAdapter.notifyDataSetChanged();
        mAppBlackListAdapter.notifyDataSetChanged();
    }

    /**
     * 获得黑白名单
     */
    private void getSpecialApps(String studentId) {

        // 从数据库获取
        List<SpecialApps> list = SpecialAppsOpt.getInstance()
                .findAppListById(studentId);
        // Local data is shown at once; the server result below replaces it when it arrives.
        updateAppList(list);

        // 从网络获取
        SpecialAppsOpt.getInstance().getSpecialApps(studentId,
                new NetworkHandler<SpecialListResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the locally loaded lists stay on screen; the handler shows
                        // the error and refreshes.
                        Message.obtain(mHandler,
                                MSG_NETWORK_ERROR, error)
                                .sendToTarget();
                    }

                    @Override
                    public void success(SpecialListResponse result, Response response) {
                        // A null item list from the server keeps the locally loaded entries, while
                        // an empty one clears both tabs.
                        dismissDialog();
                        // 刷新列表
                        if (null != result.getApplicationItems())
                            updateAppList(result.getApplicationItems());

                    }
                });
    }

    private void initView() {
        initHead();
        initFoot();
        // setSelector runs before mlistView exists; this works because its listener reads
        // mlistView only when a tab is clicked.
        setSelector();

        // Two slots, indexed by APP_WHITE and APP_BLACK.
        mlistView = new ListView[2];

        mlistView[APP_WHITE] = (ListView) findViewById(R.id.appWriteList);
        mlistView[APP_BLACK] = (ListView) findViewById(R.id.appBlackList);

        mlistView[APP_WHITE].setOnItemClickListener(this);
        mlistView[APP_BLACK].setOnItemClickListener(this);

        registerForContextMenu(mlistView[APP_WHITE]);
        registerForContextMenu(mlistView[APP_BLACK]);
    }

    private void initHead() {
        TextView title = ((TextView) findViewById(R.id.title));
        View back = findViewById(R.id.back);
        title.setText(getString(R.string.app_manage));
        back.setOnClickListener(this);
    }

    private void initFoot() {
        TextView btn = ((TextView) findViewById(R.id.btn));
        btn.setOnClickListener(this);
    }

    private void setSelector() {
        SelectorHorizontal selector = ((SelectorHorizontal) findViewById(R.id.contactsSelector));
        // Name order must match APP_WHITE = 0 and APP_BLACK = 1, because the listener receives the
        // clicked position.
        selector.setNames(Arrays.asList(new String[]{getString(R.string.app_white), getString(R.string.app_black)}));
        selector.initView(this);
        selector.setOnSelectorHorizontalListener(new SelectorHorizontal.OnSelectorHorizontalListener() {
            @Override
            public void onClick(int position) {
                // Switching changes only visibility and currentIndex; both lists keep their
                // contents.
                switch (position) {
                    case APP_WHITE:
                        currentIndex = APP_WHITE;
                        mlistView[APP_WHITE].setVisibility(View.VISIBLE);
                        mlistView[APP_BLACK].setVisibility(View.GONE);
                        break;
                    case APP_BLACK:
                        currentIndex = APP_BLACK;
                        mlistView[APP_WHITE].setVisibility(View.GONE);
                        mlistView[APP_BLACK].setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

        });
    }
}
