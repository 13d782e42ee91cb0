/*
 * Template view that shows only a plain gray divider: initView builds a bare View in the divider
 * color, isData accepts every element, even null, and the other callbacks do nothing.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.view.View;

import com.rallerel.mglive.R;
import com.rallerel.mglive.data.template.ElementModel;

public class EmptyView extends BaseView {

	public EmptyView(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = new View(getContext());
		view.setBackgroundColor(getContext().getResources().getColor(R.color.diliver_color_gray));
		return view;
	}
	
	@Override
	public void refreshView() {}

	@Override
	public void onClick(View v) {}

	@Override
	public void initUI(ElementModel element) {}

	@Override
	public boolean isData(ElementModel element) {
		return true;
	}
}
