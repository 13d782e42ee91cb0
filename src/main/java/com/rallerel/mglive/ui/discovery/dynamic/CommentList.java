/*
 * A vertical LinearLayout whose rows are rebuilt from scratch on every notifyChanged, with no view
 * reuse. makeRow builds each row in code and chooses its layout by mWithHead, fixed at
 * construction. Each row gets a click handler that passes the row's comment to whatever listener
 * is set at tap time.
 */
package com.rallerel.mglive.ui.discovery.dynamic;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.data.discovery.CommenData;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.List;

/**
 * The comments of a post, one row each. In the detail form (withHead) a row shows the avatar,
 * name, date and text; otherwise "name：text". A tap on a row is reported to the item listener.
 */
public class CommentList extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(CommenData comment);
	}

	private final boolean mWithHead;
	private OnItemClickListener mListener;

	public CommentList(Context context, boolean withHead) {
		super(context);
		mWithHead = withHead;
		setOrientation(VERTICAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Replaces the rows with the given comments (CommenData; other items are skipped). */
	public void notifyChanged(List<Object> comments) {
		removeAllViews();
		// A null list leaves the view empty, as does a list that holds no CommenData.
		if (comments == null) {
			return;
		}
		for (Object o : comments) {
			if (o instanceof CommenData) {
				addView(makeRow((CommenData) o));
			}
		}
	}

	private View makeRow(final CommenData data) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setPadding(Constant.toPix(15), Constant.toPix(10), Constant.toPix(15), Constant.toPix(10));
		TextView text = new TextView(getContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(26));
		text.setTextColor(0xff585858);
		if (mWithHead) {
			ImageView head = new ImageView(getContext());
			// The local head image shows until Glide delivers the avatar, rounded by
			// GlideRoundTransform with the 60-unit size.
			head.setImageResource(R.drawable.max_10_head);
			Glide.with(getContext()).load(data.getPhoto()).transform(new GlideRoundTransform(getContext(), Constant.toPix(60))).into(head);
			LayoutParams headLP = new LayoutParams(Constant.toPix(60), Constant.toPix(60));
			headLP.rightMargin = Constant.toPix(15);
			row.addView(head, headLP);
			LinearLayout right = new LinearLayout(getContext());
			right.setOrientation(VERTICAL);
			TextView name = new TextView(getContext());
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
			name.setTextColor(0xff999999);
			// The date is appended after two spaces only when present; with a null date only the
			// name is shown.
			name.setText(data.getNickName() + (data.getDate() == null ? "" : "  " + data.getDate()));
			right.addView(name);
			text.setText(data.getContent());
			right.addView(text);
			// Width 0 with weight 1 lets the name and text column fill the width the avatar
			// leaves.
			row.addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		} else {
			text.setGravity(Gravity.LEFT);
			// The compact form puts the name, a full-width colon and the text on one line.
			text.setText(data.getNickName() + "：" + data.getContent());
			row.addView(text);
		}
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after notifyChanged still applies
				// to existing rows.
				if (mListener != null) {
					mListener.onItemClick(data);
				}
			}
		});
		return row;
	}
}
