/*
 * A popup that takes no input, holding the inflated loading layout at its content size; callers
 * position and dismiss it.
 */
package com.rallerel.mglive.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rallerel.mglive.R;

/**
 * The "loading" spinner shown over a video while it is being fetched or prepared.
 */
public class LoadingView extends PopupWindow {

    public LoadingView(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_video_loading, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither focusable nor touchable, so taps go to the window beneath, such as the video.
        setFocusable(false);
        setTouchable(false);
    }
}
