/*
 * Screen where a user writes a class notification of up to 200 characters, picks one target class
 * and one or more recipient roles, and sends it to the server. The class list comes from the local
 * database and is offered in a popup, and the chosen id and name are kept in fields that sending
 * reads later. Role choices live only in the selected state of three text views, which this
 * activity's click handler toggles. Sending checks class, roles and content in that order, then
 * posts the request; success closes the screen and failure offers a retry.
 */
package com.evvebex.sunflower.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.ClassesDao;
import com.evvebex.sunflower.model.request.ClassNotification;
import com.evvebex.sunflower.model.request.ClassesTo;
import com.evvebex.sunflower.model.response.ClassNotificationResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.ExUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendNotificationActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;

    /**
     * Class display names and ids are filled together, so position i in both lists refers to the
     * same class; the popup relies on this pairing.
     */
    private List<String> mClassesName = new ArrayList<>();
    /**
     * Both stay null until a class is picked from the popup, and a null id blocks sending.
     */
    private String mSelectClassName = null;
    private List<String> mClassesId = new ArrayList<>();
    private String mSelectClassId = null;

    private TextView receiveClass;
    private TextView student;
    private TextView teacher;
    private TextView parent;
    private PopupWindow mPopupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notification);
        initView();
        setEditText();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity goes away, since a window still attached to a
        // destroyed activity is reported as leaked.
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        }
        super.onDestroy();
    }

    private void setEditText() {
        editText = (EditText) findViewById(R.id.feed_back_content);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus and the soft keyboard are requested at once so the user can type without tapping
        // the field first.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
        editText.addTextChangedListener(new TextWatcher() {

            private CharSequence textcount;
            private int selectionStart;
            private int selectionEnd;
            private int MAX_NUM = 200;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // This runs before afterTextChanged, so the length check there sees the full new
                // text.
                textcount = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView num_hint = (TextView) findViewById(R.id.text_num_hint);
                // The counter shows the current length against the limit, e.g. 37/200.
                num_hint.setText(s.length() + "/" + MAX_NUM);
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                if (textcount.length() > MAX_NUM) {
                    // This removes the chars over the limit just before the cursor. For example,
                    // typing a 201st char removes that char again.
                    int excess = textcount.length() - MAX_NUM;
                    // Clamping to zero covers a cursor that sits closer to the start than the
                    // excess count.
                    int start = Math.max(0, selectionStart - excess);
                    s.delete(start, start + excess);
                    editText.setText(s);
                    // Puts the cursor where the removed characters began.
                    editText.setSelection(start);
                }
            }
        });
    }

    private void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.title);
        final TextView backTextView = (TextView) findViewById(R.id.back);
        TextView otherTextView = (TextView) findViewById(R.id.other);

        titleTextView.setText(getString(R.string.send_notification));

        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        otherTextView.setText(getString(R.string.button_send));
        otherTextView.setVisibility(View.VISIBLE);
        // The header's extra button acts as the send action.
        otherTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotification();
            }
        });

        receiveClass = (TextView) findViewById(R.id.receiveClass);
        student = (TextView) findViewById(R.id.student);
        student.setOnClickListener(this);
        teacher = (TextView) findViewById(R.id.teacher);
        teacher.setOnClickListener(this);
        parent = (TextView) findViewById(R.id.parent);
        parent.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each role view toggles its selected state on tap, and that state is the only record of
        // which roles are chosen.
        switch (v.getId()) {
            case R.id.student:
                if (student.isSelected())
                    student.setSelected(false);
                else
                    student.setSelected(true);
                break;
            case R.id.teacher:
                if (teacher.isSelected())
                    teacher.setSelected(false);
                else
                    teacher.setSelected(true);
                break;
            case R.id.parent:
                if (parent.isSelected())
                    parent.setSelected(false);
                else
                    parent.setSelected(true);
                break;

        }
    }

    private void sendNotification() {
        String content = editText.getText().toString().trim();
        // Checks run in a fixed order (class, then role, then content), and only the first failing
        // one is reported before returning.
        if (mSelectClassId == null) {
            showNetworkErrorDialog(getString(R.string.receive_class_hint), null);
            return;
        }
        if (student.isSelected() != true && teacher.isSelected() != true && parent.isSelected() != true) {
            showNetworkErrorDialog(getString(R.string.input_notification_role), null);
            return;
        }

        if (TextUtils.isEmpty(content)) {
            showNetworkErrorDialog(getString(R.string.input_notification_content), null);
            return;
        }

        // The request targets only the one selected class, with the chosen roles attached to it.
        ClassNotification notification = new ClassNotification();

        List<ClassesTo> classesToList = new ArrayList<>();
        ClassesTo classesTo = new ClassesTo();
        classesTo.setClassId(mSelectClassId);

        // Roles are added in the order teacher, parent, student whatever order they were tapped
        // in, e.g. student and teacher give [teacher, student].
        List<String> role = new ArrayList<>();
        if (teacher.isSelected())
            role.add("teacher");
        if (parent.isSelected())
            role.add("parent");
        if (student.isSelected())
            role.add("student");

        classesTo.setRole(role);
        classesToList.add(classesTo);
        notification.setClasses(classesToList);
        notification.setContent(content);
        // The recipient label is the class display name shown in the popup.
        notification.setTo(mSelectClassName);

        ClientHttpService.getClassService().sendClassNotification(notification, new sendClassNotificationCallback());
    }

    /**
     * Result handler for the send request; the base handler runs first in both branches.
     */
    class sendClassNotificationCallback extends NetworkHandler<ClassNotificationResponse> {
        @Override
        public void success(ClassNotificationResponse notificationResponse, Response response) {
            super.success(notificationResponse, response);
            dismissDialog();
            // A successful send closes the screen.
            finish();
        }

        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
            dismissDialog();
            showAlertDialog(R.string.send_fail_alter_content, R.string.send_fail_alter_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        // Retrying rebuilds the request from the current screen state and runs the
                        // checks again.
                        sendNotification();
                    } else {
                        dismissDialog();
                    }

                }
            });
        }
    }


    private void showPopupMenu() {
        // Any earlier popup is dismissed first so only one is shown at a time.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
        View popMenu = LayoutInflater.from(this).inflate(R.layout.popmenu_list, null);
        TextView titleView = (TextView) popMenu.findViewById(R.id.titlePopmenu);
        ListView listView = (ListView) popMenu.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mClassesName));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The tapped position indexes both parallel lists to fetch the matching id and
                // name.
                mSelectClassId = mClassesId.get(position);
                mSelectClassName = mClassesName.get(position);
                receiveClass.setText(mSelectClassName);
                if (mPopupMenu.isShowing()) mPopupMenu.dismiss();
            }
        });
        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is shown.
        mPopupMenu = new PopupWindow(popMenu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is anchored at the bottom of the text field's parent view.
        mPopupMenu.showAtLocation((View) editText.getParent(), Gravity.BOTTOM, 0, 0);
    }


    public void selectClass(View view) {
        // The class list is reloaded from the database each time. With no classes the popup is not
        // shown, and the keyboard is hidden either way.
        getLocalClassList();
        if (mClassesName.size() > 0)
            showPopupMenu();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void getLocalClassList() {
        ClassesDao clsDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getClassesDao();
        List<Classes> classList = clsDao.loadAll();

        // An empty or null result leaves the previous lists untouched, so classes loaded earlier
        // stay listed.
        if (classList != null && !classList.isEmpty()) {
            mClassesId.clear();
            mClassesName.clear();
            for (Classes cls : classList) {
                mClassesId.add(cls.getId());
                mClassesName.add(ExUtils.parseClassInfo(mContext, cls));
            }
        }
    }
}
