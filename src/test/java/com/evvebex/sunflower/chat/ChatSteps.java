package com.evvebex.sunflower.chat;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.contact.ContactInfoActivity;
import com.evvebex.sunflower.activity.manage.WatchPage;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps the chat tests share: a user logged in with friends, the chat screen opened from a
 * friend's contact page, messages from friends, the rows of a list, pictures, and results handed
 * back from the dialog pages.
 */
public final class ChatSteps {

    public final String me;
    /** The first friend, and every friend's id by name. */
    public final String friend;
    public final String friendName;
    public final Map<String, String> friends;
    public final MainActivity main;

    private ChatSteps(String me, Map<String, String> friends, MainActivity main) {
        this.me = me;
        this.friends = friends;
        this.friendName = friends.isEmpty() ? null : friends.keySet().iterator().next();
        this.friend = friends.get(friendName);
        this.main = main;
    }

    /**
     * The app keeps its data managers (ChatManager, the contact caches) in static fields, which
     * outlive the application of an earlier test; the app's own logout drops them, as it does
     * between two users of one device. The answers still on their way land first.
     */
    public static void forgetEarlierLogin() {
        boolean loggedIn = SunflowerApplication.getInstance().isLogin();
        if (!loggedIn) {
            User nobody = new User();
            nobody.setId("0");
            SunflowerApplication.getInstance().setmUser(nobody);
        }
        AppHarness.endSession();
        if (!loggedIn) {
            SunflowerApplication.getInstance().logoutSuccess();
        }
    }

    /**
     * When it learns of a bound child, the app asks for the child's online state twice
     * (UsersInfoOpt.updateLocalUsers, then ManagerFragment), and the two equal answers come in
     * together. Robolectric hands a receiver its pending result when an ordered broadcast is sent,
     * not when it is delivered, so two "online_status" broadcasts in flight at once end in
     * "Broadcast already finished". This receiver goes first and passes on one broadcast per
     * delivery: of two answers in flight together only the later goes on (a device delivers them
     * one after the other).
     */
    public static void oneOnlineStatusAtATime() {
        IntentFilter filter = new IntentFilter("online_status");
        filter.setPriority(1000);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PendingResult result = goAsync();
                if (result != null) {
                    result.finish();
                }
            }
        }, filter);
    }

    /** What a test sets up on the server for the new user before it logs in. */
    public interface Account {
        void prepare(String me);
    }

    /** Logs in a new parent who has these friends, and waits until its push channel is up. */
    public static ChatSteps loginWithFriend(String... friendNames) {
        return login("parent", null, friendNames);
    }

    /** Logs in a new user of this role (prepared on the server first, when account is not null) who has these friends. */
    public static ChatSteps login(String role, Account account, String... friendNames) {
        String phone = AppHarness.newPhone();
        final String me = SERVER.addUser(phone, "123456", "韩梅梅", role);
        if (account != null) {
            account.prepare(me);
        }
        final Map<String, String> friends = new LinkedHashMap<String, String>();
        for (String name : friendNames) {
            friends.put(name, SERVER.addUser(AppHarness.newPhone(), "123456", name, "parent"));
            SERVER.makeFriends(me, friends.get(name));
        }
        MainActivity main = AppHarness.login(phone, "123456");
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String friend : friends.values()) {
                    if (SunflowerApplication.getInstance().findContactById(friend) == null) {
                        return false;
                    }
                }
                return SERVER.isConnected(me);
            }
        });
        return new ChatSteps(me, friends, main);
    }

    /** Contacts tab, friends, the friend's row, its contact page, and its chat button. */
    public IMChatActivity openChat() {
        AppHarness.tap(main, R.id.btn_container_address_list);
        AppHarness.idleFor(100);
        AppHarness.tap(main, R.id.contacts_friend);
        final ListView friends = (ListView) main.findViewById(R.id.list0);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends.getAdapter().getCount() > 0;
            }
        });
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if (friendName.equals(((Contact) friends.getAdapter().getItem(i)).getName())) {
                friends.performItemClick(null, i, i);
            }
        }
        ContactInfoActivity info = AppHarness.next(main, ContactInfoActivity.class);
        AppHarness.tap(info, R.id.sendMessage);
        return AppHarness.next(info, IMChatActivity.class);
    }

    /**
     * A friend sends a chat message to the logged-in user, and the app stores it. One at a time:
     * Robolectric would mix up two ordered broadcasts in flight to the same receiver.
     */
    public static void receive(final String from, String to, final String content) {
        final int before = stored(from);
        if (SERVER.sendChat(from, to, content) != 1) {
            throw new AssertionError("the app is not connected");
        }
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(from) == before + 1;
            }
        });
    }

    /** How many "receive.message" broadcasts the app has sent so far. */
    public static int messagesBroadcast() {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("receive.message".equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Waits until the app has sent more "receive.message" broadcasts than before, and its receivers have run. */
    public static void waitDelivered(final int before) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messagesBroadcast() > before;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int stored(String peer) {
        List<IMMessage> messages = ChatManager.getInstance().getUserMessageByPage(peer, 0, 1000);
        return messages == null ? 0 : messages.size();
    }

    /** The conversations tab and its list. */
    public ListView openConversations() {
        AppHarness.tap(main, R.id.btn_container_conversation);
        AppHarness.idleFor(100);
        return conversations(main);
    }

    /** The list of the conversations tab (other tabs hold lists with the same id). */
    public static ListView conversations(MainActivity main) {
        return (ListView) conversationsTab(main).findViewById(R.id.list);
    }

    /** The view of the conversations tab. */
    public static View conversationsTab(MainActivity main) {
        View searchBar = (View) main.findViewById(R.id.query).getParent();
        return (View) searchBar.getParent();
    }

    /** The row the list shows for this position (the list lays out every row of a short chat). */
    public static View row(final ListView list, final int position) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > position - list.getFirstVisiblePosition();
            }
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Like AppHarness.idleUntil, but the main looper's clock moves on too, so that what the app posts
     * with a delay (Picasso hands its decoded pictures over in batches 200 ms apart) comes due.
     */
    public static void idleUntilTicking(final Callable<Boolean> condition) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }

    /** AppHarness.idleUntil with a longer bound, for what the app does on its own timers (reconnecting every 10 s). */
    public static void idleUntilLong(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 25000;
        while (true) {
            try {
                AppHarness.idleUntil(condition);
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** A small PNG picture of one colour. */
    public static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A picture saved in the device's files, as the album holds it. */
    public static File albumPicture(Context context, int rgb) {
        File file = new File(context.getExternalFilesDir(null), "album_" + System.nanoTime() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(picture(rgb));
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Waits until the server has relayed this chat message, and returns it. */
    public static JsonObject relayed(final String from, final String to, final String content) {
        final JsonObject[] found = new JsonObject[1];
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (SERVER) {
                    for (JsonObject chat : SERVER.chats) {
                        if (from.equals(chat.get("from").getAsString()) && to.equals(chat.get("to").getAsString())
                                && (content == null || content.equals(chat.get("content").getAsString()))) {
                            found[0] = chat;
                        }
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Starts the page the activity started for a result, as the system would. */
    public static <T extends Activity> T page(Intent started, Class<T> type) {
        if (!type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("started " + started.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished page's result back to the activity that started it. */
    public static void handBack(Activity from, Intent started, Activity page) {
        if (!page.isFinishing()) {
            throw new AssertionError("the page is still open");
        }
        shadowOf(from).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }
}
