/*
 * Shows an element's web page inside a JS-bridge WebView. initView must run before initUI, since
 * it creates the share helper and sets up the WebView through WebViewUtil with this class as
 * callback. initUI then loads the element's URL and registers the bridge functions, and
 * WebViewUtil calls back into the overrides below for navigation, downloads and the apply button.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.record.RecordMainActivity;
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.utils.ShareUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.WebViewUtil;

public class H5View extends BaseView implements TemplateInterface, WebViewUtil.IWebViewCallBack{

	private BridgeWebView mWebview;
	private ShareUtil mShareUtil;

	public H5View(Context context) {
		super(context);
	}
	
	@Override
	public View initView() {
		mShareUtil = new ShareUtil(getContext());

		View view = LayoutInflater.from(getContext()).inflate(R.layout.template_item_webview, null);

		mWebview = (BridgeWebView) view.findViewById(R.id.webview_template_item_webview);

		WebViewUtil.initWebView(mWebview, this);
		mWebview.getSettings().setBuiltInZoomControls(false);

		return view;
	}

	@Override
	public void initUI(ElementModel element) {
		if(element != null){
			if(!StringUtil.isNullorEmpty(element.getParameter())){
				// The parameter string is appended after a question mark exactly as given, e.g.
				// page plus a=1 becomes page?a=1.
				mWebview.loadUrl(element.getUrl() + "?" + element.getParameter());
			} else {
				mWebview.loadUrl(element.getUrl());
			}
			// Bridge functions are registered again after each load, sharing the share helper made
			// in initView.
			WebViewUtil.registerFun(getContext(), mWebview, mShareUtil, this);
		}
	}

	@Override
	public boolean isData(ElementModel element) {
		return element != null && !StringUtil.isNullorEmpty(element.getUrl());
	}

	@Override
	public void refreshView() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onReceivedTitle(WebView view, String title) {

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returns true, so the WebView does not load the page itself, for mglive scheme URLs,
		// which SchemaManager opens as app screens; other URLs return false and load normally, and
		// a null URL or view also returns true.
		boolean iscoverPrame = true;
		if(url != null){
			if(view != null){
				if(url.startsWith("mglive")){ //schema 页面跳转
					SchemaManager.getInstance().jumpToActivity(getContext(), url, false);
				} else {
					iscoverPrame = false;
				}
			}
		}
		return iscoverPrame;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Hands the download to the system through an ACTION_VIEW intent; the context must be a
		// BaseActivity or the cast fails.
		BaseActivity activity = (BaseActivity) getContext();
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}

	@Override
	public void btnApply() {
		// A logged-out user is sent to login with a prompt; a logged-in user whose role is 0 opens
		// the recording screen, and any other role or missing user info does nothing.
		BaseActivity activity = (BaseActivity) getContext();
		if(!activity.isLogin()){ //判断既是否登录
			activity.jumpToLogin("登录以后才可报名哦~");
		} else {
			UserInfoData userInfoData = activity.getUserInfo();
			if(userInfoData != null && userInfoData.getRole() == 0){
				activity.navigate(RecordMainActivity.class);
			}
		}
	}
}
