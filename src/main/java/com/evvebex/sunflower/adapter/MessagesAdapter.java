/*
 * Shows a list of MessageResponse items, one row per message, with text chosen by the message's
 * command: bind request, watch off, SOS, low battery, geofence or unknown. Each bind looks up its
 * views again and fills in the sender's name and avatar. When the sender is unknown it fetches the
 * sender in the background and refreshes the list once the user arrives, then adds the time and a
 * command-specific line built around the name. The accept and reject buttons share one listener
 * set through setOnClickListener and carry the row's ViewHolder, so the listener can read the
 * row's position.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.MessageResponse;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.tcp.TcpConstants;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagesAdapter extends BaseAdapter {
	List<MessageResponse> objects;

	private int res;
	private LayoutInflater layoutInflater;
	private View.OnClickListener mListener;
	private Context mContext;

	/**
	 * Holds only the row position, updated on every bind.
	 */
	public class ViewHolder {

		public int position;

	}

	public MessagesAdapter(Context context, int resource, List<MessageResponse> list) {

		this.objects = list;
		this.res = resource;
		this.layoutInflater = LayoutInflater.from(context);
		this.mContext = context;

		builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisk(true);

	}

	/**
	 * Two view types use the same layout, so position 0 has its own recycle pool and its view is
	 * never handed to another row.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	DisplayImageOptions.Builder builder;

	DisplayImageOptions options;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(res, null);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.position = position;

		ImageView imageAvatar = (ImageView) convertView
				.findViewById(R.id.avatar);

		TextView state = (TextView) convertView.findViewById(R.id.state);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
		TextView requestText = (TextView) convertView
				.findViewById(R.id.requestText);

		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

		Button accept = (Button) convertView.findViewById(R.id.buttonAccept);
		Button reject = (Button) convertView.findViewById(R.id.buttonReject);

		reject.setVisibility(View.GONE);
		accept.setVisibility(View.GONE);

		// The listener must be set before rows are bound; a later setOnClickListener reaches only
		// rows bound after it.
		accept.setOnClickListener(mListener);
		reject.setOnClickListener(mListener);

		final MessageResponse requests = getItem(position);

		// Each bind while the sender is still unknown sends a user-info request; on success the
		// user is stored on the message and the list refreshes, and that refresh binds the name
		// and avatar.
		if (requests.getSenderUser() == null) {
			ClientHttpService.getMeService().getUserInfo(
					requests.getSender(),
					new Callback<UserResponse>() {

						@Override
						public void success(UserResponse userResponse,
								Response response) {
							requests.setSenderUser(userResponse.getUser());
							notifyDataSetChanged();
						}

						// A failed fetch leaves the row without a name.
						@Override
						public void failure(RetrofitError retrofitError) {

						}
					});

			// Clears the name, cancels any avatar load still pending for this view and empties the
			// image, so a reused view does not show another sender.
			nameTextView.setText("");
			ImageLoader.getInstance().cancelDisplayTask(imageAvatar);
			imageAvatar.setImageDrawable(null);
		} else {

			if (User.GENDER_FEMALE.toString().equals(
					requests.getSenderUser().getGender())) {

				builder.showImageOnFail(R.drawable.default_map_avatar);
				builder.showImageForEmptyUri(R.drawable.default_map_avatar);
			} else {
				builder.showImageOnFail(R.drawable.default_map_avatar_male);
				builder.showImageForEmptyUri(R.drawable.default_map_avatar_male);

			}
			options = builder.build();
			nameTextView.setText(requests.getSenderUser().getName());

			ImageLoader
					.getInstance()
					.displayImage(
							URLHelper.getAbsoluteUrl(requests.getSenderUser()
									.getAvatar_url()), imageAvatar, options);
		}

		// The state label stays blank unless a bind request was accepted or rejected.
		state.setText("");

		// create_time is in seconds. For example, 1000 becomes 1,000,000 ms. A zero time clears
		// the time view.
		if (requests.getCreate_time() > 0L) {
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(DateUtils.longTimeToDateStringAll(requests
					.getCreate_time() * 1000L));
		} else {
			tv_time.setText("");
		}

		switch (requests.getCommand()) {
		// bind request
		case TcpConstants.TCP_CMD_REQUEST_BIND:

			// Status 1 shows accepted and 2 shows rejected; any other value counts as pending and
			// shows both buttons.
			if (requests.getStatus() == 1) {
				state.setText("已接受");
			} else if (requests.getStatus() == 2) {
				state.setText("已拒绝");
			} else {
				accept.setVisibility(View.VISIBLE);
				reject.setVisibility(View.VISIBLE);
			}
			// Only bind rows tag their buttons, because only they can show them.
			accept.setTag(viewHolder);
			reject.setTag(viewHolder);

			// Each case reads back the name set above and wraps it in quotes, so a name N becomes
			// "N" plus the suffix, and an unknown sender gives an empty pair of quotes.
			nameTextView.setText("\"" + nameTextView.getText().toString()
					+ "\"" + "请求绑定孩子");

			requestText.setText("家长绑定请求");

			break;

		// watch taken off the wrist
		case TcpConstants.TCP_CMD_NOTIFY_WATCH_OFF_HAND:
			requestText.setText("摘除提醒");

			nameTextView.setText("\"" + nameTextView.getText().toString()
					+ "\"" + "的手表脱离手腕");
			break;

		// SOS alarm
		case TcpConstants.TCP_CMD_NOTIFY_WATCH_SOS:

			requestText.setText("SOS警报");

			// The SOS content is parsed for its own time and address, and that time, also in
			// seconds, overrides the create_time shown above.
			MessageResponse.Message sos = new MessageResponse.Message(
					requests.getContent());

			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(DateUtils.longTimeToDateStringAll(sos
					.getTime() * 1000L));

			nameTextView.setText("\"" + nameTextView.getText().toString()
					+ "\"发出SOS警报：" + sos.getAddress());
			break;

		// low battery
		case TcpConstants.TCP_CMD_NOTIFY_LOW_POWER:

			nameTextView.setText("\"" + nameTextView.getText().toString()
					+ "\"的手表电量不足，请及时充电！");

			requestText.setText("低电量提醒");
			break;

		// geofence
		case TcpConstants.TCP_CMD_IN_OUT_FENCE:

			MessageResponse.Fence fence = new MessageResponse.Fence(requests.getContent());

			// Only the exact type "in" counts as entering; any other value, null included, is
			// shown as leaving.
			if ("in".equals(fence.getType())) {
				nameTextView.setText("\"" + nameTextView.getText().toString()
						+ "\"进入了电子围栏");
			} else {
				nameTextView.setText("\"" + nameTextView.getText().toString()
						+ "\"离开了电子围栏");
			}

			requestText.setText("电子围栏提醒");

			break;

		default:

			// Unknown commands replace the name entirely.
			requestText.setText("未知消息");

			tv_time.setVisibility(View.VISIBLE);

			nameTextView.setText("未知消息");
			break;
		}

		return convertView;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public MessageResponse getItem(int position) {
		return objects.get(position);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are removed.
		return position;
	}

	/**
	 * Swaps in the caller's list itself; later changes to that list show after the next refresh.
	 */
	public void updateData(List<MessageResponse> list) {
		this.objects = list;
		this.notifyDataSetChanged();

	}

	/**
	 * Removes every item equal to one in the given list from the list currently held.
	 */
	public void remove(List<MessageResponse> list) {
		objects.removeAll(list);
		this.notifyDataSetChanged();
	}

}
