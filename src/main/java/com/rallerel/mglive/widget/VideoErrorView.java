/*
 * Inflates the error layout into a popup of the given size and forwards taps on its refresh button
 * to the listener.
 */
package com.rallerel.mglive.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.rallerel.mglive.R;

/**
 * Covers a video that failed to play with a message and a refresh button, which tells the
 * listener to try again.
 */
public class VideoErrorView extends PopupWindow {

    public interface onRefreshClick {
        void onRefreshClick();
    }

    private onRefreshClick mListener;

    public VideoErrorView(Activity activity, int width, int height) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_video_error, null), width, height);
        getContentView().findViewById(R.id.btn_video_error_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap, so the listener can be set after construction; without one the
                // button does nothing, and the popup stays up until the caller dismisses it.
                if (mListener != null) {
                    mListener.onRefreshClick();
                }
            }
        });
    }

    public void setonRefreshListener(onRefreshClick listener) {
        mListener = listener;
    }
}
