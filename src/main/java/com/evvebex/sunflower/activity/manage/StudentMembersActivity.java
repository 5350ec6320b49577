/*
 * Shows the members of the class held in memory for the signed-in user. From here the user can
 * open a member's contact card, add a student, or delete one through a long-press menu. Each
 * onResume asks the class service for the member list, and GetClassMembers fills StudentAdapter
 * with the reply, so returning from the add screen reloads the list. Deleting records the chosen
 * User in tobeDeleteUser and sends the request; DeleteStudentsCallback later removes that same
 * entry from the adapter's list.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.AddUserActivity;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.contact.ContactInfoActivity;
import com.evvebex.sunflower.adapter.StudentAdapter;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.MembersListResponse;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 学生成员
 */
public class StudentMembersActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private StudentAdapter mStudentsAdapter;
	/**
	 * Created once in onCreate and reused for every reload, which lets onDestroy cancel it;
	 * onResume relies on it already existing.
	 */
	private GetClassMembers mGetClassCallback;
	private Classes cls;
	private ListView listView;
	/**
	 * Set just before the delete request so the callback knows which row to drop; starting a
	 * second delete before the first reply arrives overwrites it.
	 */
	private User tobeDeleteUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_members);
		initView();
		mGetClassCallback = new GetClassMembers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped member is passed to the contact screen together with this activity's name as
		// a caller tag.
		User user = (User) mStudentsAdapter.getItem(position);
		ContactInfoActivity.startContackInfoActivity(StudentMembersActivity.this,
				"StudentMembersActivity", user);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.delete_contact, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_contact) {
			// AdapterContextMenuInfo is available because initView registered the ListView for
			// context menus; its position picks the long-pressed row.
			tobeDeleteUser = (User) mStudentsAdapter.getItem(
					((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);

			// The class is read again here rather than reused from the field, so the id matches
			// the class currently held in memory.
			cls = SunflowerApplication.getInstance().getmUser()
					.getClassInMemory();
			showBlankWaitDialog();
			ClientHttpService.getClassService().deleteClassMember(cls.getId(),
					tobeDeleteUser.getId(), new DeleteStudentsCallback());
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the list after AddUserActivity returns. The
		// wait dialog stays up until one of GetClassMembers' callbacks dismisses it.
		cls = SunflowerApplication.getInstance().getmUser().getClassInMemory();
		showBlankWaitDialog();
		ClientHttpService.getClassService().getClassMember(cls.getId(),
				mGetClassCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the list-loading handler is cancelled here; the delete callback is created per
		// request and is not kept in a field.
		mGetClassCallback.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.other:
			// Opens the add screen with string extras naming this caller and the "class" type.
			Intent Addintent = new Intent(StudentMembersActivity.this,
					AddUserActivity.class).putExtra("start",
					"StudentMembersActivity").putExtra("type", "class");
			startActivity(Addintent);
			break;
		default:
			break;
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.manage_student_members));
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView other = (TextView) findViewById(R.id.other);
		other.setVisibility(View.VISIBLE);
		other.setText(getString(R.string.manage_add_student));
		other.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		// The adapter starts with an empty list, which the server reply later replaces through
		// setmDataList.
		mStudentsAdapter = new StudentAdapter(StudentMembersActivity.this,
				new ArrayList<User>());
		listView.setAdapter(mStudentsAdapter);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
	}

	class GetClassMembers extends NetworkHandler<MembersListResponse> {

		@Override
		public void failure(RetrofitError error) {
			dismissDialog();
			CommonUtils.networkCommonOnfailure(mContext, error);
		}

		@Override
		public void success(MembersListResponse membersResponse,
				Response response) {
			dismissDialog();
			// The whole member list from the response replaces the adapter's data rather than
			// being merged with it.
			mStudentsAdapter.setmDataList(membersResponse.getMembers());
		}

	}

	class DeleteStudentsCallback extends NetworkHandler<ResultResponse> {
		@Override
		public void failure(RetrofitError error) {
			// A failed delete shows an error dialog built from the RetrofitError, instead of the
			// common network handler used when loading.
			super.failure(error);
			dismissDialog();
			showCallbackErrDialog(error);
		}

		@Override
		public void success(ResultResponse result, Response response) {
			super.success(result, response);
			dismissDialog();
			Toast.makeText(StudentMembersActivity.this, R.string.delete_success,
					Toast.LENGTH_SHORT).show();
			// List.remove(Object) matches by equals, so the row disappears locally without
			// fetching the list again.
			mStudentsAdapter.getmDataList().remove(tobeDeleteUser);
			mStudentsAdapter.notifyDataSetChanged();
		}
	};
}
