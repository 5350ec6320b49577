package com.evvebex.sunflower.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.broadcastreceiver.NewMsgeBroadcastReceiver;
import com.evvebex.sunflower.broadcastreceiver.OnlineStatusReceiver;
import com.evvebex.sunflower.broadcastreceiver.RequestReceiver;
import com.evvebex.sunflower.broadcastreceiver.UpdateDataReceiver;
import com.evvebex.sunflower.broadcastreceiver.WatchStateReceiver;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.fragment.ChatHistoryFragment;
import com.evvebex.sunflower.fragment.ContactlistFragment;
import com.evvebex.sunflower.fragment.FragmentMangeInterface;
import com.evvebex.sunflower.fragment.ManageSbMobileFragment;
import com.evvebex.sunflower.fragment.ManagerFragment;
import com.evvebex.sunflower.fragment.MeFragment;
import com.evvebex.sunflower.fragment.WatchManagerFragment;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.observer.ObserverUser;

/**
 * The main screen: four tabs (manage, conversations, contacts, me) over one fragment container.
 * Fragments are hidden and shown, never replaced, because they reload in onHiddenChanged(false).
 * The manage tab is a small stack: ManagerFragment at the root and at most one child screen
 * (WatchManagerFragment, ManageSbMobileFragment or ManageClassFragment) pushed on it through
 * FragmentMangeInterface.
 * <p>
 * It also starts the TCP service and registers its own listener-bearing receivers, which keep
 * the badges and the fragments current. Its receivers sit above the application's (priority 0)
 * and below a chat screen's, and the message and request receivers abort, so each broadcast is
 * stored once.
 */
public class MainActivity extends BaseActivity implements FragmentMangeInterface {

    private static final int TAB_MANAGE = 0;
    private static final int TAB_CONVERSATION = 1;
    private static final int TAB_CONTACTS = 2;
    private static final int TAB_ME = 3;

    private static final int RECEIVER_PRIORITY = 1;

    private final Fragment[] mTabFragments = new Fragment[4];
    private ManagerFragment mManagerFragment;
    /**
     * The child screen pushed on ManagerFragment, or null.
     */
    private Fragment mManageChild;
    private int mCurrentTab = -1;

    private View[] mTabButtons;
    private TextView mUnreadMsgLabel;
    private TextView mUnreadAddressLabel;

    private NewMsgeBroadcastReceiver mNewMsgReceiver;
    private OnlineStatusReceiver mOnlineStatusReceiver;
    private RequestReceiver mRequestReceiver;
    private UpdateDataReceiver mUpdateDataReceiver;

    private final ObserverUser.OnUserChangedListener mUserListener = new ObserverUser.OnUserChangedListener() {
        @Override
        public void onUserChanged(User user) {
        }

        @Override
        public void onUnbindUser(User user) {
            if (mManagerFragment.isAdded()) {
                mManagerFragment.removeUser(user);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: every tab is built again from the current data.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        initTabs();

        SunflowerApplication application = SunflowerApplication.getInstance();
        application.startSunflowerService();
        registerReceivers();
        ObserverUser.addListener(mUserListener);
        WatchStateReceiver.setListener(new WatchStateReceiver.WatchStateListener() {
            @Override
            public void onRequest() {
                updateManager();
            }
        });

        mManagerFragment = new ManagerFragment();
        mTabFragments[TAB_MANAGE] = mManagerFragment;
        selectTab(TAB_MANAGE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadLabel();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNewMsgReceiver);
        unregisterReceiver(mOnlineStatusReceiver);
        unregisterReceiver(mRequestReceiver);
        unregisterReceiver(mUpdateDataReceiver);
        ObserverUser.removeListener(mUserListener);
        WatchStateReceiver.removeListener();
        super.onDestroy();
    }

    /**
     * Back leaves a pushed manage screen; otherwise the app goes to the background and keeps
     * running, with its receivers, instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentTab == TAB_MANAGE && mManageChild != null) {
            onExitFragment(mManageChild);
        } else {
            moveTaskToBack(false);
        }
    }

    public ManagerFragment getManagFragment() {
        return mManagerFragment;
    }

    /**
     * Recomputes the badges: unread_msg_number counts the unread messages of every
     * conversation, unread_address_number the parent requests still waiting. A count of 0 hides
     * the badge.
     */
    public void updateUnreadLabel() {
        ChatManager chatManager = ChatManager.getInstance();
        int unreadMessages = 0;
        for (IMConversation conversation : chatManager.getConversationList()) {
            unreadMessages += chatManager.getUnreadByConversation(conversation);
        }
        setBadge(mUnreadMsgLabel, unreadMessages);
        setBadge(mUnreadAddressLabel, chatManager.getTotalUnread());
    }

    /**
     * Hides ManagerFragment and shows the given child screen in its place.
     */
    @Override
    public void onEnterFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mManageChild != null) {
            ft.remove(mManageChild);
        }
        ft.hide(mManagerFragment);
        ft.add(R.id.body, fragment);
        ft.commitAllowingStateLoss();
        mManageChild = fragment;
    }

    /**
     * Removes the child screen; ManagerFragment is shown again if the manage tab is current.
     */
    @Override
    public void onExitFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        if (fragment == mManageChild) {
            mManageChild = null;
            if (mCurrentTab == TAB_MANAGE) {
                ft.show(mManagerFragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    private void initTabs() {
        mTabButtons = new View[] {
                findViewById(R.id.btn_manager),
                findViewById(R.id.btn_conversation),
                findViewById(R.id.btn_address_list),
                findViewById(R.id.btn_setting)
        };
        int[] containers = {
                R.id.btn_container_manager,
                R.id.btn_container_conversation,
                R.id.btn_container_address_list,
                R.id.btn_container_setting
        };
        for (int i = 0; i < containers.length; i++) {
            final int tab = i;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            };
            findViewById(containers[i]).setOnClickListener(listener);
            mTabButtons[i].setOnClickListener(listener);
        }
        mUnreadMsgLabel = (TextView) findViewById(R.id.unread_msg_number);
        mUnreadAddressLabel = (TextView) findViewById(R.id.unread_address_number);
        // Nothing counts for the manage tab.
        findViewById(R.id.unread_manager_number).setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the current tab's fragment and shows the chosen one, creating it on first use.
     */
    private void selectTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            ft.hide(visibleFragment(mCurrentTab));
        }
        if (mTabFragments[tab] == null) {
            mTabFragments[tab] = createTabFragment(tab);
        }
        Fragment fragment = visibleFragment(tab);
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.body, fragment);
        }
        ft.commitAllowingStateLoss();

        mCurrentTab = tab;
        for (int i = 0; i < mTabButtons.length; i++) {
            mTabButtons[i].setSelected(i == tab);
        }
    }

    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_CONVERSATION:
                return new ChatHistoryFragment();
            case TAB_CONTACTS:
                return new ContactlistFragment();
            default:
                return new MeFragment();
        }
    }

    /**
     * The fragment a tab shows: for the manage tab, a pushed child screen wins over the root.
     */
    private Fragment visibleFragment(int tab) {
        if (tab == TAB_MANAGE && mManageChild != null) {
            return mManageChild;
        }
        return mTabFragments[tab];
    }

    private void setBadge(TextView badge, int count) {
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True when the fragment exists and its views are live; a paused fragment reloads in
     * onResume anyway.
     */
    private static boolean isLive(Fragment fragment) {
        return fragment != null && fragment.isResumed();
    }

    private void updateManager() {
        if (isLive(mManagerFragment)) {
            mManagerFragment.updateData(false);
        }
    }

    private void refreshConversations() {
        Fragment fragment = mTabFragments[TAB_CONVERSATION];
        if (isLive(fragment) && !fragment.isHidden()) {
            ((ChatHistoryFragment) fragment).refresh();
        }
    }

    private void refreshContacts() {
        Fragment fragment = mTabFragments[TAB_CONTACTS];
        if (isLive(fragment) && !fragment.isHidden()) {
            ((ContactlistFragment) fragment).refresh();
        }
    }

    private void registerReceivers() {
        mNewMsgReceiver = new NewMsgeBroadcastReceiver(new NewMsgeBroadcastReceiver.OnNewMessageListener() {
            @Override
            public void onMessageArrival(IMMessage msg) {
                updateUnreadLabel();
                refreshConversations();
            }
        });
        registerReceiver(mNewMsgReceiver, priorityFilter("receive.message"));

        mOnlineStatusReceiver = new OnlineStatusReceiver(new OnlineStatusReceiver.OnlineStatusListener() {
            @Override
            public void onStatusChange(String id, boolean online) {
                if (isLive(mManagerFragment)) {
                    mManagerFragment.changeUserStatus(id, online);
                }
                if (isLive(mManageChild)) {
                    if (mManageChild instanceof WatchManagerFragment) {
                        ((WatchManagerFragment) mManageChild).changeOnlineStatus(id, online);
                    } else if (mManageChild instanceof ManageSbMobileFragment) {
                        ((ManageSbMobileFragment) mManageChild).changeOnlineStatus(id, online);
                    }
                }
            }
        });
        // Not aborted: TraceActivity and TraceMobileActivity listen below it.
        registerReceiver(mOnlineStatusReceiver, priorityFilter("online_status"));

        mRequestReceiver = new RequestReceiver(new RequestReceiver.RequestListener() {
            @Override
            public void onRequest(Request request) {
                updateUnreadLabel();
                refreshContacts();
                if ("parent".equals(request.getType())) {
                    updateManager();
                }
            }

            @Override
            public void onUpdateContact() {
                refreshContacts();
            }
        }) {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The application's receiver would store the request a second time.
                abortBroadcast();
            }
        };
        registerReceiver(mRequestReceiver, priorityFilter("receive.request"));

        mUpdateDataReceiver = new UpdateDataReceiver(new UpdateDataReceiver.UpdateDataListener() {
            @Override
            public void update(UpdateDataReceiver.UpdateCommondInfo data) {
                updateManager();
            }
        });
        registerReceiver(mUpdateDataReceiver, new IntentFilter("server.data.update"));
    }

    private static IntentFilter priorityFilter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.setPriority(RECEIVER_PRIORITY);
        return filter;
    }
}
