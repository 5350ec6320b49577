/*
 * Binds a mixed list of User, Request and Classes objects into manage_child_item rows, and records
 * each row's kind and id in a ManageItemHolder kept as the view's tag. addAll replaces the Users
 * at the front or the Requests at the end, dropping the old items of that kind first.
 * setCurrentAppItem and changeOnlineStatus change a matching User in place and then refresh. All
 * rows share one DisplayImageOptions.Builder: each User bind sets the fallback avatar by gender
 * and rebuilds options just before that row's avatar load.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.broadcastreceiver.CurrentAppReceiver;
import com.evvebex.sunflower.dao.ApplicationItem;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.ApplicationItemsOpt;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.Iterator;
import java.util.List;

/**
 * Rows are Users kept at the front and bind Requests kept at the end, or a teacher's Classes, which
 * only setmDataList brings.
 */
public class ManageItemAdapter extends ListAdapter {

	private Context mContext;

	/**
	 * The kind of item a row was last bound to, stored in the holder as type.
	 */
	public enum ItemType {
		CLASS, USER, REQUEST
	}

	/**
	 * Created once per inflated row and stored as its tag; besides the cached views it keeps the
	 * bound item's id, kind, name and Classes, which its getters expose to any code holding the
	 * row.
	 */
	public class ManageItemHolder {
		View viewTop;
		ImageView avatar;
		TextView status;

		TextView manageGoal;
		/**
		 * The text colors the layout gave manageGoal, captured at inflation so User rows can undo
		 * the white that Request rows apply.
		 */
		ColorStateList manageGoalColors;

		TextView manageCurrentApp;
		TextView manageCurrentBattery;

		View background;

		ImageView deviceType;

		String itemID;
		ItemType type;
		String name;
		/**
		 * Set only when a Classes item is bound.
		 */
		Classes classes;

		public String getName() {
			return name;
		}

		public String getItemID() {
			return itemID;
		}

		public ItemType getType() {
			return type;
		}

		public Classes getClasses() {
			return classes;
		}
	}

	/**
	 * Held only while addAll edits mDataList; the other methods change the list without it.
	 */
	private Object lock = new Object();

	// 构造函数
	public ManageItemAdapter(Context context, List list) {
		super(context, list);
		mContext = context;

		// Disk caching is set once here, while the fallback images change per row in
		// createViewItem.
		builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisk(true);

	}

	/**
	 * Replaces the current app of every User whose id matches the broadcast id with a new
	 * ApplicationItem built from it, and refreshes once for each match.
	 */
	public void setCurrentAppItem(CurrentAppReceiver.CurrentApp currentApp) {
		Iterator<Object> iterator = mDataList.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (object instanceof User) {
				User user = (User) object;
				if (user.getId().equals(currentApp.id)) {
					user.setCurrent_app(new ApplicationItem(currentApp));
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Shared by all rows, so its fallback images hold whatever the last User bind chose.
	 */
	DisplayImageOptions.Builder builder;

	/**
	 * Rebuilt on each User bind right after the fallbacks are set, then handed to that row's
	 * avatar load.
	 */
	DisplayImageOptions options;

	@Override
	protected View createViewItem(int position, View convertView,
			ViewGroup parent) {

		Log.d("create view ---->", "the position is" + String.valueOf(position));

		ManageItemHolder viewHolder;

		// Only fresh rows run the view lookups; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.manage_child_item,
					null);

			viewHolder = new ManageItemHolder();

			viewHolder.viewTop = convertView.findViewById(R.id.viewTop);
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.status);

			viewHolder.manageCurrentApp = (TextView) convertView
					.findViewById(R.id.manageCurrentApp);
			viewHolder.manageCurrentBattery = (TextView) convertView
					.findViewById(R.id.manageCurrentBattery);
			viewHolder.manageGoal = (TextView) convertView
					.findViewById(R.id.manage_goal);
			viewHolder.manageGoalColors = viewHolder.manageGoal.getTextColors();
			viewHolder.background = convertView.findViewById(R.id.background);
			viewHolder.deviceType = (ImageView) convertView
					.findViewById(R.id.iv_tag);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ManageItemHolder) convertView.getTag();
		}

		// Views are recycled between User and Request rows, so these are reset before binding.
		viewHolder.status.setVisibility(View.VISIBLE);
		viewHolder.manageCurrentApp.setVisibility(View.VISIBLE);

		Object obj = getItem(position);
		if (obj instanceof User) {

			User mUser = (User) obj;
			// type, itemID and name are overwritten on each bind because the holder moves between
			// items.
			viewHolder.type = ItemType.USER;
			viewHolder.itemID = mUser.getId();

			viewHolder.name = mUser.getName();
			CommonUtils.setTextColor(mContext, viewHolder.status,
					viewHolder.background, mUser.getOnline());
			// Restores the layout colors in case this view last showed a Request row in white.
			viewHolder.manageGoal.setTextColor(viewHolder.manageGoalColors);

			// Female users fall back to the female default avatar; any other gender, null
			// included, gets the male one.
			if (User.GENDER_FEMALE.toString().equals(mUser.getGender())) {

				builder.showImageOnFail(R.drawable.default_map_avatar);
				builder.showImageForEmptyUri(R.drawable.default_map_avatar);
			} else {
				builder.showImageOnFail(R.drawable.default_map_avatar_male);
				builder.showImageForEmptyUri(R.drawable.default_map_avatar_male);

			}
			options = builder.build();

			// Every child row, a watch's or a phone's, is named.
			if (!TextUtils.isEmpty(mUser.getName())) {
				viewHolder.manageGoal.setText(mUser.getName());
			} else {
				// Without a name, a phone longer than three characters shows only its last four,
				// so an 11-character number is cut at index 7; a shorter or empty phone is shown
				// whole.
				if (!TextUtils.isEmpty(mUser.getPhone())
						&& mUser.getPhone().length() > 3) {
					viewHolder.manageGoal.setText(mUser.getPhone()
							.substring(mUser.getPhone().length() - 4));
				} else {
					viewHolder.manageGoal.setText(mUser.getPhone());
				}
			}

			// Watches show a fixed status text instead of an app name.
			if (User.DEVICE_TYPE_WATCH.equals(mUser.getDevice_type())) {

				viewHolder.deviceType.setImageResource(R.drawable.icon_flag_watch);

				viewHolder.manageCurrentApp.setText(mContext
						.getString(R.string.current_status) + " 静止");

			} else {
				viewHolder.deviceType.setImageResource(R.drawable.icon_flag_phone);

				ApplicationItem applicationItem = mUser.getCurrent_app();

				// When the User carries no app, the stored app items are searched by user id, and
				// a hit is cached on the User so later binds skip the lookup.
				if (mUser.getCurrent_app() == null) {
					applicationItem = ApplicationItemsOpt.getInstance()
							.findAppItems(mUser.getId());
					if (applicationItem != null) {
						mUser.setCurrent_app(applicationItem);
					}
				}

				if (applicationItem != null) {
					String app_name = applicationItem.getApp_name();
					viewHolder.manageCurrentApp.setText(mContext
							.getString(R.string.current_app) + " " + app_name);
				} else {
					// Dashes stand in when no app is known.
					viewHolder.manageCurrentApp.setText(mContext
							.getString(R.string.current_app) + " ----");
				}

			}

			// Uses the options built above, so the fallback image matches this user's gender.
			ImageLoader.getInstance().displayImage(
					URLHelper.getAbsoluteUrl(mUser.getAvatar_url()),
					viewHolder.avatar, options);

			setPowerState(mUser.getPower(), viewHolder.manageCurrentBattery);

		} else if (obj instanceof Request) {

			Request mRequests = (Request) obj;
			// Request rows hide the app line and paint status, battery and name white; the reset
			// above and the User branch undo this when the view is reused.
			viewHolder.manageCurrentApp.setVisibility(View.GONE);
			viewHolder.status.setText(mContext
					.getString(R.string.show_invalidate_wait));
			viewHolder.status.setTextColor(Color.parseColor("#ffffff"));

			viewHolder.type = ItemType.REQUEST;
			viewHolder.itemID = mRequests.getId();

			String time = mRequests.getCreate_at();
			// Only strings longer than 20 characters are shown, as the first ten characters, a
			// space, characters 11 through 15 and the bind-request text; shorter or empty strings
			// clear the line.
			if (!TextUtils.isEmpty(time) && time.length() > 20) {
				viewHolder.manageCurrentBattery.setText(time.subSequence(0, 10)
						+ " " + time.substring(11, 16) + " 请求绑定");
			} else {
				viewHolder.manageCurrentBattery.setText("");
			}
			viewHolder.manageCurrentBattery.setTextColor(Color
					.parseColor("#ffffff"));

			viewHolder.manageGoal.setTextColor(Color.parseColor("#ffffff"));

			if (mRequests.getUserOpposite() != null) {
				viewHolder.manageGoal.setText(mRequests.getUserOpposite()
						.getName());

				String mPhotoUrl = URLHelper.getAbsoluteUrl(mRequests
						.getUserOpposite().getAvatar_url());

				ExUtils.loadImage(mPhotoUrl, R.drawable.head_sculpture,
						viewHolder.avatar);
			}
		} else if (obj instanceof Classes) {
			// Classes rows fill only the holder fields and manageGoal.
			viewHolder.type = ItemType.CLASS;
			viewHolder.classes = (Classes) obj;
			viewHolder.itemID = viewHolder.classes.getId();
			viewHolder.name = viewHolder.classes.getClasses();
			viewHolder.manageGoal.setText(viewHolder.name);
		}

		return convertView;
	}

	/**
	 * Shows the battery percent and colors it red below 20, green otherwise.
	 */
	public void setPowerState(String state, TextView viewState) {

		int power = 0;

		// A null or non-numeric state leaves power at 0, which shows as 0 in red; "19" is red and
		// "20" is green.
		try {
			power = Integer.parseInt(state);
		} catch (NumberFormatException e) {
		}

		viewState.setText(mContext.getString(R.string.current_battery) + power
				+ mContext.getString(R.string.current_battery_percent));

		if (power < 20) {
			viewState.setTextColor(Color.parseColor("#ed2323"));
		} else {
			viewState.setTextColor(Color.parseColor("#09be00"));
		}

	}

	/**
	 * Replaces every item of one kind. Users are removed and then inserted at index 0 in the given
	 * order, while Requests are removed and then appended after whatever is left; CLASS and any
	 * other type change nothing but still trigger a refresh.
	 */
	public void addAll(List collection, ItemType type) {
		synchronized (lock) {
			switch (type) {
			case CLASS:
				break;
			case USER:
				this.removeAllUser();
				mDataList.addAll(0, collection);
				break;
			case REQUEST:
				this.removeAllRequest();
				int startIndex = mDataList.size();
				mDataList.addAll(startIndex, collection);
				break;
			default:
				break;
			}
		}
		// The refresh runs after the lock is released.
		this.notifyDataSetChanged();
	}

	/**
	 * Removes in place through the iterator and keeps the order of the remaining items; it does
	 * not refresh by itself.
	 */
	public void removeAllUser() {
		Iterator<Object> iterator = mDataList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() instanceof User) {
				iterator.remove();
			}
		}
	}

	/**
	 * Works like removeAllUser, but for Request items.
	 */
	public void removeAllRequest() {
		Iterator<Object> iterator = mDataList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() instanceof Request) {
				iterator.remove();
			}
		}
	}

	public void clearItems() {
		mDataList.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Calls cancel on every Classes item in the list and leaves Users and Requests alone.
	 */
	public void stopNetwork() {
		if (mDataList.size() > 0) {
			Iterator<Object> iterator = mDataList.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof Classes) {
					((Classes) obj).cancel();
				}
			}
		}
	}

	/**
	 * Sets the online flag on the first User with this id only, then refreshes even when no User
	 * matched.
	 */
	public void changeOnlineStatus(String userID, boolean onlineStatus) {
		for (Object mObject : mDataList) {
			if (mObject instanceof User) {
				User tempUser = (User) mObject;
				if (tempUser.getId().equals(userID)) {
					tempUser.setOnline(onlineStatus);
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}
}
