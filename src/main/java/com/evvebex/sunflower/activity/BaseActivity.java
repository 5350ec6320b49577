/*
 * Base for the app's screens: it registers each instance with the application, listens for
 * socket-loss, child-offline and kick-off broadcasts, and offers shared dialog helpers. Receivers
 * are registered in onCreate and unregistered in onDestroy, so they live for the whole life of the
 * activity, while isVisiable limits child-offline handling to the span between onResume and
 * onStop. Every dialog helper stores its dialog in the inherited mDialog field, which isShowing
 * reads, so only the latest dialog is tracked. A kick-off broadcast logs the user out and restarts
 * at LoginActivity in a cleared task.
 */
package com.evvebex.sunflower.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.login.LoginActivity;
import com.evvebex.sunflower.utils.ExToast;

public class BaseActivity extends OriginalActivity {

    protected static final int NETWORK_FAIL = 1;
    protected static final int NETWORK_SUCCESS = 2;
    /**
     * Set to true once a kick-off has been handled; nothing in this class resets it.
     */
    protected boolean isConflict = false;
    /**
     * True from onResume to onStop; it gates only the child-offline receiver.
     */
    private boolean isVisiable = false;

    /**
     * Handles the "fail" action at priority 3 and aborts it, so an ordered broadcast does not
     * reach lower-priority receivers; unlike the child-offline receiver it reacts even while the
     * screen is stopped.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLostSocket(getString(R.string.socket_lost), null);
            this.abortBroadcast();
        }
    };

    protected BroadcastReceiver mKickoffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showKickoutDialog(null, null);
        }
    };

    /**
     * Reacts and aborts only while visible, so a stopped activity lets the ordered broadcast pass
     * on to other receivers.
     */
    private final BroadcastReceiver mChildOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isVisiable) {
                onChildOff();
                this.abortBroadcast();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        SunflowerApplication.addActivity(this);

        // receive loss of socket
        IntentFilter socketLostFilter = new IntentFilter("fail");
        socketLostFilter.setPriority(3);
        registerReceiver(mReceiver, socketLostFilter);

        // receive loss of child
        IntentFilter childOffFilter = new IntentFilter("child.offline");
        childOffFilter.setPriority(3);
        registerReceiver(mChildOffReceiver, childOffFilter);

        // receive kickoff
        IntentFilter onKickoffFilter = new IntentFilter("filter.kickoff");
        // Registered without a priority and never aborted, so every living instance reacts to a
        // kick-off.
        registerReceiver(mKickoffReceiver, onKickoffFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisiable = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SunflowerApplication.removeActivity(this);

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (mChildOffReceiver != null) {
            unregisterReceiver(mChildOffReceiver);
        }

        if (mKickoffReceiver != null) {
            unregisterReceiver(mKickoffReceiver);
            mKickoffReceiver = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        isVisiable = false;
    }

    protected void onNetWorkFail() {
    }

    protected void closeVisiableActivity() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.getRunningAppProcesses();

    }

    /**
     * Both buttons report to the same listener, which tells them apart by its which argument; with
     * a null listener either button just closes the dialog.
     */
    public void showAlertDialog(int message, int title,
                                DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(getString(message));
        builder.setTitle(title);

        builder.setPositiveButton(getString(R.string.ok), listener);
        builder.setNegativeButton(getString(R.string.cancel), listener);

        // The dialog is always created and stored in mDialog, but it is shown only if the activity
        // is not finishing.
        mDialog = builder.create();
        if (!isFinishing()) {
            mDialog.show();// 显示提示框
        }
    }

    /**
     * Unlike the int overload, the negative button and back-press only cancel the dialog, so
     * listener receives positive clicks only.
     */
    public void showAlertDialog(String message, String title,
                                DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);

        builder.setPositiveButton(getString(R.string.ok), listener);
        builder.setNegativeButton(getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });

        mDialog = builder.create();
        if (!isFinishing()) {
            mDialog.show();// 显示提示框
        }
    }

    /**
     * cancelListener must be non-null, since the negative button calls it directly; the same
     * listener also runs when the dialog is cancelled by back-press or outside touch.
     */
    public void showAlertDialog(String message, String title,
                                DialogInterface.OnClickListener listener,
                                final OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);

        builder.setPositiveButton(getString(R.string.ok), listener);
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        cancelListener.onCancel(dialog);
                    }
                });
        builder.setOnCancelListener(cancelListener);

        mDialog = builder.create();
        if (!isFinishing()) {
            mDialog.show();// 显示提示框
        }
    }

    /**
     * Reflects only the dialog last stored in mDialog by one of these helpers.
     */
    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : false;
    }

    /**
     * defaultText must be non-null, because its length places the cursor after the prefilled text.
     */
    public void showInputTextDialogWithDefault(String message,
                                               String defaultText,
                                               final OnInputClickListener listener) {
        AlertDialog.Builder builder = new Builder(this);
        View view = getLayoutInflater().inflate(R.layout.input_dialog, null);
        builder.setView(view);
        builder.setTitle(message);
        final EditText textView = (EditText) view.findViewById(R.id.et_input);
        textView.setText(defaultText);
        textView.setSelection(defaultText.length());
        View btnConfirm = view.findViewById(R.id.btn_confirm);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry shows a toast and keeps the dialog open; any other text, spaces
                // included, goes to the listener before the dialog is cancelled.
                if (TextUtils.isEmpty(textView.getText().toString())) {
                    ExToast.getInstance().show("号码不能为空");
                } else {
                    listener.onConfirm(textView.getText().toString());
                    mDialog.cancel();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        mDialog = builder.create();
        if (!isFinishing()) {
            mDialog.show();// 显示提示框
        }
    }

    public void showInputTextDialog(String message, String title,
                                    final OnInputClickListener listener) {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        final EditText textView = new EditText(mContext);
        builder.setView(textView);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed on exactly as typed, an empty string included, since
                        // no check is made here.
                        listener.onConfirm(textView.getText().toString());
                    }
                });

        mDialog = builder.create();
        if (!isFinishing()) {
            mDialog.show();// 显示提示框
        }
    }

    /**
     * only have OK button
     *
     * @param message
     * @param title
     * @param listener
     */
    public void showAlertOKDialog(String message, String title,
                                  DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        // Not cancelable, so back-press and outside touches cannot close it; only the OK button
        // does.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), listener);

        mDialog = builder.create();
        if (!isFinishing()) {
            mDialog.show();// 显示提示框
        }
    }

    public void showAlertOKDialog(int message, int title,
                                  DialogInterface.OnClickListener listener) {
        showAlertOKDialog(getString(message), getString(title), listener);
    }

    protected void onLostSocket(String error, DialogInterface.OnClickListener listener) {
        showNetworkErrorDialog(error, listener);
    }

    protected void onChildOff() {
        showNetworkErrorDialog(getString(R.string.child_offline), null);
    }

    /**
     * Shows no dialog: it logs the code and the error, marks the conflict and goes straight to the
     * logout in kickOffDeal.
     */
    protected void showKickoutDialog(String code, String error) {
        Log.d("Sunflower", "Kickout Because recive code:" + code + " error:" + error);
        isConflict = true;

        kickOffDeal();
    }

    /**
     * Same logout and restart as kickOffDeal, but it marks the login intent with PERMISSION_DATA
     * instead of KICK_OFF_DATA and does not set isConflict.
     */
    public void externKickDialog() {
        SunflowerApplication.getInstance().logoutSuccess();
        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so LoginActivity
        // becomes its root and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(LoginActivity.KICK_OFF, LoginActivity.PERMISSION_DATA);
        startActivity(intent);
        finish();
    }

    private void kickOffDeal() {
        SunflowerApplication.getInstance().logoutSuccess();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(LoginActivity.KICK_OFF, LoginActivity.KICK_OFF_DATA);
        startActivity(intent);
        finish();
        Log.d("TEST", "showKickoutDialog");
    }

    /**
     * Receives the text entered in the input dialogs when the user confirms.
     */
    public static interface OnInputClickListener {
        public void onConfirm(String value);
    }

}
