/*
 * Lists the members of the in-memory class, much like the member screen, but a tap selects a
 * student for position viewing. onResume requests the members each time, and GetClassMembers loads
 * the reply into StudentAdapter. Tapping a row stores that User as the application's operating
 * user and then opens FamilyPositionActivity. The chosen student therefore travels through that
 * shared state instead of an Intent extra.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.StudentAdapter;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.MembersListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 学生位置
 */
public class StudentPositionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private StudentAdapter mStudentsAdapter;
    /**
     * Built in onCreate after initView and reused across resumes; onDestroy cancels it.
     */
    private GetClassMembers mGetClassCallback;
    private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_position);
		initView();
		mGetClassCallback = new GetClassMembers();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.manage_student_position));
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
        mStudentsAdapter = new StudentAdapter(StudentPositionActivity.this,
            new ArrayList<User>());
        listView.setAdapter(mStudentsAdapter);
        listView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User mUser = (User) mStudentsAdapter.getItem(position);
		// Set before startActivity, so the shared operating user already holds this student when
		// FamilyPositionActivity is launched.
		SunflowerApplication.getInstance().setOperatingUser(
				mUser);
		startActivity(new Intent(StudentPositionActivity.this,
				FamilyPositionActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // The class id is taken from the signed-in user's in-memory class at each resume, so the
        // list follows any change to that class.
        Classes cls = SunflowerApplication.getInstance().getmUser().getClassInMemory();
        showBlankWaitDialog();
        ClientHttpService.getClassService().getClassMember(cls.getId(), mGetClassCallback);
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
            // The reply's member list replaces the adapter's data wholesale.
            mStudentsAdapter.setmDataList(membersResponse.getMembers());
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetClassCallback.cancel();
    }
}
