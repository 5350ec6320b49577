/*
 * Backs a chat list view with a list of IMMessage objects, choosing one of four row layouts from
 * message type and direction, then binding text, images, avatars, send status and timestamps.
 * getView builds or reuses a row, fills a ViewHolder and hands off to handleTextMessage or
 * handleImageMessage. Outgoing messages that are not yet settled are sent through
 * TcpConnectionManager. Outgoing images in progress are first uploaded through ClientHttpService,
 * and that callback rewrites the message and sets it back to CREATE so a later bind sends it. Each
 * message's operating flag stops a second send or upload from starting while getView rebinds the
 * same message. Long presses and status taps start activities for result with request codes 3, 5
 * and 7 and the row position, so the host activity must handle those results.
 */
package com.evvebex.sunflower.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.AlertDialog;
import com.evvebex.sunflower.activity.ContextMenu;
import com.evvebex.sunflower.activity.contact.ContactInfoActivity;
import com.evvebex.sunflower.chat.EmojiconHandler;
import com.evvebex.sunflower.chat.UpdateImageCallback;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.model.response.UpdateAvatarResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.tcp.IMCallback;
import com.evvebex.sunflower.tcp.TcpConnectionManager;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;
import com.evvebex.sunflower.widget.ChatZoomImageActivity;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class IMMessageAdapter extends BaseAdapter {

	private static final String TAG = "msg";
	/**
	 * Values from getItemViewType, combining type and direction so a recycled row is only reused
	 * for a message needing the same layout.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
	public static final String IMAGE_DIR = "chat/image/";
	public static final String VOICE_DIR = "chat/audio/";
	public static final String VIDEO_DIR = "chat/video";

	/**
	 * Held by reference, so add and delete here change the caller's list object as well.
	 */
	private List<IMMessage> mMessageList;

	private Context context;
	private Activity activity;

	/**
	 * Peer's avatar, looked up once in the constructor; stays null when no contact matches the id,
	 * and is then still passed to URLHelper for incoming rows.
	 */
	private String avatarUrl;
	private LayoutInflater inflater;
	/**
	 * Upload and send callbacks post their view updates through this handler supplied by the
	 * caller.
	 */
	private Handler mHandler;
	/**
	 * Replaced by every setCallback call, so it always holds the callback for the most recent
	 * upload.
	 */
	private UpdateImageCallback mUpdateImageCallback;
	/**
	 * Conversation peer's id, used to reset unread status and to open the peer's contact page from
	 * incoming rows.
	 */
	private String mUserId;

	/**
	 * The context must be an Activity, because it is cast for startActivityForResult, and its
	 * application context must be a SunflowerApplication.
	 */
	public IMMessageAdapter(Context context, List<IMMessage> msgList, String userId, Handler handler) {
		if (msgList == null) {
			throw new IllegalAccessError("the message list should not be null !");
		}

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.activity = (Activity) context;
		this.mMessageList = msgList;

		Contact ct = ((SunflowerApplication) context.getApplicationContext()).findContactById(userId);
		if (ct != null)
			this.avatarUrl = ct.getAvatar_url();
		mUserId = userId;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	/**
	 * get current message list
	 * 
	 * @return
	 */
	public List<IMMessage> getmMessageList() {
		return mMessageList;
	}

	/**
	 * set message list
	 * 
	 * @param msgList
	 */
	public void setmMessageList(List<IMMessage> msgList) {
		// Swaps the backing reference; later edits through the adapter affect only the new list.
		mMessageList = msgList;
		notifyDataSetChanged();
	}

	/**
	 * refresh current message list view
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * delete a message(remove it from message list and this is sync operation)
	 * 
	 * @param position
	 */
	public void delete(int position) {
		// True only when the removed item is the final element, e.g. with 5 messages, position 4
		// gives true and position 2 false; ChatManager receives this flag.
		boolean isDelete = position == mMessageList.size() - 1;

		IMMessage message = mMessageList.remove(position);
		ChatManager.getInstance().deleteMsg(message, isDelete);
		// When the removal empties the list, the conversation record for that message's session is
		// deleted too.
		if (mMessageList.size() < 1) {
			ChatManager.getInstance().deleteConById(message.getSession_id());
		}

		notifyDataSetChanged();
	}

	@Override
	public IMMessage getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		IMMessage message = getItem(position);
		// TXT+RECEIVE gives 0, other TXT gives 1, IMAGE+RECEIVE gives 3, other IMAGE gives 2,
		// matching the layouts chosen in createViewByMessage.
		return message.getMsgtype() == IMMessage.Type.TXT.ordinal() ? message.getDirect() == IMMessage.Direct.RECEIVE
				.ordinal() ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT
				: message.getMsgtype() == IMMessage.Type.IMAGE.ordinal() ? message.getDirect() == IMMessage.Direct.RECEIVE
						.ordinal() ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE
						: -1;
	}

	@Override
	public int getViewTypeCount() {
		return 12;
	}

	/**
	 * reset unread for message
	 */
	public void resetUnread() {
		// Calls ChatManager only when at least one message is shown.
		if (mMessageList.size() > 0) {
			ChatManager.getInstance().updateReadStatusByUser(mUserId);
		}
	}

	/**
	 * The spinner shows on every bind, but the TCP send starts only if the message is not already
	 * operating, so repeated binds during a send don't send it again.
	 */
	public void sendMsgInBackground(final IMMessage message, final ViewHolder holder) {
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
		if (!message.isOperating()) {
			message.setOperating(true);
			TcpConnectionManager.getInstance().sendChatMessage(context, message, new MessageCallBack(holder));
		}

	}

	/**
	 * add message to list
	 * 
	 * @param message
	 */
	public void addMessage(Context context, IMMessage message) {
		// Marked read before it is persisted, so the stored copy is saved as read.
		mMessageList.add(message);
		message.setUnread(false);
		ChatManager.getInstance().persistentMessage(message);
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final IMMessage message = getItem(position);
		final ViewHolder holder;
		// A new row gets its layout from createViewByMessage and its view references from the
		// type-specific ids below; a recycled row brings its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByMessage(message, position);

			// Image rows use progressBar and percentage for pb and tv; text rows use pb_sending
			// and tv_chatcontent instead, and only image rows fill iv.
			if (message.getMsgtype() == IMMessage.Type.IMAGE.ordinal()) {
				try {
					holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.percentage);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.iv = ((ImageView) convertView.findViewById(R.id.iv_sendPicture));

				} catch (Exception e) {
				}

			} else if (message.getMsgtype() == IMMessage.Type.TXT.ordinal()) {
				try {
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Msgtype is stored as an enum ordinal; a value outside IMMessage.Type's range would throw
		// here.
		switch (IMMessage.Type.values()[message.getMsgtype()]) {
		case IMAGE:
			handleImageMessage(message, holder, position, convertView);
			break;
		case TXT:
			handleTextMessage(message, holder, position);
			break;
		default:
			break;
		}
		// Outgoing rows show the logged-in user's avatar and get the resend handler; tapping that
		// avatar opens the user's own contact page only when the network is connected, while
		// incoming rows open the peer's page without that check.
		if (message.getDirect() == IMMessage.Direct.SEND.ordinal()) {
			setStatusView(convertView, message, position);
			ExUtils.loadImageByCacheType(URLHelper.getAbsoluteUrl(SunflowerApplication.getInstance().getmUser()
					.getAvatar_url()), R.drawable.mini_avatar, holder.head_iv, Constant.CacheType.AVATAR.getPath());

			holder.head_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isNetWorkConnected(context)) {
						ExToast.getInstance().show(context.getString(R.string.network_isnot_available));
					} else {
						getUserInfo(SunflowerApplication.getInstance().getmUser().getId());
					}

				}
			});

		} else {
			holder.head_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getUserInfo(mUserId);
				}
			});
			ExUtils.loadImageByCacheType(URLHelper.getAbsoluteUrl(avatarUrl), R.drawable.mini_avatar, holder.head_iv,
					Constant.CacheType.AVATAR.getPath());
		}

		// The first row always shows its time; a later row shows it only when
		// DateUtils.isCloseEnough rejects the gap to the previous message, so a burst of close
		// messages shares one header.
		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		if (position == 0) {
			timestamp.setText(DateUtils.getTimestampString(message.getMsgTime()));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			if (DateUtils.isCloseEnough(message.getMsgTime().getTime(), mMessageList.get(position - 1).getMsgTime()
					.getTime())) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setText(DateUtils.getTimestampString(message.getMsgTime()));
				timestamp.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Tapping the status icon opens the AlertDialog activity to confirm a resend, with request
	 * code 5 for text and 7 for images; other types start nothing.
	 */
	private void setStatusView(View convertView, final IMMessage message, final int position) {
		View statusView = convertView.findViewById(R.id.msg_status);
		statusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AlertDialog.class);
				intent.putExtra("msg", activity.getString(R.string.confirm_resend));
				intent.putExtra("title", activity.getString(R.string.resend));
				intent.putExtra("cancel", true);
				intent.putExtra("position", position);

				if (message.getMsgtype() == IMMessage.Type.TXT.ordinal()) {
					activity.startActivityForResult(intent, 5);
				} else if (message.getMsgtype() == IMMessage.Type.IMAGE.ordinal()) {
					activity.startActivityForResult(intent, 7);
				}

			}
		});
	}

	private void getUserInfo(String id) {
		ContactInfoActivity.startContackInfoActivity(this.context, id, "IMMessageAdapter");
	}

	/**
	 * load text message
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(final IMMessage message, ViewHolder holder, final int position) {
		// Wrapped in a spannable so EmojiconHandler can add emoji spans, passing 50, before the
		// text is set.
		SpannableStringBuilder span = new SpannableStringBuilder(message.getMsgContent());
		EmojiconHandler.addEmojis(context, span, 50);
		holder.tv.setText(span, TextView.BufferType.SPANNABLE);

		// Long press opens ContextMenu for result with request code 3, passing the position and
		// the TXT ordinal.
		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				activity.startActivityForResult(
						(new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type",
								IMMessage.Type.TXT.ordinal()), 3);
				return true;
			}
		});

		// For outgoing text, SUCCESS hides spinner and icon, FAIL shows the resend icon, and any
		// other status such as CREATE starts the send.
		if (message.getDirect() == IMMessage.Direct.SEND.ordinal()) {
			switch (IMMessage.Status.values()[message.getStatus()]) {
			case SUCCESS:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			default:
				sendMsgInBackground(message, holder);
				break;
			}
		}
	}

	/**
	 * load image message
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleImageMessage(final IMMessage message, ViewHolder holder, int position, View convertView) {
		holder.pb.setTag(position);

		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Local_path carries a 5-character "[img]" prefix that is stripped before the
				// viewer gets it; a null or empty path makes the tap do nothing.
				if (message.getLocal_path() != null && !message.getLocal_path().equals("")) {
					String localUrl = message.getLocal_path().substring("[img]".length());
					Intent intent = new Intent(activity, ChatZoomImageActivity.class);
					intent.putExtra("imagePath", localUrl);
					activity.startActivity(intent);
				}
			}
		});

		// received messages
		if (message.getDirect() == IMMessage.Direct.RECEIVE.ordinal()) {
			// For received images the content must start with the "[img]" prefix followed by the
			// server path.
			String imgNetUrl = message.getMsgContent().substring("[img]".length());
			holder.pb.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);
			String absolutePath = "";
			String localPath = "";
			// With an empty server path both paths stay empty and the loader gets an empty URL,
			// leaving the default_image placeholder.
			if (!imgNetUrl.equals("")) {
				absolutePath = URLHelper.getAbsoluteUrl(imgNetUrl);
				localPath = ExUtils.getPathByCacheType(absolutePath, Constant.CacheType.PIC.getPath());
			}
			ExUtils.loadImageByCacheType(absolutePath, R.drawable.default_image, holder.iv,
					Constant.CacheType.PIC.getPath(), 1, 1);
			// On the first bind the expected cache location is saved, prefixed, and persisted,
			// which lets a later tap open the zoom view.
			if (message.getLocal_path() == null) {
				message.setLocal_path("[img]" + localPath);
				ChatManager.getInstance().updateMessage(message);
			}
		} else {
			String localUrl = "";
			// Outgoing image rows expect local_path to be non-null.
			if (!message.getLocal_path().equals("")) {
				localUrl = message.getLocal_path().substring("[img]".length());
			}
			ExUtils.loadImageByCacheType(URLHelper.getAbsoluteUrl(localUrl), R.drawable.default_image, holder.iv,
					Constant.CacheType.PIC.getPath(), 1, 1);
			// SUCCESS and FAIL only set visibility; INPROGRESS uploads the file; any other status
			// sends the already uploaded image over TCP.
			switch (IMMessage.Status.values()[message.getStatus()]) {
			// message has been send out by server
			case SUCCESS:
				holder.pb.setVisibility(View.GONE);
				holder.tv.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			// message sending failed
			case FAIL:
				holder.pb.setVisibility(View.GONE);
				holder.tv.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			// message is in sending process
			case INPROGRESS:
				holder.tv.setVisibility(View.GONE);
				upLoadImage(message);
				break;
			// message is ready to be sent
			default:
				sendPictureMessage(message, holder);
			}
		}
	}

	/**
	 * show the download image bar
	 * 
	 * @param message
	 * @param holder
	 */
	private void showDownloadImageProgress(final IMMessage message, final ViewHolder holder) {
		System.err.println("!!! show download image progress");
	}

	/**
	 * send picture message
	 * 
	 * @param message
	 * @param holder
	 */
	private synchronized void sendPictureMessage(final IMMessage message, final ViewHolder holder) {

		// Synchronized on the adapter; the same operating guard as sendMsgInBackground prevents
		// duplicate sends, and the percentage text resets to "0%".
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);

		if (!message.isOperating()) {
			message.setOperating(true);
			holder.tv.setVisibility(View.GONE);
			holder.tv.setText("0%");
			TcpConnectionManager.getInstance().sendChatMessage(context, message, new MessageCallBack(holder));
		}
	}

	/**
	 * Any type other than IMAGE gets the text layouts; rows are inflated without a parent.
	 */
	private View createViewByMessage(IMMessage message, int position) {
		View view = null;
		switch (IMMessage.Type.values()[message.getMsgtype()]) {
		case IMAGE:
			view = message.getDirect() == IMMessage.Direct.RECEIVE.ordinal() ? inflater.inflate(
					R.layout.row_received_picture, null) : inflater.inflate(R.layout.row_sent_picture, null);
			break;
		default:
			view = message.getDirect() == IMMessage.Direct.RECEIVE.ordinal() ? inflater.inflate(
					R.layout.row_received_message, null) : inflater.inflate(R.layout.row_sent_message, null);
			break;
		}
		return view;
	}

	/**
	 * 上传图片
	 */
	private void upLoadImage(final IMMessage message) {
		// The upload path is the content minus its "[img]" prefix, falling back to local_path when
		// the content is null or empty, e.g. after a failed upload cleared it.
		String path="";
		if (!message.isOperating()) {

			message.setOperating(true);
			path = message.getMsgContent();
			if(path==null){
				path=message.getLocal_path().substring("[img]".length());
			}else{
				if(path.isEmpty()){
					path=message.getLocal_path().substring("[img]".length());
				}else{
					path = path.substring("[img]".length());
				}
			}
			// Must run first, because updateImg receives the mUpdateImageCallback field this call
			// replaces.
			setCallback(message);
			ClientHttpService.updateImg(path, mUpdateImageCallback);
		}

	}

	private void setCallback(final IMMessage message) {
		// A fresh callback bound to this message, so each upload reports against the message that
		// started it.
		mUpdateImageCallback = new UpdateImageCallback();
		// 向回调中设置参数；
		mUpdateImageCallback.setMessage(message);
		mUpdateImageCallback.setListener(new UpdateImageCallback.UpdateImageListener() {
			@Override
			public void success(UpdateAvatarResponse updateAvatarResponse, Response response, IMMessage message) {
				// On success the content becomes "[img]" plus the server URL and status goes back
				// to CREATE with operating cleared, so the next bind falls into the default branch
				// and calls sendPictureMessage.
				notifyDataSetChanged();
				String avatar_uri = updateAvatarResponse.getImage_url();
				message.setMsgContent("[img]" + avatar_uri);
				message.setStatus(IMMessage.Status.CREATE.ordinal());
				message.setOperating(false);
				ChatManager.getInstance().updateMessage(message);

			}

			@Override
			public void failure(RetrofitError error) {
				// On failure the FAIL status shows the resend icon, and clearing the content makes
				// a retried upload read local_path; the refresh is posted through the handler.
				message.setStatus(IMMessage.Status.FAIL.ordinal());
				message.setMsgContent("");
				message.setOperating(false);
				mHandler.post(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					}
				});
				CommonUtils.networkCommonOnfailure(context, error);
			}
		});
	}

	/**
	 * Keeps the holder captured when the send began; because rows are recycled it may by then show
	 * another message, so each result also calls notifyDataSetChanged to rebind rows from message
	 * state.
	 */
	private class MessageCallBack implements IMCallback {

		private ViewHolder holder;

		public MessageCallBack(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onTranslateStart() {

		}

		@Override
		public void onTranslateFail() {
			mHandler.post(new Runnable() {
				public void run() {
					holder.staus_iv.setVisibility(View.VISIBLE);
					holder.pb.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onTranslateSuccess() {
			mHandler.post(new Runnable() {
				public void run() {
					holder.staus_iv.setVisibility(View.GONE);
					holder.pb.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * Of these fields getView fills only pb, staus_iv, head_iv, tv, tv_userId and, for image rows,
	 * iv.
	 */
	public static class ViewHolder {
		ProgressBar pb;
		ImageView staus_iv;
		ImageView head_iv;
		TextView tv;
		ImageView iv;
		TextView tv_userId;
		ImageView playBtn;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		LinearLayout ll_container;
		ImageView iv_read_status;
		TextView tv_ack;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
	}

}
