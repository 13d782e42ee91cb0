/*
 * Inflates and fills the layout in the constructor and hides any part whose text is empty.
 * setOkListener can be called any time before the tap, because the listener is read only when OK
 * is pressed.
 */
package com.rallerel.mglive.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.utils.StringUtil;

/**
 * A message to confirm: title, message and one OK button (its text given, or "确定"). OK calls
 * the OKListener and closes the dialog; back or a tap outside just closes it.
 */
public class SureMessageDialog extends Dialog {

    public interface OKListener {
        void onClick();
    }

    private OKListener mOkListener;

    public SureMessageDialog(Context context, String title, String msg, String okText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sure_message);
        TextView titleView = (TextView) findViewById(R.id.sure_dialog_title);
        TextView msgView = (TextView) findViewById(R.id.sure_dialog_msg);
        Button ok = (Button) findViewById(R.id.sure_dialog_ok);
        titleView.setText(title);
        // A null or empty title or message hides its view instead of leaving a blank line.
        titleView.setVisibility(StringUtil.isNullorEmpty(title) ? View.GONE : View.VISIBLE);
        msgView.setText(msg);
        msgView.setVisibility(StringUtil.isNullorEmpty(msg) ? View.GONE : View.VISIBLE);
        // With no okText, the button keeps the layout's own text.
        if (!StringUtil.isNullorEmpty(okText)) {
            ok.setText(okText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it sees the dialog still open; without a
                // listener, OK only closes the dialog.
                if (mOkListener != null) {
                    mOkListener.onClick();
                }
                dismiss();
            }
        });
    }

    public void setOkListener(OKListener listener) {
        mOkListener = listener;
    }
}
