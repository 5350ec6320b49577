/*
 * Class management screen for one item whose id and name are passed as arguments by getInstance
 * and read in onCreate, so it must be created through getInstance. The student position and
 * student members rows launch their activities with the id and name as extras. The title opens the
 * parent watch list for the current user. The back view and low-memory events ask the host, if it
 * implements FragmentMangeInterface, to exit this fragment.
 */
package com.evvebex.sunflower.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.manage.StudentMembersActivity;
import com.evvebex.sunflower.activity.manage.StudentPositionActivity;
import com.evvebex.sunflower.activity.manage.WatchParentsListActivity;

public class ManageClassFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Host activity when it implements the interface, set in onAttach; otherwise it stays null and
	 * exit requests are dropped; cleared in onDestroy.
	 */
	private FragmentMangeInterface mOnExitListener; 
	private View mLayoutView;
	private String mItemID = null;
	private String mName = null;


    /**
     * Stores id and name under "item_id" and "user_name", the keys onCreate reads back.
     */
    public static ManageClassFragment getInstance(String id, String name) {
    	ManageClassFragment mc = new ManageClassFragment();
    	Bundle args = new Bundle();
        args.putString("item_id", id);
        args.putString("user_name", name);
        mc.setArguments(args);
		return mc;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built by getInstance; otherwise getArguments
        // returns null and this line throws.
        mItemID = getArguments().getString("item_id");
        mName = getArguments().getString("user_name");
	}
	
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
		try {
        	// A host that does not implement the interface throws ClassCastException here, which
        	// is caught, leaving the listener null.
        	mOnExitListener = (FragmentMangeInterface) activity;
		} catch(ClassCastException e) {
			new Throwable("back function should be regist");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(R.layout.fragment_manage_class, container, false);
		initView(mLayoutView);
		return mLayoutView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mOnExitListener = null;
	}  
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Extras are added before the switch, so both target activities receive the id and the
		// name, the latter under "item_name".
		intent.putExtra("item_id", mItemID);
		intent.putExtra("item_name", mName);
		switch (v.getId()) {
		case R.id.student_position:
			intent.setClass(getActivity(), StudentPositionActivity.class);
			startActivity(intent);
			break;
		case R.id.studentMembers:
			intent.setClass(getActivity(), StudentMembersActivity.class);
			startActivity(intent);
			break;
		// Clicks from any other view start nothing.
		default:
			break;
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Under memory pressure the host is asked to leave this fragment, the same request the
		// back view sends.
		if (mOnExitListener != null) {
			mOnExitListener.onExitFragment(this);
		}
	}
	
	private void initView(View rootView) {
		// The title view both shows the screen's label and, when clicked, opens the parent watch
		// list with the current user as an extra.
		View view = rootView.findViewById(R.id.title);
		((TextView) view).setText(getActivity().getString(R.string.main_manage_class));
		//	跳转到 监护
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), WatchParentsListActivity.class)
						.putExtra("user_info", SunflowerApplication.getInstance().getmUser()));
			}
		});
		view = rootView.findViewById(R.id.back);
		((TextView) view).setText(getString(R.string.main_control));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnExitListener != null) {
					mOnExitListener.onExitFragment(ManageClassFragment.this);
				}
			}
		});
		view.setVisibility(View.VISIBLE);
		TextView textItemName = (TextView) rootView.findViewById(R.id.school);
		// mName was set in onCreate, which runs before onCreateView calls this method.
		textItemName.setText(mName);
		view = rootView.findViewById(R.id.student_position);
		// Both rows share this fragment's onClick, which picks the target activity by view id.
		view.setOnClickListener(this);
		view = rootView.findViewById(R.id.studentMembers);
		view.setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.image_avatar))
		.setImageDrawable(getResources().getDrawable(R.drawable.class_avatar));
	}
}
