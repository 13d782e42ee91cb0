/*
 * Builds and shows a fresh dialog on every show call; the positive button notifies the listener
 * and then plays the path in the given view.
 */
package com.rallerel.mglive.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.rallerel.mglive.widget.media.IjkVideoView;

/**
 * Asks before a video plays off wifi. "Play" starts the given video in its view; either answer is
 * reported to the listener.
 */
public class NotifyDialog {

	public interface onButtonClickListener {
		void onSure();

		void onCancel();
	}

	private final Context mContext;
	private onButtonClickListener mListener;

	public NotifyDialog(Context context) {
		mContext = context;
	}

	public void setOnButtonClickListener(onButtonClickListener listener) {
		mListener = listener;
	}

	/**
	 * Back closes the dialog without calling either listener method, because the builder leaves it
	 * cancelable.
	 */
	public void show(final View videoView, final String path) {
		new AlertDialog.Builder(mContext)
				.setMessage("当前不是wifi网络，继续播放会消耗流量，是否继续？")
				.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onSure();
						}
						// Only an IjkVideoView is started, and any other view gets just the
						// listener call; the path is set before start, and the listener hears
						// first.
						if (videoView instanceof IjkVideoView) {
							IjkVideoView video = (IjkVideoView) videoView;
							video.setVideoPath(path);
							video.requestFocus();
							video.start();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onCancel();
						}
					}
				})
				.show();
	}
}
