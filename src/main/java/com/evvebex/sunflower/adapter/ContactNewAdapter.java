/*
 * Renders a list of Request rows, each showing the other party's name and avatar plus, for
 * PARENT-type requests, either accept/reject buttons or a state label, while other types show only
 * their text and time. When a row's opposite user is still null, getView attaches a
 * GetUserInfoCallback to the Request and calls getUserOppositeInfo with the other party's id. A
 * successful callback calls notifyDataSetChanged, which binds the rows again so the loaded name
 * and avatar appear. Both buttons in every row share one listener set through setOnClickListener,
 * and each button's tag is the row's ViewHolder so the listener can read the tapped position.
 */
package com.evvebex.sunflower.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactNewAdapter extends ArrayAdapter<Request> implements SectionIndexer {


    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Layout id passed in by the caller and inflated for every row, whatever its view type.
     */
    private int res;
    private EditText query;
    private ImageButton clearSearch;
    /**
     * Read by getPositionForSection; SparseIntArray.get returns 0 for a key with no entry.
     */
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;
    /**
     * Attached to the buttons when a row is bound, so a listener set later reaches a row only
     * after that row is bound again.
     */
    private View.OnClickListener mListener;

    public ContactNewAdapter(Context context, int resource,
                             List<Request> objects) {
        super(context, resource, objects);
        this.res = resource;
        this.layoutInflater = LayoutInflater.from(context);
        mContext = context;


    }

    @Override
    public int getViewTypeCount() {
        // Both types inflate the same layout, so the split only keeps row 0's recycled view apart
        // from the views of all other rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Tag shared by the row view and its accept and reject buttons, so a click handler can recover
     * the item's position from the clicked view.
     */
    public class ViewHolder {
        public int position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(res, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reassigned on every bind because a recycled view usually arrives with the position of a
        // different item.
        viewHolder.position = position;


        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView state = (TextView) convertView.findViewById(R.id.state);
        TextView nameTextview = (TextView) convertView.findViewById(R.id.name);
        TextView requestText = (TextView) convertView.findViewById(R.id.requestText);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        Button buttonAccept = (Button) convertView.findViewById(R.id.buttonAccept);
        Button buttonReject = (Button) convertView.findViewById(R.id.buttonReject);

        // Visibility is reset before the branches because a recycled row may still show the
        // buttons or hide the labels from its previous item.
        buttonReject.setVisibility(View.GONE);
        buttonAccept.setVisibility(View.GONE);
        state.setVisibility(View.VISIBLE);
        requestText.setVisibility(View.VISIBLE);

        buttonAccept.setOnClickListener(mListener);
        buttonReject.setOnClickListener(mListener);
        Request requests = getItem(position);

        // While the opposite user stays null, each bind sets a new callback and calls
        // getUserOppositeInfo again.
        if (requests.getUserOpposite() == null) {
            NetworkFeedCallback<UserResponse> mNetworkCallback = new GetUserInfoCallback();
            requests.setNetworkCallback(mNetworkCallback);
            // When the current user sent the request, the other party is getTo; otherwise,
            // including when getFrom is null, it is getFrom.
            if (requests.getFrom() != null && requests.getFrom().equals(SunflowerApplication.getInstance().getmUser().getId())) {
                requests.getUserOppositeInfo(requests.getTo());
            } else {
                requests.getUserOppositeInfo(requests.getFrom());
            }
        }

        // Checked again rather than using else, so a value set during the call above is shown in
        // this same pass.
        if (requests.getUserOpposite() != null) {
            nameTextview.setText(requests.getUserOpposite().getName());
            ExUtils.loadImage(URLHelper.getAbsoluteUrl(requests.getUserOpposite().getAvatar_url()), R.drawable.head_sculpture, avatar);
        }

		/* 设置状态替代邀请图标 */
        if (Request.RequestType.PARENT.name().equals(requests.getType())
                && Request.RequestState.WAIT.toString().equals(requests.getState())
                && !(requests.getFrom() != null && requests.getFrom().equals(SunflowerApplication.getInstance().getmUser().getId()))) {
            // A waiting PARENT request sent by someone else gets both buttons, each tagged with
            // the holder, and an empty state label.
            buttonAccept.setVisibility(View.VISIBLE);
            buttonReject.setVisibility(View.VISIBLE);
            buttonAccept.setTag(viewHolder);
            buttonReject.setTag(viewHolder);
            state.setText("");
            requestText.setText(requests.getText());
        } else if (Request.RequestType.PARENT.name().equals(requests.getType())) {
            if (requests.getFrom() != null && requests.getFrom()
                    .equals(SunflowerApplication.getInstance().getmUser().getId())) {
                if (requests.getState().equals(Request.RequestState.WAIT.toString())) {
                    state.setText(mContext
                            .getString(R.string.invalidate_wait));
                } else if (requests.getState().equals("accept")) {
                    state.setText(mContext
                            .getString(R.string.invalidate_agree));
                } else if (requests.getState().equals("reject")) {
                    state.setText(mContext
                            .getString(R.string.invalidate_reject));
                }
            } else {
                if (requests.getState().equals(Request.RequestState.WAIT.toString())) {
                    state.setText("");
                    buttonAccept.setVisibility(View.VISIBLE);
                    buttonAccept.setTag(viewHolder);
                } else if (requests.getState().equals("accept")) {
                    state.setText(mContext
                            .getString(R.string.invalidate_agree));
                } else if (requests.getState().equals("reject")) {
                    state.setText(mContext
                            .getString(R.string.invalidate_reject));
                }
            }
            requestText.setText(requests.getText());
        } else {
            // Non-PARENT items put their text in the name field, show a fixed icon, and hide the
            // state and request labels; accept becomes INVISIBLE and keeps its space, while reject
            // stays GONE.
            buttonAccept.setVisibility(View.INVISIBLE);
            avatar.setImageResource(R.drawable.ic_user);
            state.setVisibility(View.GONE);
            requestText.setVisibility(View.GONE);
            nameTextview.setText(requests.getText());
            if (!TextUtils.isEmpty(requests.getCreate_at())) {
                tv_time.setText(requests.getCreate_at());
            }
        }

        // Applied to every row after the branches, so it decides the final visibility and text of
        // the time field.
        if (!TextUtils.isEmpty(requests.getCreate_at())) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(requests.getCreate_at());
        } else {
            tv_time.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setOnClickListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public Request getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getPositionForSection(int section) {


        // For example, if section 2 maps to position 7, this returns 7; a section with no entry
        // returns 0.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {

        return sectionOfPosition.get(position);
    }

    @Override
    public Object[] getSections() {
        // No section objects are returned, so the indexer provides no section labels.
        return null;
    }


    /**
     * success ignores the response and only triggers a rebind; failure does nothing, so the row
     * stays nameless until a later bind calls the fetch again.
     */
    class GetUserInfoCallback implements NetworkFeedCallback<UserResponse> {
        @Override
        public void success(UserResponse cls, Response response) {
            notifyDataSetChanged();
        }

        @Override
        public void failure(RetrofitError error) {
        }


    }


}
