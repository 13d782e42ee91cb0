/*
 * Lays out in code a one-line EditText that takes the spare width beside a send button, sizing the
 * padding and text with Constant.toPix.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rallerel.mglive.common.Constant;

/**
 * The comment bar at the bottom of a post: the text and the send button (its host sends the
 * comment).
 */
public class EditBtnView extends LinearLayout {

	public EditText mEditText;
	/**
	 * Public so the host can attach its own click listener; the bar itself never sends anything.
	 */
	public Button mSendBtn;

	public EditBtnView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xffffffff);
		setPadding(Constant.toPix(15), Constant.toPix(10), Constant.toPix(15), Constant.toPix(10));
		mEditText = new EditText(context);
		mEditText.setHint("说点什么吧");
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(28));
		mEditText.setSingleLine(true);
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mSendBtn = new Button(context);
		mSendBtn.setText("发送");
		mSendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(28));
		addView(mSendBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** The text typed, trimmed. */
	public String getText() {
		// Trimming makes a text of only spaces come back empty, which DetailsActivity checks
		// before sending.
		return mEditText.getText().toString().trim();
	}

	public void clear() {
		// Called after a comment is sent so the bar is empty for the next one.
		mEditText.setText("");
	}
}
