package com.evvebex.sunflower.chat;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.ContextMenu;
import com.evvebex.sunflower.adapter.IMMessageAdapter;
import com.evvebex.sunflower.broadcastreceiver.NewMsgeBroadcastReceiver;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.FileUtils;
import com.evvebex.sunflower.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with one peer. Extras: "user_id" (the peer), "user_name", "conversation_type"
 * (an IMConversation.ConversationType, CONTACT when absent) and "conversation_id" (not needed:
 * the conversation is found by the peer).
 * <p>
 * History is read page by page, newest first, and the next older page is loaded when the list is
 * scrolled to its top. Text, emoji and pictures are sent through IMMessageAdapter: adding a
 * message stores it, and the adapter uploads a picture and sends the message over TCP on its
 * next redraw. Only contact conversations can be answered; notices (system, school, class,
 * fence) hide the input bar.
 */
public class IMChatActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAGE_SIZE = 20;
    private static final int EMOJI_PER_PAGE = 20;
    private static final int EMOJI_COLUMNS = 7;

    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    // The next three are set by IMMessageAdapter.
    private static final int REQUEST_CODE_CONTEXT_MENU = 3;
    private static final int REQUEST_CODE_RESEND_TEXT = 5;
    private static final int REQUEST_CODE_RESEND_IMAGE = 7;

    /**
     * Above MainActivity's message receiver, so a message that arrives here is stored once and
     * shown at once.
     */
    private static final int RECEIVER_PRIORITY = 2;

    private String mUserId;
    private IMConversation.ConversationType mConversationType;

    private ListView mListView;
    private EditText mInput;
    private ViewPager mEmojiPager;

    private List<IMMessage> mMessages;
    private IMMessageAdapter mAdapter;
    private boolean mHaveMoreHistory;
    private Uri mCameraUri;

    private NewMsgeBroadcastReceiver mMsgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imchat);
        if (savedInstanceState != null) {
            mCameraUri = savedInstanceState.getParcelable("camera_uri");
        }

        Intent intent = getIntent();
        mUserId = intent.getStringExtra("user_id");
        Serializable type = intent.getSerializableExtra("conversation_type");
        mConversationType = type instanceof IMConversation.ConversationType
                ? (IMConversation.ConversationType) type : IMConversation.ConversationType.CONTACT;
        String name = intent.getStringExtra("user_name");
        if (name == null) {
            name = ChatManager.getInstance().getUserNameById(mUserId);
        }

        ((TextView) findViewById(R.id.title)).setText(name);
        findViewById(R.id.back).setOnClickListener(this);
        initInputBar();
        loadHistory();

        mMsgReceiver = new NewMsgeBroadcastReceiver(new NewMsgeBroadcastReceiver.OnNewMessageListener() {
            @Override
            public void onMessageArrival(IMMessage msg) {
                // The receiver has stored the message already; messages of other peers only
                // stay stored.
                if (mUserId.equals(msg.getFrom())) {
                    mMessages.add(msg);
                    mAdapter.refresh();
                    mAdapter.resetUnread();
                    mListView.setSelection(mAdapter.getCount() - 1);
                }
            }
        });
        IntentFilter filter = new IntentFilter("receive.message");
        filter.setPriority(RECEIVER_PRIORITY);
        registerReceiver(mMsgReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", mCameraUri);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mMsgReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_send:
                sendText();
                break;
            case R.id.btn_set_mode_keyboard:
                toggleEmojiPanel();
                break;
            case R.id.btn_picture:
                pickPicture();
                break;
            case R.id.btn_take_picture:
                takePicture();
                break;
            case R.id.et_input:
                mEmojiPager.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CONTEXT_MENU:
                if (resultCode == ContextMenu.RESULT_CODE_COPY) {
                    copy(mAdapter.getItem(data.getIntExtra("position", 0)).getMsgContent());
                } else if (resultCode == ContextMenu.RESULT_CODE_DELETE) {
                    mAdapter.delete(data.getIntExtra("position", 0));
                }
                break;
            case REQUEST_CODE_RESEND_TEXT:
                if (resultCode == RESULT_OK) {
                    resend(mAdapter.getItem(data.getIntExtra("position", 0)), false);
                }
                break;
            case REQUEST_CODE_RESEND_IMAGE:
                if (resultCode == RESULT_OK) {
                    resend(mAdapter.getItem(data.getIntExtra("position", 0)), true);
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    sendPicture(data.getData());
                }
                break;
            case REQUEST_CODE_CAMERA:
                // With EXTRA_OUTPUT the camera's result may carry no Uri, so the saved one is
                // used.
                if (resultCode == RESULT_OK) {
                    sendPicture(mCameraUri);
                }
                break;
            default:
                break;
        }
    }

    private void initInputBar() {
        mListView = (ListView) findViewById(R.id.list);
        mInput = (EditText) findViewById(R.id.et_input);
        mEmojiPager = (ViewPager) findViewById(R.id.vPager);

        if (mConversationType != IMConversation.ConversationType.CONTACT) {
            findViewById(R.id.bar_bottom).setVisibility(View.GONE);
        }
        mInput.setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_set_mode_keyboard).setOnClickListener(this);
        findViewById(R.id.btn_picture).setOnClickListener(this);
        findViewById(R.id.btn_take_picture).setOnClickListener(this);

        mEmojiPager.setAdapter(new EmojiPagerAdapter());
        mEmojiPager.setVisibility(View.GONE);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
                        && mHaveMoreHistory) {
                    loadMoreHistory();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    private void loadHistory() {
        mMessages = new ArrayList<IMMessage>();
        List<IMMessage> page = ChatManager.getInstance().getUserMessageByPage(mUserId, 0, PAGE_SIZE);
        if (page != null) {
            mMessages.addAll(page);
        }
        mHaveMoreHistory = mMessages.size() == PAGE_SIZE;
        mAdapter = new IMMessageAdapter(this, mMessages, mUserId, new Handler());
        mListView.setAdapter(mAdapter);
        mAdapter.resetUnread();
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    /**
     * Puts the next older page above the messages shown; the newest messages of the
     * conversation are the ones in the list, so its size is the offset.
     */
    private void loadMoreHistory() {
        List<IMMessage> older = ChatManager.getInstance().getUserMessageByPage(mUserId,
                mMessages.size(), PAGE_SIZE);
        if (older == null || older.isEmpty()) {
            mHaveMoreHistory = false;
            return;
        }
        mHaveMoreHistory = older.size() == PAGE_SIZE;
        mMessages.addAll(0, older);
        mAdapter.refresh();
        mListView.setSelection(older.size());
    }

    private void sendText() {
        String text = mInput.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        send(IMMessage.createSendMessage(mConversationType, IMMessage.Type.TXT, text));
        mInput.setText("");
    }

    /**
     * The message starts INPROGRESS with the local file as content; the adapter uploads the
     * file, replaces the content with the stored name and then sends it.
     */
    private void sendPicture(Uri uri) {
        String path = uri == null ? null : ImageUtils.getImageAbsolutePath(this, uri);
        if (path == null) {
            return;
        }
        IMMessage message = IMMessage.createSendMessage(mConversationType, IMMessage.Type.IMAGE,
                IMMessage.IMG_PREFIX + path);
        message.setLocal_path(IMMessage.IMG_PREFIX + path);
        send(message);
    }

    private void send(IMMessage message) {
        message.setFrom(SunflowerApplication.getInstance().getmUser().getId());
        message.setTo(mUserId);
        mAdapter.addMessage(this, message);
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    /**
     * Sends a failed message again on the adapter's next redraw. A picture whose upload failed
     * (content cleared, or still the local file) is uploaded again; one that was uploaded is
     * only sent again.
     */
    private void resend(IMMessage message, boolean image) {
        String content = message.getMsgContent();
        if (image && (TextUtils.isEmpty(content) || content.equals(message.getLocal_path()))) {
            message.setStatus(IMMessage.Status.INPROGRESS.ordinal());
        } else {
            message.setStatus(IMMessage.Status.CREATE.ordinal());
        }
        message.setOperating(false);
        ChatManager.getInstance().updateMessage(message);
        mAdapter.refresh();
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * The camera writes to a new media store entry, as in the profile screens; without one, or
     * without a camera app, no photo can be taken.
     */
    private void takePicture() {
        mCameraUri = FileUtils.getPhotoUri(this);
        if (mCameraUri == null) {
            ExToast.getInstance().show(getString(R.string.im_chat_no_taking_photo));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            ExToast.getInstance().show(getString(R.string.im_chat_no_taking_photo));
        }
    }

    /**
     * Shows the emoji pages in place of the keyboard, or the keyboard in place of the pages.
     */
    private void toggleEmojiPanel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mEmojiPager.getVisibility() == View.VISIBLE) {
            mEmojiPager.setVisibility(View.GONE);
            mInput.requestFocus();
            imm.showSoftInput(mInput, 0);
        } else {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
            mEmojiPager.setVisibility(View.VISIBLE);
        }
    }

    private void insertEmoji(int index) {
        SpannableString emoji = new SpannableString(IconList.EMOJI.get(index));
        EmojiconHandler.addEmojis(this, emoji, Constant.EMOJI_SIZE);
        Editable text = mInput.getText();
        int start = Math.max(mInput.getSelectionStart(), 0);
        int end = Math.max(mInput.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    /**
     * Deletes the character (a whole emoji included) before the cursor.
     */
    private void deleteBeforeCursor() {
        Editable text = mInput.getText();
        int end = mInput.getSelectionEnd();
        if (end <= 0) {
            return;
        }
        int start = Character.offsetByCodePoints(text, end, -1);
        text.delete(start, end);
    }

    /**
     * One page per EMOJI_PER_PAGE emoji of IconList, each a grid (layout expression_gridview)
     * whose last cell deletes.
     */
    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (IconList.EMOJI.size() + EMOJI_PER_PAGE - 1) / EMOJI_PER_PAGE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            final int first = page * EMOJI_PER_PAGE;
            final int count = Math.min(EMOJI_PER_PAGE, IconList.EMOJI.size() - first);
            GridView grid = (GridView) getLayoutInflater().inflate(R.layout.expression_gridview,
                    container, false);
            grid.setNumColumns(EMOJI_COLUMNS);
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return count + 1;
                }

                @Override
                public Object getItem(int position) {
                    return position < count ? IconList.EMOJI.get(first + position) : null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView cell = (ImageView) (convertView != null ? convertView
                            : getLayoutInflater().inflate(R.layout.row_expression, parent, false));
                    if (position < count) {
                        cell.setImageResource(getResources().getIdentifier(
                                IconList.EMOJI_FILE.get(first + position), "drawable", getPackageName()));
                    } else {
                        cell.setImageResource(R.drawable.delete_expression);
                    }
                    return cell;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < count) {
                        insertEmoji(first + position);
                    } else {
                        deleteBeforeCursor();
                    }
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
