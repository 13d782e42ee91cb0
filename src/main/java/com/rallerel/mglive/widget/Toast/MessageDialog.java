/*
 * Builds a dialog without a title from its layout, using the given message and button text. The
 * listener may be set after construction, because it is read on the tap.
 */
package com.rallerel.mglive.widget.Toast;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rallerel.mglive.R;

/**
 * A message with one button (its text given); the button calls the ClickListenerInterface, which
 * decides whether to close the dialog.
 */
public class MessageDialog extends Dialog {

    public interface ClickListenerInterface {
        void doConfirm();
    }

    private ClickListenerInterface mListener;

    public MessageDialog(Context context, String msg, String btnText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.message_dialog_msg)).setText(msg);
        Button btn = (Button) findViewById(R.id.message_dialog_btn);
        btn.setText(btnText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener, once set, replaces the default close: the dialog stays open unless
                // doConfirm dismisses it. With no listener, the button just closes it.
                if (mListener != null) {
                    mListener.doConfirm();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface listener) {
        mListener = listener;
    }
}
