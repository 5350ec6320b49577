package com.evvebex.sunflower.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.UpdateData;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.contact.WatchInfoSettingActivity;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.adapter.ManageItemAdapter;
import com.evvebex.sunflower.broadcastreceiver.CurrentAppReceiver;
import com.evvebex.sunflower.dao.ApplicationItem;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.ClassesDao;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.DaoSession;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.SupervisionDao;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.dao.UserDao;
import com.evvebex.sunflower.model.opt.ApplicationItemsOpt;
import com.evvebex.sunflower.model.opt.ClassInfoOpt;
import com.evvebex.sunflower.model.opt.FamilyContactsOpt;
import com.evvebex.sunflower.model.opt.ParentRequestsOpt;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.opt.UsersInfoOpt;
import com.evvebex.sunflower.model.request.Bind;
import com.evvebex.sunflower.model.response.BindResponse;
import com.evvebex.sunflower.model.response.ChildrenListResponse;
import com.evvebex.sunflower.model.response.ClassListResponse;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.tcp.TcpConnectionManager;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.ZBarScannerActivity;
import com.evvebex.sunflower.view.pull_to_refresh_listview.PullToRefreshBase;
import com.evvebex.sunflower.view.pull_to_refresh_listview.PullToRefreshListView;
import com.evvebex.sunflower.widget.PopWindowBound;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManagerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private String role = "";
    private int mShowSplashDetect = -1;
    private ManageItemAdapter manageItemAdapter;
    private List<Object> itemsList = new ArrayList<Object>();
    private CurrentAppReceiver mCurrentAppReceiver;
    private PullToRefreshListView mListView;
    private LinearLayout linearLayoutRemind;
    private View layoutView;
    private String mClickUserId = "";
    private WatchManagerFragment mManagerSbFragment;
    private ManageSbMobileFragment mManagerSbMobileFragment;
    private boolean mGotCurrentApp = false;
    // 当前正在被删除的联系人
    private Request mTobeDeleteRequests;
    private Request mRequest;
    private FragmentMangeInterface mOnEnterListener;
    private int ZBAR_SCANNER_REQUEST;
    /**
     * Created with the fragment, so it exists before registerOnCurrentAppListener registers it.
     */
    private ConnectionChangeReceiver mNetworkReceiver = new ConnectionChangeReceiver();
    private View networkTipView;

    /**
     * STUDENT and CLASS select the work of the database threads; REQUEST is not handled by them.
     */
    private enum ManageType {
        STUDENT,
        CLASS,
        REQUEST
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnEnterListener = (FragmentMangeInterface) activity;
        } catch (ClassCastException e) {
            // 方法不能被调用
            new Throwable("back function should be register");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("ManageFragment", "onCreateView");
        layoutView = inflater.inflate(R.layout.fragment_manage, container, false);
        initView(layoutView);
        //注册接受当前应用广播
        registerOnCurrentAppListener();
        // The flag starts raised, so the first onHiddenChanged(false) after creation reloads data.
        SunflowerApplication.getInstance().setManageUpdate(true);
        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The role is read on every resume. getData fetches the children for "parent" and the
        // classes for other roles.
        role = SunflowerApplication.getInstance().getmUser().getRole();
        // A fresh adapter is built over itemsList each resume and bound together with the click
        // and context-menu handlers.
        manageItemAdapter = new ManageItemAdapter(getActivity(), itemsList);
        mListView.setAdapter(manageItemAdapter);
        mListView.setOnItemClickListener(this);
        registerForContextMenu(mListView);
        View titleView = getView().findViewById(R.id.title);
        // Only parents get the bind button in the title bar.
        if (role.equals("parent")) {
            ((TextView) titleView).setText(getActivity().getString(R.string.main_manage_child));
            final View viewBound = getView().findViewById(R.id.other);
            viewBound.setVisibility(View.VISIBLE);
            ((TextView) viewBound).setText(getActivity().getString(R.string.add_bind));
            viewBound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popOutSettingWindow(viewBound);
                }
            });
        } else {
            ((TextView) titleView).setText(getActivity().getString(R.string.main_manage_class));
        }
        showSplash();
        getData();
    }

    /*
     * 弹出设置选择
     */
    private void popOutSettingWindow(View parentView) {
        PopWindowBound popWindow = new PopWindowBound(getActivity());
        popWindow.setOnPopUpWindowSelected(new PopWindowBound.OnPopUpWindowSelected() {
            @Override
            public void onClick(int status) {
                // Status 0 opens manual IMEI entry; status 1 opens the QR scanner in parent mode.
                switch (status) {
                case 0:
                    MobclickAgent.onEvent(getActivity(), "bound_imei");
                    final Dialog dialog = new Dialog(getActivity());
                    View contentView = getActivity().getLayoutInflater().inflate(R.layout.input_dialog_imei, null);
                    dialog.setContentView(contentView);
                    dialog.setTitle("IMEI绑定");
                    final EditText input = (EditText) contentView.findViewById(R.id.et_input);
                    final EditText inputConfirm = (EditText) contentView.findViewById(R.id.et_input_confirm);
                    View btnConfirm = contentView.findViewById(R.id.btn_confirm);
                    View btnCancel = contentView.findViewById(R.id.btn_cancel);

                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String inputString = input.getText().toString();
                            String inputConfirmString = inputConfirm.getText().toString();
                            // Only the length is checked. Any 15 characters pass, and the
                            // confirmation must match exactly.
                            if (TextUtils.isEmpty(inputString) || inputString.length() != 15) {
                                ExToast.getInstance().show("请输入15位的IMEI号！");
                            } else {
                                if (TextUtils.isEmpty(inputConfirmString)) {
                                    ExToast.getInstance().show("请再次输入IMEI号");
                                } else if (!inputString.equals(inputConfirmString)) {
                                    ExToast.getInstance().show("两次输入的IMEI号不一致");
                                } else {
                                    bindChild(inputString);
                                    dialog.cancel();
                                }
                            }
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    break;
                case 1:
                    MobclickAgent.onEvent(getActivity(), "bound_qr");
                    Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
                    intent.putExtra("type", "parent");
                    startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
                    break;
                }
            }
        });
        popWindow.showPopupWindow(parentView);
    }

    private void bindChild(final String bindKey) {
        ClientHttpService.getChildService().bindChild(new Bind(bindKey),
                new Callback<CommonResponse<BindResponse>>() {
                    @Override
                    public void success(final CommonResponse<BindResponse> response, Response arg1) {
                        // Only the literal "1" counts as a first binding, which leads to the child
                        // profile setup. Any other value, including null, shows the notice that
                        // the request went to the super parent.
                        if ("1".equals(response.getData().getFirstbind())) {
                            ((BaseActivity) getActivity()).showAlertOKDialog("绑定孩子成功，请完善孩子资料",
                                    "提示", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent();
                                            User user = new User();
                                            user.setId(response.getData().getId());
                                            // The entered IMEI travels with the new user as seid
                                            // into WatchInfoSettingActivity.
                                            user.setSeid(bindKey);
                                            intent.putExtra("item", user);
                                            intent.setClass(getActivity(), WatchInfoSettingActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            ((BaseActivity) getActivity()).showAlertOKDialog("验证请求已经发送给超级家长",
                                    "提示", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    });
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CommonUtils.networkCommonOnfailure(getActivity(), error);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned code is a watch's bind key, bound like an entered IMEI.
        if (requestCode == ZBAR_SCANNER_REQUEST && resultCode == Activity.RESULT_OK) {
            bindChild(data.getStringExtra("SCAN_RESULT"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        role = null;
        mOnEnterListener = null;
        // 取消注册广播
        getActivity().unregisterReceiver(mCurrentAppReceiver);
        getActivity().unregisterReceiver(mNetworkReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if ((menu == null) || (v == null) || (menuInfo == null)) {
            return;
        }
        // Only Request rows get the delete menu. The row is remembered in mTobeDeleteRequests
        // until a menu item is chosen.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (position >= 0) {
            Object object = manageItemAdapter.getItem(position);
            if (object instanceof Request) {
                mTobeDeleteRequests = (Request) object;
                getActivity().getMenuInflater().inflate(R.menu.delete_contact, menu);
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean bret = true;
        // Selecting delete is consumed here and returns true. Other items go to the superclass.
        if (item.getItemId() == R.id.delete_contact) {
            if (mTobeDeleteRequests != null) {
                mTobeDeleteRequests = null;
            }
        } else {
            bret = super.onContextItemSelected(item);
        }

        return bret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // The flag is reset before getData, so one pending change causes one reload, not one
            // per show.
            if (SunflowerApplication.getInstance().isManageUpdate()) {
                SunflowerApplication.getInstance().setManageUpdate(false);

                getData();
            } else {
                // With no pending change, parent rows are refreshed in place from the local
                // contacts, without a network call. Users take name and avatar from their own
                // contact. Requests take them from the contact of their target, and only when they
                // carry an opposite user.
                if ("parent".equals(SunflowerApplication.getInstance().getmUser().getRole())) {
                    List<Object> objects = manageItemAdapter.getmDataList();
                    for (int i = 0; i < objects.size(); i++) {
                        Object item = objects.get(i);
                        if (item instanceof User) {
                            User user = (User) item;
                            Contact ct = SunflowerApplication.getInstance().findContactById(user.getId());
                            if (ct != null) {
                                user.setName(ct.getName());
                                user.setAvatar_url(ct.getAvatar_url());
                            }
                        } else if (item instanceof Request) {
                            Request request = (Request) item;
                            Contact ct = SunflowerApplication.getInstance().findContactById(request.getTo());
                            if (ct != null && request.getUserOpposite() != null) {
                                request.getUserOpposite().setName(ct.getName());
                                request.getUserOpposite().setAvatar_url(ct.getAvatar_url());
                            }
                        }
                    }
                    // 不用每次全部刷新
                    manageItemAdapter.setmDataList(objects);
                }
            }

            // 重新显示时清空mClickUserId，允许再次进入孩子管理界面
            mClickUserId = "";
            mManagerSbFragment = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ManageItemAdapter.ManageItemHolder holder = (ManageItemAdapter.ManageItemHolder) view.getTag();
        // Request rows do nothing on tap.
        if (holder.getType() == ManageItemAdapter.ItemType.REQUEST) {
        } else {
            if (role.equals("parent")) {
                // The tap position is shifted down by one before indexing the data list, so the
                // row at position 1 maps to element 0 of getmDataList().
                User tempUser = (User) manageItemAdapter.getmDataList().get((position - 1));
                // A child screen opens only while mClickUserId is empty. It is then set to that
                // child's id, so repeated taps cannot push a second fragment. onHiddenChanged
                // clears it when this fragment is shown again.
                if (mClickUserId.equals("")) {
                    mManagerSbFragment = new WatchManagerFragment();
                    mManagerSbMobileFragment = new ManageSbMobileFragment();
                    SunflowerApplication.getInstance().setOperatingUser(tempUser);
                    if (mOnEnterListener != null) {
                        // 根据设备类型进入不同的界面
                        if (User.DEVICE_TYPE_WATCH.equals(tempUser.getDevice_type())) {
                            mOnEnterListener.onEnterFragment(mManagerSbFragment);
                        } else {
                            mOnEnterListener.onEnterFragment(mManagerSbMobileFragment);
                        }
                    }
                    mClickUserId = tempUser.getId();
                }
            } else {
                // For non-parents a class row sets the user's current classes, then opens class
                // management with the row's id and name.
                if (holder.getClasses() != null) {
                    SunflowerApplication.getInstance().getmUser().setClasses(holder.getClasses());
                    ManageClassFragment managerFragment = ManageClassFragment.getInstance(holder.getItemID(),
                            holder.getName());
                    if (mOnEnterListener != null) {
                        mOnEnterListener.onEnterFragment(managerFragment);
                    }
                }
            }
        }
    }

    /**
     * 改变某个用户的在线状态
     *
     * @param id       用户id
     * @param isOnline
     */
    public void changeUserStatus(String id, boolean isOnline) {
        manageItemAdapter.changeOnlineStatus(id, isOnline);
    }

    public void updateData(boolean immediately) {
        // While hidden, a non-immediate update only raises the app-wide flag. onHiddenChanged
        // fetches once the fragment is shown again. Passing true forces the fetch even while
        // hidden.
        if (isHidden() && !immediately) {
            SunflowerApplication.getInstance().setManageUpdate(true);
        } else {
            getData();
        }
    }

    /**
     * 获取所有孩子的超级家长
     *
     * @param userList
     */
    public void getAllChildSupervision(List<User> userList) {
        // Each child gets its own callback, so each reply is persisted under that child's id.
        for (User tempUser : userList) {
            GetUserSupervisionsCallback callback = new GetUserSupervisionsCallback(tempUser);
            tempUser.setNetworkCallback(callback);
            tempUser.getUserSupervision();
        }
    }

    /**
     * 获取当前的孩子，并把孩子保存到联系人中
     */
    public void saveAllChildToContacts(List<User> tempList) {
        // 保存所有子女到本地联系人
        if (tempList.size() > 0) {
            hideSplash();
            List<Contact> contacts = new ArrayList<Contact>();
            Contact tempContact;
            for (int i = 0; i < tempList.size(); i++) {
                User user = tempList.get(i);
                // Every child is stored as a family contact owned by the current user's id.
                tempContact = new Contact("family",
                        "00",
                        user.getId(),
                        user.getVisible_id(),
                        user.getName(),
                        user.getRole(),
                        user.getGender(), user.getBirthday(), user.getPhone(),
                        user.getAvatar_url(), SunflowerApplication.getInstance().getmUser().getId());
                contacts.add(tempContact);
            }
            FamilyContactsOpt.getInstance().setLocalFamilyContacts(contacts);
        }
    }

    /**
     * 如果有好友请求的对象已经是本地列表中的孩子，就重新加载本地请求列表
     *
     * @param tempList
     */
    public void checkParentRequests(List<User> tempList) {
        List<Request> reqList = ParentRequestsOpt.getInstance().getLocalParentRequests();
        // deleteList is only tested for emptiness. If any local request targets a listed child,
        // the request list is read again and appended as REQUEST rows. A request matching several
        // children is added to deleteList once per match.
        List<Request> deleteList = new ArrayList<Request>(2);
        for (Iterator<Request> itReq = reqList.iterator(); itReq.hasNext(); ) {
            Request request = itReq.next();
            if (request != null && request.getTo() != null) {
                for (Iterator<User> itUser = tempList.iterator(); itUser.hasNext(); ) {
                    User user = itUser.next();
                    if (user != null && user.getId() != null && request.getTo().equals(user.getId())) {
                        deleteList.add(request);
                    }
                }
            }
        }
        if (!deleteList.isEmpty()) {
            reqList = ParentRequestsOpt.getInstance().getLocalParentRequests();
            manageItemAdapter.addAll(reqList, ManageItemAdapter.ItemType.REQUEST);
        }
    }

    private void getChildrenList() {
        Log.d("------> getChildren", String.valueOf(UsersInfoOpt.getInstance() == null));
        // 初始化孩子数据
        List<User> userList = UsersInfoOpt.getInstance().getLocalUsers();
        // Locally stored children are shown at once, before the network reply arrives.
        if (userList != null) {
            manageItemAdapter.addAll(userList, ManageItemAdapter.ItemType.USER);
        }
        ClientHttpService.getChildService().getBindChild(
                new GetChildrenListCallback());
    }

    private void getClassList() {
        ClientHttpService.getClassService().getClassList(
                new GetClassListCallback());
    }

    private void initView(View layoutView) {
        View backView = layoutView.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        mListView = (PullToRefreshListView) layoutView.findViewById(R.id.list);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (getActivity() != null) {
                    // The last-updated label shows the abbreviated date and time of this pull.
                    String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    getData();
                }
            }
        });

        linearLayoutRemind = (LinearLayout) layoutView.findViewById(R.id.linearLayoutRemind);
        networkTipView = layoutView.findViewById(R.id.network_tip);
    }

    private void showSplash() {
        boolean show = SunflowerApplication.getInstance().getSplashStatus();

        if (show) {
            linearLayoutRemind.setVisibility(View.VISIBLE);
        } else {
            linearLayoutRemind.setVisibility(View.GONE);
        }
    }

    private void hideSplash() {
        // Besides hiding the reminder, this saves the splash status that showSplash reads on the
        // next resume.
        SunflowerApplication.getInstance().saveSplashStatus();
        linearLayoutRemind.setVisibility(View.GONE);
    }

    public void getData() {
        if (CommonUtils.isNetWorkConnected(getActivity())) {
            networkTipView.setVisibility(View.GONE);
        } else {
            networkTipView.setVisibility(View.VISIBLE);
        }
        if (role.equals("parent")) {
            getChildrenList();
        } else {
            getClassList();
        }
    }

    public void removeUser(User user) {
        // The loop breaks right after remove, so the iterator is never advanced over a modified
        // list. Only the first user with a matching id is removed.
        for (Object object : itemsList) {
            if (object instanceof User && user.getId().equals(((User) object).getId())) {
                itemsList.remove(object);
                manageItemAdapter.notifyDataSetChanged();
                // The reminder reappears when removing the last row leaves the adapter empty.
                if (manageItemAdapter.getCount() < 1) {
                    linearLayoutRemind.setVisibility(View.VISIBLE);
                } else {
                    linearLayoutRemind.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    private void getAllClassSupervision(List<?> itemsList) {
        // Non-Classes entries are skipped. Each class gets its own callback keyed by its id.
        for (Object object : itemsList) {
            if (object instanceof Classes) {
                Classes classes = (Classes) object;
                GetClassSupervisionsCallback callback = new GetClassSupervisionsCallback(classes);
                classes.setNetworkCallback(callback);
                ((Classes) object).getClassSupervision();
            }
        }
    }

    /**
     * 注册当前应用广播
     */
    private void registerOnCurrentAppListener() {
        // 设置需要过滤的类型
        mCurrentAppReceiver = new CurrentAppReceiver();
        IntentFilter currentAppFilter = new IntentFilter("child.app.now");
        mCurrentAppReceiver.setCurrentAppListener(new CurrentAppReceiver.OnCurrentAppListener() {
            @Override
            public void onMessageArrival(CurrentAppReceiver.CurrentApp app) {
                // A current-app broadcast updates the matching row and is also stored as an
                // application item.
                manageItemAdapter.setCurrentAppItem(app);
                ApplicationItemsOpt.getInstance().addOrUpdateAppItems(new ApplicationItem(app));
            }
        });
        getActivity().registerReceiver(mCurrentAppReceiver, currentAppFilter);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetworkReceiver, filter);
    }

    private void getChildrenCurrentApp(List<User> list) {
        Iterator<User> iterator = list.iterator();
        User user;
        while (iterator.hasNext()) {
            user = iterator.next();
            // The current app is requested for every child, with the current user's id as the
            // requester.
            TcpConnectionManager.getInstance().getChildCurrentApp(
                    SunflowerApplication.getInstance().getmUser().getId(), user.getId());
        }
    }

    class GetClassSupervisionsCallback implements NetworkFeedCallback<SupervisionListResponse> {
        Classes clazz;

        public GetClassSupervisionsCallback(Classes cls) {
            clazz = cls;
        }

        @Override
        public void failure(RetrofitError error) {
            CommonUtils.networkCommonOnfailure(getActivity(), error);
            // The adapter is redrawn whether the supervision request succeeds or fails.
            manageItemAdapter.notifyDataSetChanged();
        }

        @Override
        public void success(SupervisionListResponse visionList, Response arg2) {
            manageItemAdapter.notifyDataSetChanged();
            // 持久化超级家长列表
            if (visionList != null && visionList.getSupervisions() != null) {
                // Supervisions are persisted only when the reply has a list and the class has an
                // id.
                if (clazz.getId() != null) {
                    SupervisionOpt.getInstance().PersistentSupervisionList(visionList.getSupervisions(),
                            clazz.getId());
                }
            }
        }

    }

    class GetChildrenListCallback extends NetworkHandler<ChildrenListResponse> {
        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
            // The pull-to-refresh spinner is stopped first in both outcomes, before any work that
            // depends on the activity.
            mListView.onRefreshComplete();
            if (getActivity() != null) {
                CommonUtils.networkCommonOnfailure(getActivity(), error);
            }
            // On failure the list falls back to the locally stored children. The contacts are
            // rebuilt from them, and online status is queried again.
            List<User> userList = UsersInfoOpt.getInstance().getLocalUsers();
            if (userList != null) {
                manageItemAdapter.addAll(userList, ManageItemAdapter.ItemType.USER);
                saveAllChildToContacts(userList);
                TcpConnectionManager.getInstance().queryOnlineUsers();
            }
            // The reminder layout is visible exactly when the adapter ends up with no rows.
            if (manageItemAdapter.getCount() < 1) {
                linearLayoutRemind.setVisibility(View.VISIBLE);
            } else {
                linearLayoutRemind.setVisibility(View.GONE);
            }
        }

        @Override
        public void success(ChildrenListResponse arg0, Response arg1) {
            super.success(arg0, arg1);
            mListView.onRefreshComplete();
            if (arg0 != null) {
                List<User> tempList = arg0.getObjectChildren();
                // 保存到本地数据库
                UsersInfoOpt.getInstance().updateLocalUsers(tempList);
                manageItemAdapter.addAll(tempList, ManageItemAdapter.ItemType.USER);
                // An empty server list is the only path that removes local family contacts, since
                // saveAllChildToContacts ignores empty input.
                if (tempList.isEmpty()) {
                    FamilyContactsOpt.getInstance().deleteLocalFamilyContacts();
                } else {
                    saveAllChildToContacts(tempList);
                }

                // Every returned child is marked for both a supervision and an eye-protect
                // refresh. This replaces the whole app-wide update list.
                List<UpdateData> updateDatas = new ArrayList<UpdateData>();
                for (Object object : tempList) {
                    UpdateData tempData = new UpdateData();
                    tempData.setId(((User) object).getId());
                    tempData.setUpdateSupervision(true);
                    tempData.setUpdateEyesProtect(true);
                    updateDatas.add(tempData);
                }
                SunflowerApplication.getInstance().setUpdateDatas(updateDatas);

                TcpConnectionManager.getInstance().queryOnlineUsers();
            }
            if (manageItemAdapter.getCount() < 1) {
                linearLayoutRemind.setVisibility(View.VISIBLE);
            } else {
                linearLayoutRemind.setVisibility(View.GONE);
            }
        }

    }

    class GetClassListCallback extends NetworkHandler<ClassListResponse> {
        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
            ((BaseActivity) getActivity()).showCallbackErrDialog(error);
            List<Classes> classList = ClassInfoOpt.getInstance().getClassesList();
            // On failure the locally stored classes are shown. The reminder is hidden only if
            // there is at least one.
            manageItemAdapter.setmDataList(classList);
            if (classList.size() > 0) {
                hideSplash();
            }
            getAllClassSupervision(classList);
        }

        @Override
        public void success(ClassListResponse arg0, Response arg1) {
            super.success(arg0, arg1);

            if (arg0 != null) {
                // A null body keeps the previous itemsList, so the adapter and the database thread
                // reuse it.
                itemsList = arg0.getObjectclasses();
            }

            manageItemAdapter.setmDataList(itemsList);
            if (itemsList.size() > 0) {
                hideSplash();
            }

            // The database write runs on its own thread. It works on the same list the adapter now
            // shows, so setUserkey changes those displayed objects too.
            UpdateDataBase updater = new UpdateDataBase(itemsList, ManageType.CLASS);
            updater.start();
        }
    }

    class GetUserSupervisionsCallback implements NetworkFeedCallback<SupervisionListResponse> {
        User mUser;

        public GetUserSupervisionsCallback(User user) {
            mUser = user;
        }

        @Override
        public void failure(RetrofitError error) {
            CommonUtils.networkCommonOnfailure(getActivity(), error);
            manageItemAdapter.notifyDataSetChanged();
        }

        @Override
        public void success(SupervisionListResponse visionList, Response arg2) {
            manageItemAdapter.notifyDataSetChanged();

            // 持久化超级家长列表
            if (visionList != null && visionList.getSupervisions() != null) {
                if (mUser.getId() != null) {
                    SupervisionOpt.getInstance().PersistentSupervisionList(visionList.getSupervisions(), mUser.getId());
                    // Supervisions are copied onto the operating user only if this child is the
                    // one that was tapped and its watch fragment is still referenced.
                    // onHiddenChanged nulls mManagerSbFragment, so replies that arrive after
                    // returning here only persist.
                    if (mClickUserId.equals(mUser.getId()) && mManagerSbFragment != null) {
                        SunflowerApplication.getInstance().getOperatingUser()
                                .setmUserSupervision(visionList.getSupervisions());
                    }
                }
            }
        }
    }

    class UpdateDataBase extends Thread {
        private List dataList;
        private ManageType mType;

        public UpdateDataBase(List list, ManageType type) {
            dataList = list;
            mType = type;
        }

        @Override
        public void run() {
            DaoSession daoSession = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession();
            switch (mType) {
            case STUDENT:
                UserDao userDao = daoSession.getUserDao();
                userDao.insertOrReplaceInTx(dataList);
                break;
            case CLASS:
                for (int i = 0; i < dataList.size(); i++) {
                    Classes cls = (Classes) dataList.get(i);
                    // Each class is tagged with the current user's id before it is persisted.
                    cls.setUserkey(SunflowerApplication.getInstance().getmUser().getId());
                }
                ClassInfoOpt.getInstance().insertOrUpdateClass(dataList);
                break;
            default:
                break;
            }

        }

    }

    class RestoreDataFromDataBase extends Thread {
        private ManageType mType;
        private DaoSession mDaoSession;

        public RestoreDataFromDataBase(DaoSession daoSession, ManageType type) {
            mType = type;
            mDaoSession = daoSession;
        }

        @Override
        public void run() {
            switch (mType) {
            case STUDENT:
                mDaoSession.getUserDao();
                break;
            case CLASS:
                ClassesDao clsDao = mDaoSession.getClassesDao();
                final List<Classes> list = clsDao.loadAll();

                // If the database holds no classes, the class list is fetched from the network
                // instead.
                if (list.size() > 0) {
                    for (final Classes cls : list) {
                        cls.setFromDataBase(true);
                        SupervisionDao supervisionDao = mDaoSession.getSupervisionDao();
                        List<Supervision> visionList = supervisionDao.queryBuilder()
                                .where(SupervisionDao.Properties.OwnID.eq(cls.getId()))
                                .list();

                        for (Supervision vision : visionList) {
                            // The session is attached before the getters that follow, so they can
                            // load their data here on the worker thread.
                            vision.__setDaoSession(mDaoSession);

                            vision.getOneKey();
                            vision.parseOneKey();
                            vision.getTimesList();
                        }
                    }

                    // The adapter must only be touched on the UI thread, hence the post. It needs
                    // a non-null activity at this point.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manageItemAdapter.setmDataList(list);
                        }
                    });

                } else {
                    getClassList();
                }
                break;

            default:
                break;
            }
        }
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // The tip shows only when neither mobile nor Wi-Fi reports connected. A TCP login is
            // attempted in that case if the TCP manager reports it is not connected.
            if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                if (!TcpConnectionManager.getInstance().isConnected()) {
                    TcpConnectionManager.getInstance().login();
                }
                // This runs on broadcasts, so the view may not exist yet. Hence the null checks.
                if (networkTipView != null) {
                    networkTipView.setVisibility(View.VISIBLE);
                }
            } else {
                if (networkTipView != null) {
                    networkTipView.setVisibility(View.GONE);
                }
            }
        }
    }
}
