/*
 * Wraps one reusable dialog: beginLoading updates the message and shows the dialog if it is
 * hidden, and dismiss hides it. Both can be called repeatedly.
 */
package com.rallerel.mglive.widget.Toast;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallerel.mglive.R;

/**
 * A modal "working..." spinner with an optional message, shown by beginLoading and closed by
 * dismiss (or by back, which cancels it).
 */
public class LoadingProgressBarWithCancelController {

    private final Dialog mDialog;
    private final TextView mMsg;

    public LoadingProgressBarWithCancelController(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_loading_progress);
        mDialog.setCancelable(true);
        // Back cancels the dialog but a tap outside does not, so it stays up until loading ends or
        // the user presses back.
        mDialog.setCanceledOnTouchOutside(false);
        mMsg = (TextView) mDialog.findViewById(R.id.loading_progress_msg);
    }

    public void beginLoading(String msg) {
        mMsg.setText(msg);
        // A null or empty message hides the text, leaving only the spinner.
        mMsg.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
