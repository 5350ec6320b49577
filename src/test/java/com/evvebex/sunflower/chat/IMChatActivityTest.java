package com.evvebex.sunflower.chat;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.StartHelper;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.AlertDialog;
import com.evvebex.sunflower.activity.ContextMenu;
import com.evvebex.sunflower.activity.manage.WatchPage;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.tcp.TcpConnectionManager;
import com.evvebex.sunflower.widget.ChatZoomImageActivity;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IMChatActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Before
    public void setUp() {
        ChatSteps.forgetEarlierLogin();
    }

    @Test
    public void sendsATextToAFriendAndShowsTheAnswer() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        final IMChatActivity chat = steps.openChat();
        assertEquals("李雷", ((TextView) chat.findViewById(R.id.title)).getText().toString());

        AppHarness.type(chat, R.id.et_input, "你好");
        AppHarness.tap(chat, R.id.btn_send);
        ChatSteps.relayed(steps.me, steps.friend, "你好");
        assertEquals("", ((TextView) chat.findViewById(R.id.et_input)).getText().toString());
        final ListView list = (ListView) chat.findViewById(R.id.list);
        waitSent(list, 0);
        View row = ChatSteps.row(list, 0);
        assertEquals("你好", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.msg_status).getVisibility());

        assertEquals(1, SERVER.sendChat(steps.friend, steps.me, "收到了"));
        waitRows(list, 2);
        assertEquals("收到了", ((TextView) ChatSteps.row(list, 1).findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals(2, ChatManager.getInstance().getUserMessageByPage(steps.friend, 0, 20).size());
        chat.finish();

        ListView conversations = steps.openConversations();
        assertEquals(1, conversations.getAdapter().getCount());
        View conversation = ChatSteps.row(conversations, 0);
        assertEquals("李雷", ((TextView) conversation.findViewById(R.id.name)).getText().toString());
        assertEquals("收到了", ((TextView) conversation.findViewById(R.id.message)).getText().toString());
        assertEquals(View.INVISIBLE, conversation.findViewById(R.id.unread_msg_number).getVisibility());
    }

    @Test
    public void sendsNoBlankText() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        AppHarness.type(chat, R.id.et_input, "   ");
        AppHarness.tap(chat, R.id.btn_send);
        AppHarness.idleFor(200);
        assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        assertNull(ChatManager.getInstance().getConByUserId(steps.friend));
    }

    @Test
    public void sendsAPictureFromTheAlbumAndShowsTheFriendsPicture() throws Exception {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        File photo = ChatSteps.albumPicture(chat, 0x3366cc);

        AppHarness.tap(chat, R.id.btn_picture);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String content = ChatSteps.relayed(steps.me, steps.friend, null).get("content").getAsString();
        assertTrue(content, content.startsWith("[img]"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), SERVER.images.get(content.substring(5)));
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals("[img]" + photo.getPath(), waitSent(list, 0).getLocal_path());
        waitPicture((ImageView) ChatSteps.row(list, 0).findViewById(R.id.iv_sendPicture));

        String name = "friend_photo_" + System.nanoTime();
        synchronized (SERVER) {
            SERVER.images.put(name, ChatSteps.picture(0xcc3333));
        }
        SERVER.sendChat(steps.friend, steps.me, "[img]" + name);
        waitRows(list, 2);
        IMMessage received = (IMMessage) list.getAdapter().getItem(1);
        assertEquals(IMMessage.Type.IMAGE.ordinal(), (int) received.getMsgtype());
        waitPicture((ImageView) ChatSteps.row(list, 1).findViewById(R.id.iv_sendPicture));
        chat.finish();
        View conversation = ChatSteps.row(steps.openConversations(), 0);
        assertEquals(chat.getString(R.string.picture), ((TextView) conversation.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void sendsAPhotoFromTheCamera() throws Exception {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        AppHarness.tap(chat, R.id.btn_take_picture);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = ChatSteps.picture(0x33cc66);
        shadowOf(chat.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(photo));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);

        String content = ChatSteps.relayed(steps.me, steps.friend, null).get("content").getAsString();
        assertArrayEquals(photo, SERVER.images.get(content.substring(5)));
        waitSent((ListView) chat.findViewById(R.id.list), 0);
    }

    @Test
    public void refusesTheCameraWithoutACameraApp() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        shadowOf(chat.getApplication()).checkActivities(true);
        int toasts = WatchPage.toasts();
        AppHarness.tap(chat, R.id.btn_take_picture);
        WatchPage.idleUntilToast(toasts, chat.getString(R.string.im_chat_no_taking_photo));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void showsEmojiFromTheGridInTheBubbleAndTheConversationList() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        AppHarness.tap(chat, R.id.btn_set_mode_keyboard);
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        AppHarness.idleFor(100);
        GridView grid = firstEmojiPage(pager);
        AppHarness.type(chat, R.id.et_input, "好");
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        input.setSelection(1);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals("好" + IconList.EMOJI.get(1) + IconList.EMOJI.get(0), input.getText().toString());
        AppHarness.tap(chat, R.id.btn_send);

        ChatSteps.relayed(steps.me, steps.friend, "好" + IconList.EMOJI.get(1) + IconList.EMOJI.get(0));
        ListView list = (ListView) chat.findViewById(R.id.list);
        waitSent(list, 0);
        assertEmoji(((TextView) ChatSteps.row(list, 0).findViewById(R.id.tv_chatcontent)).getText(), 50);
        chat.finish();
        View conversation = ChatSteps.row(steps.openConversations(), 0);
        assertEmoji(((TextView) conversation.findViewById(R.id.message)).getText(), 30);
    }

    @Test
    public void copiesAndDeletesMessagesByLongPress() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        ListView list = (ListView) chat.findViewById(R.id.list);
        SERVER.sendChat(steps.friend, steps.me, "明天见");
        waitRows(list, 1);
        AppHarness.type(chat, R.id.et_input, "好的");
        AppHarness.tap(chat, R.id.btn_send);
        waitSent(list, 1);

        ContextMenu menu = longPress(chat, list, 0);
        clickText(menu, R.string.copy_message);
        ChatSteps.handBack(chat, lastStarted, menu);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天见", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        menu = longPress(chat, list, 1);
        clickText(menu, R.string.delete_message);
        ChatSteps.handBack(chat, lastStarted, menu);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ChatManager.getInstance().getUserMessageByPage(steps.friend, 0, 20).size());
        assertEquals("明天见", ChatManager.getInstance().getConByUserId(steps.friend).getLastMessage());

        menu = longPress(chat, list, 0);
        clickText(menu, R.string.delete_message);
        ChatSteps.handBack(chat, lastStarted, menu);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(ChatManager.getInstance().getConByUserId(steps.friend));
    }

    @Test
    public void resendsMessagesThatFailedWhenTheConnectionWasLost() {
        final ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        SERVER.dropConnections(steps.me);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TcpConnectionManager.getInstance().isConnected();
            }
        });
        AppHarness.type(chat, R.id.et_input, "在吗");
        AppHarness.tap(chat, R.id.btn_send);
        final ListView list = (ListView) chat.findViewById(R.id.list);
        waitFailed(list, 0);
        int stored = SERVER.images.size();
        File photo = ChatSteps.albumPicture(chat, 0x66cccc);
        AppHarness.tap(chat, R.id.btn_picture);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String uploaded = waitFailed(list, 1).getMsgContent();
        assertEquals(stored + 1, SERVER.images.size());

        AlertDialog confirm = tapResend(chat, list, 0, 5);
        AppHarness.tap(confirm, R.id.btn_cancel);
        ChatSteps.handBack(chat, lastStarted, confirm);
        assertEquals(IMMessage.Status.FAIL.ordinal(), (int) ((IMMessage) list.getAdapter().getItem(0)).getStatus());

        ChatSteps.idleUntilLong(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.isConnected(steps.me);
            }
        });
        confirm = tapResend(chat, list, 0, 5);
        assertEquals(chat.getString(R.string.resend), ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        assertEquals(chat.getString(R.string.confirm_resend),
                ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
        AppHarness.tap(confirm, R.id.btn_confirm);
        ChatSteps.handBack(chat, lastStarted, confirm);
        ChatSteps.relayed(steps.me, steps.friend, "在吗");
        waitSent(list, 0);
        assertEquals(View.GONE, ChatSteps.row(list, 0).findViewById(R.id.msg_status).getVisibility());

        confirm = tapResend(chat, list, 1, 7);
        AppHarness.tap(confirm, R.id.btn_confirm);
        ChatSteps.handBack(chat, lastStarted, confirm);
        ChatSteps.relayed(steps.me, steps.friend, uploaded);
        waitSent(list, 1);
        assertEquals(stored + 1, SERVER.images.size());
    }

    @Test
    public void opensAPictureFullScreenAndClosesOnATap() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        File photo = ChatSteps.albumPicture(chat, 0x9933cc);
        AppHarness.tap(chat, R.id.btn_picture);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ListView list = (ListView) chat.findViewById(R.id.list);
        waitSent(list, 0);

        ChatSteps.row(list, 0).findViewById(R.id.iv_sendPicture).performClick();
        ChatZoomImageActivity zoom = AppHarness.next(chat, ChatZoomImageActivity.class);
        assertEquals(photo.getPath(), zoom.getIntent().getStringExtra("imagePath"));
        ImageView shown = (ImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        shown.performClick();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void keepsAnotherFriendsMessageOutOfTheOpenChat() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷", "王芳");
        IMChatActivity chat = steps.openChat();
        ChatSteps.receive(steps.friends.get("王芳"), steps.me, "在忙吗");
        assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("在忙吗", ChatManager.getInstance().getConByUserId(steps.friends.get("王芳")).getLastMessage());
    }

    @Test
    public void uploadsAPictureAgainWhenTheFirstUploadFailed() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        IMChatActivity chat = steps.openChat();
        File photo = ChatSteps.albumPicture(chat, 0xcc9933);
        String token = SunflowerApplication.getInstance().getmUser().getToken();
        JsonObject session;
        synchronized (SERVER) {
            session = SERVER.sessions.remove(token);
        }
        int toasts = WatchPage.toasts();
        AppHarness.tap(chat, R.id.btn_picture);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ListView list = (ListView) chat.findViewById(R.id.list);
        IMMessage message = waitFailed(list, 0);
        WatchPage.idleUntilToast(toasts, chat.getString(R.string.network_isnot_available));
        assertEquals("", message.getMsgContent());

        synchronized (SERVER) {
            SERVER.sessions.put(token, session);
        }
        AlertDialog confirm = tapResend(chat, list, 0, 7);
        AppHarness.tap(confirm, R.id.btn_confirm);
        ChatSteps.handBack(chat, lastStarted, confirm);
        String content = ChatSteps.relayed(steps.me, steps.friend, null).get("content").getAsString();
        assertArrayEquals(ChatSteps.picture(0xcc9933), SERVER.images.get(content.substring(5)));
        waitSent(list, 0);
    }

    @Test
    public void loadsOlderMessagesWhenScrolledToTheTop() {
        ChatSteps steps = ChatSteps.loginWithFriend("李雷");
        for (int i = 1; i <= 25; i++) {
            ChatSteps.receive(steps.friend, steps.me, "第" + i + "条");
        }
        IMChatActivity chat = steps.openChat();
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("第6条", ((IMMessage) list.getAdapter().getItem(0)).getMsgContent());
        dragDown(list);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("第1条", ((IMMessage) list.getAdapter().getItem(0)).getMsgContent());
        assertEquals("第25条", ((IMMessage) list.getAdapter().getItem(24)).getMsgContent());
    }

    // ---- steps of this screen ------------------------------------------------------------------

    private Intent lastStarted;

    private ContextMenu longPress(IMChatActivity chat, ListView list, int position) {
        assertTrue(ChatSteps.row(list, position).findViewById(R.id.tv_chatcontent).performLongClick());
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(position, started.intent.getIntExtra("position", -1));
        lastStarted = started.intent;
        return ChatSteps.page(started.intent, ContextMenu.class);
    }

    /** Taps the failed mark of a row; the page asks whether to resend (request 5 for text, 7 for a picture). */
    private AlertDialog tapResend(IMChatActivity chat, ListView list, int position, int requestCode) {
        ChatSteps.row(list, position).findViewById(R.id.msg_status).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(position, started.intent.getIntExtra("position", -1));
        lastStarted = started.intent;
        return ChatSteps.page(started.intent, AlertDialog.class);
    }

    /** The user's finger pulls the list down slowly, past its top, and lets go. */
    private static void dragDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, 10 + i * 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, 4010, 0));
        AppHarness.idleFor(100);
    }

    private static void clickText(Activity page, int text) {
        View found = StartHelper.withText(page.getWindow().getDecorView(), page.getString(text));
        assertTrue(found.performClick());
    }

    private static GridView firstEmojiPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (IconList.EMOJI.get(0).equals(grid.getAdapter().getItem(0))) {
                return grid;
            }
        }
        throw new AssertionError("no emoji page");
    }

    /** "好" and the two emoji of the grid's first cells, drawn as their pictures at this size. */
    private static void assertEmoji(CharSequence text, int size) {
        Spanned spanned = (Spanned) text;
        ImageSpan[] spans = spanned.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        for (ImageSpan span : spans) {
            int start = spanned.getSpanStart(span);
            assertEquals(start == 1 ? R.drawable.emoji_1f603 : R.drawable.emoji_1f604,
                    shadowOf(span.getDrawable()).getCreatedFromResId());
            assertEquals(start == 1 ? 3 : 5, spanned.getSpanEnd(span));
            assertEquals(size, span.getDrawable().getBounds().width());
        }
    }

    /** Waits until the bubble shows a loaded picture in place of its placeholder. */
    private static void waitPicture(final ImageView picture) {
        ChatSteps.idleUntilTicking(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() instanceof BitmapDrawable
                        && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_image;
            }
        });
    }

    private static void waitRows(final ListView list, final int count) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /** Waits until the message at this row has failed and its row shows the failed mark. */
    private static IMMessage waitFailed(final ListView list, final int position) {
        final IMMessage message = (IMMessage) list.getAdapter().getItem(position);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getStatus() == IMMessage.Status.FAIL.ordinal()
                        && ChatSteps.row(list, position).findViewById(R.id.msg_status).getVisibility() == View.VISIBLE;
            }
        });
        return message;
    }

    /** Waits until the message at this row is sent and its row no longer shows progress. */
    private static IMMessage waitSent(final ListView list, final int position) {
        final IMMessage message = (IMMessage) list.getAdapter().getItem(position);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = ChatSteps.row(list, position);
                View progress = row.findViewById(R.id.pb_sending) != null ? row.findViewById(R.id.pb_sending)
                        : row.findViewById(R.id.progressBar);
                return message.getStatus() == IMMessage.Status.SUCCESS.ordinal()
                        && progress.getVisibility() == View.GONE;
            }
        });
        return message;
    }
}
