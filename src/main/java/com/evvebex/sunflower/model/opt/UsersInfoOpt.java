/*
 * Keeps one process-wide cache of User rows. The cache is loaded from the greenDAO user table on
 * first use, and updateLocalUsers replaces it together with the table and hands the new ids to
 * TcpConnectionManager.avWatchPeer. Online flags live on the cached objects: the online setters
 * change them in memory without writing to the table. Lookup by id reads the cache, while lookup
 * by name or phone queries the table. clearDataCache drops the cache, the DAO and the singleton,
 * so the next getInstance starts over.
 */
package com.evvebex.sunflower.model.opt;

import android.util.Log;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.dao.UserDao;
import com.evvebex.sunflower.tcp.TcpConnectionManager;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the local user list and keeps it in sync with the database.
 */
public class UsersInfoOpt {

    public String TAG = "UsersInfoOpt";
    /**
     * Null until the first load and again after clearDataCache. updateLocalUsers replaces the list
     * object, while the online setters edit its elements in place.
     */
    public List<User>       mUserList  = null;
    /**
     * Assigned by the constructor. Because it is static, clearDataCache nulls it for any instance
     * obtained earlier, and it stays null until a new instance is built.
     */
    private static UserDao   mUserDao   = null;
    private static UsersInfoOpt mUsersInfoOpt = null;

    /**
     * Private, so instances come only from getInstance. It fetches the DAO from the application's
     * database session before loading the cache, because the load uses it.
     */
    private UsersInfoOpt() {
        mUserDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getUserDao();
        getLocalUsers();
    }

    /**
     * The class-level lock stops two threads from both seeing null and each building an instance.
     */
    public static synchronized UsersInfoOpt getInstance() {

        if (mUsersInfoOpt == null) {
            mUsersInfoOpt = new UsersInfoOpt();
        }
        return mUsersInfoOpt;
    }

    /**
     * Returns the cached list itself, not a copy, so callers see later in-place online changes.
     */
    public List<User> getLocalUsers() {
        if (mUserList == null) {
            synchronized (this) {
                mUserList = mUserDao.loadAll();
            }
        }
        return mUserList;
    }

    /**
     * Replaces cache and table under the instance lock. Example: the old list holds id a online,
     * and the new list holds a and b. Then a takes the old online value, and b keeps whatever the
     * caller set.
     */
    public void updateLocalUsers(List<User> users) {
        synchronized (this) {
            // carry the online state over from the previous list
            if (mUserList != null && users != null) {
                for (User newuser : users) {
                    for (User olduser : mUserList) {
                        // Each new user needs a non-null id, since getId is dereferenced on it.
                        // The break stops at the first old match.
                        if (newuser.getId().equals(olduser.getId())) {
                            newuser.setOnline(olduser.getOnline());
                            break;
                        }
                    }
                }
            }
            // The caller's list becomes the cache itself, so later edits the caller makes to it
            // show through.
            mUserList = users;

            // Deleting every row first removes users missing from the new list, which
            // insertOrReplace alone would leave behind.
            mUserDao.deleteAll();
            // Written in one transaction, after the carry-over, so the copied online values are
            // saved too.
            mUserDao.insertOrReplaceInTx(mUserList);

            // Skips null entries and users without an id before handing the ids to the TCP
            // connection.
            List<String> wcList = new ArrayList<String>();
            for (User us : mUserList) {
                if (us != null && us.getId() != null)
                    wcList.add(us.getId()) ;
            }
            TcpConnectionManager.getInstance().avWatchPeer(wcList);
        }
    }

    /**
     * Returns true at the first id match and false if the cache is null or has no such id. userid
     * must be non-null.
     */
    public boolean updateLocalUserOnline(String userid, boolean online) {
        synchronized (this) {
            if (mUserList != null) {
                for (User user : mUserList) {
                    if (userid.equals(user.getId())) {
                        user.setOnline(online);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets the same flag on every cached user. The result is false on every path.
     */
    public boolean updateLocalUserOnline(boolean online) {
        synchronized (this) {
            if (mUserList != null) {
                for (User user : mUserList) {
                    user.setOnline(online);
                }
            }
        }
        return false;
    }

    /**
     * Returns the first cached user with this id, or null if none matches. The cache must be
     * loaded and userid non-null, since both are dereferenced.
     */
    public User getUserById(String userid) {
        synchronized (this) {
            for (User user : mUserList) {
                if (userid.equals(user.getId())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Writes to the table without touching the cache, so getUserById won't see these rows until
     * the cache is replaced or reloaded.
     */
    public void storeUserInfo(List<User> users) {
        mUserDao.insertOrReplaceInTx(users);
    }

    /**
     * Returns null for a null name or no match; otherwise it returns the first row the query lists
     * with this exact name.
     */
    public User getUserByUserName(String mUserCodeName) {
        if (null == mUserCodeName) {
            return null;
        }
        User mUser = null;
        Query<User> query = mUserDao.queryBuilder().where(UserDao.Properties.Name.eq(mUserCodeName)).build();
        List<User> found = query.list();
        if (found.isEmpty()) {
            return null;
        }
        mUser = found.get(0);
        Log.d(TAG, "recover mUser is " + "user's id : " + mUser.getId() + "user's name : " + mUser.getName() + "user's role : " + mUser.getRole());
        return mUser;
    }

    /**
     * Same lookup as getUserByUserName, matched on the phone column.
     */
    public User getUserByPhone(String userphone) {
        if (null == userphone) {
            return null;
        }
        User mUser = null;
        Query<User> query = mUserDao.queryBuilder().where(UserDao.Properties.Phone.eq(userphone)).build();
        List<User> found = query.list();
        if (found.isEmpty()) {
            return null;
        }
        mUser = found.get(0);
        Log.d(TAG, "recover mUser is " + "user's id : " + mUser.getId() + "user's name : " + mUser.getName() + "user's role : " + mUser.getRole());
        return mUser;
    }

    public void clearDataCache() {
        synchronized (this) {
            mUserList = null;
            mUserDao = null;
            mUsersInfoOpt = null;
        }
    }
}
