/*
 * Stores the context and builds each template view once, in the constructor, through initView.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.view.View;

import com.rallerel.mglive.ui.template.TemplateInterface;

public abstract class BaseView implements TemplateInterface{
	
	private View mView;
	
	private Context mContext;

	public BaseView(Context context) {
		mContext = context;
		// Runs before subclass field initializers, so initView must not depend on them.
		mView = initView();
	}
	
	public View getView(){
		return mView;
	}
	
	public Context getContext(){
		return mContext;
	}
}
