package com.evvebex.sunflower.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.chat.EmojiconHandler;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Conversation list rows with a filter by text; arrayList tracks the list most recently handed to
 * the adapter.
 */
public class ChatHistoryAdapter extends ArrayAdapter<IMConversation> {

	private LayoutInflater inflater;
    private List<IMConversation> mOriginalValues;
    private List<IMConversation> arrayList;
    private NetworkFeedCallback<UserResponse> mNetworkCallback;
    

    private Context context;
	public ChatHistoryAdapter(Context context, int res, List<IMConversation> conversationList) {
		super(context, res, conversationList);
		this.context = context;
		this.arrayList = conversationList;
		inflater = LayoutInflater.from(context);
        mNetworkCallback = new GetUserInfoCallback();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.msgState = convertView.findViewById(R.id.msg_state);
			holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取与此用户/群组的会话
		IMConversation conversation = getItem(position);
	
		// The stored type number is used as an index into ConversationType.values(), so the enum's
		// constant order must match the stored numbers; an out-of-range number throws
		// ArrayIndexOutOfBoundsException.
		switch(IMConversation.ConversationType.values()[conversation.getType().intValue()]){
			case SYSTEM:
				holder.avatar.setImageResource(R.drawable.ic_school);
				break;
			case CLASS:
				holder.avatar.setImageResource(R.drawable.ic_class);
				break;
			case SCHOOL:
				holder.avatar.setImageResource(R.drawable.ic_school);
				break;
			default :
				// Person chats take the avatar from the application's contact lookup; when no
				// contact is found the image view is left untouched.
				Contact ct = ((SunflowerApplication)getContext().getApplicationContext()).findContactById(conversation.getUserId());
				if(ct != null){
					ExUtils.loadImage(URLHelper.getAbsoluteUrl(ct.getAvatar_url()),
							R.drawable.default_avatar, holder.avatar);
				}
				break;
		}
		// 用户昵称
		holder.name.setText(conversation.getUserName());
		
		// The count is the size of the unread list for this conversation id; above 99 the label
		// reads "99+", e.g. 150 shows "99+" and 42 shows "42".
		int unreadCount = ChatManager.getInstance().getUnreadByConID(conversation.getId()).size();
		if (unreadCount > 0) {
			// 显示与此用户的消息未读数
			
			if(unreadCount>99)
				holder.unreadLabel.setText("99+");
			else
				holder.unreadLabel.setText(String.valueOf(unreadCount));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// 隐藏消息未读数
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		// 把最后一条消息的内容作为item的message内容
		String s = conversation.getLastMessage();
		// A last message starting with "[img]" shows the picture string instead of its text;
		// getLastMessage must not return null here.
		if(s.startsWith("[img]")){
			holder.message.setText(getContext().getString(R.string.picture));
		}else{
			SpannableStringBuilder builder = new SpannableStringBuilder(s);
			EmojiconHandler.addEmojis(context, builder, 30);
			holder.message.setText(builder, TextView.BufferType.SPANNABLE);
		}
		
		holder.time.setText(DateUtils.getTimestampString(conversation.getDate()));
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView unreadLabel;
		TextView name;
		TextView message;
		TextView time;
		View msgState;
		RelativeLayout list_item_layout;
	}

	private String getMessageDigest(IMMessage message, Context context) {
		String digest = "";		
		switch (IMMessage.Type.values()[message.getMsgtype().intValue()]) {
		case IMAGE: // 图片消息
			digest = getStrng(context, R.string.picture) + message.getMsgContent();
			break;
		case TXT: // 文本消息
			digest = message.getMsgContent();
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}
	

	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
	/**
	 * Keeping the collection as arrayList lets the first filter snapshot start from the latest
	 * list; the cast requires a List at runtime or throws ClassCastException.
	 */
	@Override
	public void addAll(Collection<? extends IMConversation> collection) {
		this.arrayList = (List<IMConversation>) collection;
		super.addAll(collection);
	}

	
	/**
	 * Matching lowercases with the default locale and tests whether the constraint is a substring
	 * of IMConversation.toString(), so toString decides what is searchable.
	 */
	@SuppressLint("DefaultLocale")
	@Override
    public Filter getFilter() {
        Filter filter = new Filter() {
    
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            	// clear then addAll goes through the override above, so arrayList becomes the
            	// filtered list after each pass.
            	ChatHistoryAdapter.this.clear();
            	ChatHistoryAdapter.this.addAll((List<IMConversation>) results.values);
            }
    
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<IMConversation> FilteredArrList = new ArrayList<IMConversation>();
                // The full list is copied once, on the first filter, and reused by every later
                // filter; later addAll calls do not refresh it once set.
                if (mOriginalValues == null) {
                	mOriginalValues = new ArrayList<IMConversation>(arrayList);
                }
                // A null or empty constraint restores every conversation from the snapshot.
                if (constraint == null || constraint.length() == 0) {
    
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                    	IMConversation data = mOriginalValues.get(i);
                        if (data.toString().toLowerCase().contains(constraint.toString())) {
                        	FilteredArrList.add(data);
                        }
                    }
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
	
    /**
     * On success all rows are redrawn so updated user data shows; failures are ignored.
     */
    class GetUserInfoCallback implements NetworkFeedCallback<UserResponse> {

        @Override
        public void failure(RetrofitError error) {
        }

        @Override
        public void success(UserResponse userResponse, Response response) {
            notifyDataSetChanged();
        }
        
    }
	
}
