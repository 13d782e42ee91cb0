/*
 * Builds the bar entirely in code as one horizontal row: pause button, current-time label, seek
 * bar and end-time label, in that order. Nothing is wired up here. The views are exposed through
 * the public holder, so the owning controller sets the listeners, progress and label texts.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.Constant;

/**
 * The play bar under a video: pause button, current time, seek bar and length. The video controller
 * drives the views in mSeekHolder.
 */
public class MaxSeekBar extends LinearLayout {

	public SeekHolder mSeekHolder = new SeekHolder();

	public static class SeekHolder {
		public ImageButton mBtnPause;
		public SeekBar mSeekbar;
		public TextView mCurrTime;
		public TextView mEndTime;
	}

	public MaxSeekBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x88000000);
		// The pause button is a square 60 units a side, converted to pixels by Constant.toPix.
		int h = Constant.toPix(60);
		mSeekHolder.mBtnPause = new ImageButton(context);
		mSeekHolder.mBtnPause.setBackgroundColor(0);
		mSeekHolder.mBtnPause.setImageResource(R.drawable.max_video_pause);
		addView(mSeekHolder.mBtnPause, new LayoutParams(h, h));
		mSeekHolder.mCurrTime = time(context);
		addView(mSeekHolder.mCurrTime);
		mSeekHolder.mSeekbar = new SeekBar(context);
		// Width 0 with weight 1 gives the seek bar all the width that the button and the two
		// labels leave.
		addView(mSeekHolder.mSeekbar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mSeekHolder.mEndTime = time(context);
		addView(mSeekHolder.mEndTime);
	}

	private TextView time(Context context) {
		TextView tv = new TextView(context);
		tv.setTextColor(0xffffffff);
		// The size is given in pixels because toPix has already converted it.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(22));
		// Both labels show a zero time until the controller updates them.
		tv.setText("00:00");
		tv.setPadding(Constant.toPix(10), 0, Constant.toPix(10), 0);
		return tv;
	}
}
