/*
 * Fallback template view: a blank plain View that ignores element data, clicks and refreshes, and
 * always reports having data.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.view.View;

import com.rallerel.mglive.data.template.ElementModel;

public class DefaultView extends BaseView {

	public DefaultView(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		return new View(getContext());
	}

	@Override
	public void initUI(ElementModel element) {

	}

	@Override
	public void refreshView() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 判断是否有数据。
	 * 
	 * @param element
	 * @return boolean
	 */
	public boolean isData(ElementModel element) {

		// Returns true for any element, including null.
		return true;
	}

}
