package com.evvebex.sunflower.observer;

import com.evvebex.sunflower.dao.User;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered screens that a child user was edited or unbound. Listeners are called on the
 * notifying thread (the main thread at every call site). The list is copy-on-write, so a listener
 * may remove itself while being notified.
 */
public class ObserverUser {

    public interface OnUserChangedListener {
        void onUserChanged(User user);

        void onUnbindUser(User user);
    }

    private static final List<OnUserChangedListener> sListeners =
            new CopyOnWriteArrayList<OnUserChangedListener>();

    public static void addListener(OnUserChangedListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(OnUserChangedListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyUserChanged(User user) {
        for (OnUserChangedListener listener : sListeners) {
            listener.onUserChanged(user);
        }
    }

    public static void notifyUserUnbind(User user) {
        for (OnUserChangedListener listener : sListeners) {
            listener.onUnbindUser(user);
        }
    }
}
