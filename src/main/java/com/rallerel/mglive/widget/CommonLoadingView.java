/*
 * A non-focusable popup holding one line of text, shown over a view to say that a list is empty or
 * failed to load. The typed showAtLocation picks the text and then shows or re-shows the popup at
 * the given place.
 */
package com.rallerel.mglive.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallerel.mglive.R;

/**
 * A state note shown over a list: "empty" (TYPE_EMPTY, 14) or "failed" (TYPE_ERROR, 20).
 */
public class CommonLoadingView extends PopupWindow {

    public static final int TYPE_EMPTY = 14;
    public static final int TYPE_ERROR = 20;

    private final TextView mText;

    public CommonLoadingView(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.common_loading_view, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mText = (TextView) getContentView().findViewById(R.id.common_loading_text);
        // Because it is not focusable, keys and touches outside the popup still go to the window
        // beneath.
        setFocusable(false);
    }

    public void showAtLocation(int type, View parent, int gravity, int x, int y) {
        // Any type other than TYPE_ERROR shows the empty text.
        mText.setText(type == TYPE_ERROR ? R.string.core_load_error : R.string.core_empty);
        // A popup that is already showing is dismissed first, so the show below takes the new
        // place and text.
        if (isShowing()) {
            dismiss();
        }
        showAtLocation(parent, gravity, x, y);
    }
}
