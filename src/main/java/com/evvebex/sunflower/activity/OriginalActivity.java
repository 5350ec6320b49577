package com.evvebex.sunflower.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.retrofit.RestError;

import java.net.SocketTimeoutException;

import retrofit.RetrofitError;

/**
 * Root of every screen. It holds the shared wait dialog and the one-button, item-list and
 * HTTP-error dialogs. The wait dialog and the alert dialog (mDialog) are kept apart, so
 * dismissDialog() never closes an alert opened after the wait dialog.
 */
public class OriginalActivity extends FragmentActivity {

    protected Context mContext = this;

    /**
     * The last alert dialog built, by this class or by a subclass.
     */
    protected Dialog mDialog;

    /**
     * One wait dialog per activity, reused by every showBlankWaitDialog call.
     */
    private Dialog mWaitDialog;

    @Override
    protected void onDestroy() {
        // Dismissed here so that no window outlives the activity; later dismissDialog calls
        // find nothing to close.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        mWaitDialog = null;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows a modal progress dialog without text. Calling it while it is already showing does
     * nothing.
     */
    public void showBlankWaitDialog() {
        if (isFinishing()) {
            return;
        }
        if (mWaitDialog == null) {
            mWaitDialog = new Dialog(this, R.style.WaitingDialogStyle);
            mWaitDialog.setContentView(R.layout.custom_waiting_dialog);
            mWaitDialog.setCanceledOnTouchOutside(false);
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    /**
     * true shows the wait dialog, false hides it (Register2Activity hides it this way just
     * before it finishes).
     */
    public void showBlankWaitDialog(boolean show) {
        if (show) {
            showBlankWaitDialog();
        } else {
            dismissDialog();
        }
    }

    /**
     * Hides the wait dialog if it is showing; otherwise does nothing.
     */
    public void dismissDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * A message with one OK button. The listener, which may be null, runs on OK; the dialog
     * cannot be closed any other way.
     */
    public void showNetworkErrorDialog(String msg, DialogInterface.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), listener);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Describes a failed request. A null error, or one without a response, is a network error;
     * otherwise the server's RestError msg is shown, or the error's own message.
     */
    public void showCallbackErrDialog(RetrofitError error) {
        showNetworkErrorDialog(describeError(error), null);
    }

    /**
     * An item list; the listener gets the index of the tapped item.
     */
    public void showMessageDialog(CharSequence[] items, DialogInterface.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, listener);
        mDialog = builder.create();
        mDialog.show();
    }

    private String describeError(RetrofitError error) {
        if (error == null || error.getResponse() == null) {
            if (error != null && error.getCause() instanceof SocketTimeoutException) {
                return getString(R.string.connect_overtime);
            }
            return getString(R.string.network_isnot_available);
        }
        String msg = null;
        try {
            RestError restError = (RestError) error.getBodyAs(RestError.class);
            if (restError != null) {
                msg = restError.msg;
            }
        } catch (RuntimeException e) {
            // The body is not a RestError; the error's own message is used below.
        }
        if (TextUtils.isEmpty(msg)) {
            msg = error.getMessage();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.network_isnot_available);
        }
        return msg;
    }
}
