/*
 * Rebuilds a grid of fixed-size squares on each notifyChanged. It collects every picture's big URL
 * and starts a new horizontal row at each multiple of three. When built with preview, each square
 * opens PicPreviewActivity with the whole URL list and its own index.
 */
package com.rallerel.mglive.ui.discovery.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.data.discovery.DynamicImag;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a post, three to a row. With preview on, a tap opens the pictures full screen at
 * the one tapped.
 */
public class PictureView extends LinearLayout {

	private static final int COLUMNS = 3;
	private final boolean mPreview;

	public PictureView(Context context, boolean preview) {
		super(context);
		mPreview = preview;
		setOrientation(VERTICAL);
	}

	public void notifyChanged(List<DynamicImag> images) {
		removeAllViews();
		if (images == null) {
			return;
		}
		final ArrayList<String> urls = new ArrayList<String>();
		for (DynamicImag img : images) {
			// Every picture uses its big URL, both in the grid and in the preview.
			urls.add(img.getBig());
		}
		int size = Constant.toPix(230);
		int gap = Constant.toPix(15);
		LinearLayout row = null;
		for (int i = 0; i < urls.size(); i++) {
			// Indices 0, 3, 6 and so on start rows; for example, five pictures give a row of three
			// and a row of two.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				LayoutParams rowLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rowLP.bottomMargin = gap;
				// Every row, the last one included, gets the gap below it.
				addView(row, rowLP);
			}
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder shows until Glide loads the picture.
			image.setImageResource(R.drawable.default__img_11);
			Glide.with(getContext()).load(urls.get(i)).centerCrop().into(image);
			LayoutParams lp = new LayoutParams(size, size);
			// The last column gets no right margin, so a full row is 3 × 230 + 2 × 15 = 720 units
			// wide.
			lp.rightMargin = i % COLUMNS == COLUMNS - 1 ? 0 : gap;
			row.addView(image, lp);
			if (mPreview) {
				// Copied to a final local so that each listener keeps its own index.
				final int position = i;
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), PicPreviewActivity.class);
						// The same list is passed as both the pictures and the selection, in view
						// mode, with the selection limit equal to the picture count.
						intent.putStringArrayListExtra("piclists", urls);
						intent.putStringArrayListExtra("picselectlists", urls);
						intent.putExtra("type", 1);
						intent.putExtra("position", position);
						intent.putExtra("currentMode", PicPreviewActivity.MODE_VIEW);
						intent.putExtra("maxSelectCount", urls.size());
						getContext().startActivity(intent);
					}
				});
			}
		}
	}
}
