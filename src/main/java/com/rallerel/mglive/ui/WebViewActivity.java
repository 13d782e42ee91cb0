/*
 * Shows a web page in a JS-bridge WebView, titled from the intent or from the page. URLs starting
 * with "mglive" are handed to SchemaManager instead of being loaded, both at launch and when the
 * page navigates. Results from login and upload screens are returned to page handlers by
 * resultCode. Back steps through the page history first.
 */
package com.rallerel.mglive.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.ui.record.RecordMainActivity;
import com.rallerel.mglive.utils.ShareUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.UIUtil;
import com.rallerel.mglive.utils.WebViewUtil;

public class WebViewActivity extends BaseActionActivity implements WebViewUtil.IWebViewCallBack {

	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_URL = "KEY_URL";
	public static final int RESULT_LOGIN = 10;
	public static final int RESULT_UPLOADVIDEO = 11;

	private String mTitle;
	private String url;
	private BridgeWebView webview;
	private ShareUtil mShareUtil;
	private long mrefreshTime = 0;
	private int mSetTitleNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web_view);
		mTitle = getIntent().getStringExtra(KEY_TITLE);
		if (StringUtil.isNullorEmpty(mTitle)) {
			mTitle = "";
		}
		setTitle(mTitle);
		mShareUtil = new ShareUtil(this);
		url = getIntent().getStringExtra(KEY_URL);
		// A scheme URL opens its screen directly, and this activity finishes without building the
		// web view.
		if (url != null && url.startsWith("mglive")) {
			SchemaManager.getInstance().jumpToActivity(getContext(), url, true);
			finish();
		} else {
			initView();
		}
	}

	private ViewGroup mRootView;

	private void initView() {
		mRootView = (ViewGroup) UIUtil.getRootView(this);
		setRightImageBtnText(R.drawable.refresh);
		webview = (BridgeWebView) findViewById(R.id.webview);
		// The view is looked up before this check, so a null or empty URL closes the screen before
		// any bridge setup.
		if (url == null || "".equals(url)) {
			finish();
			return;
		}
		WebViewUtil.initWebView(webview, this);
		webview.loadUrl(url);
		WebViewUtil.registerFun(this, webview, mShareUtil, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Branching is on resultCode, not requestCode; with no data intent the handler
			// receives the string "false".
			if (resultCode == RESULT_LOGIN) {
				webview.callHandler("loginSuccess", data != null ? data.getStringExtra("return") : "false", null);
			} else if (resultCode == RESULT_UPLOADVIDEO) {
				webview.callHandler("uploadCallback", data != null ? data.getStringExtra("return") : "false", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webview != null) {
			webview.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webview != null) {
			webview.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent, stopped, emptied and destroyed in that order,
		// then nulled so onResume, onPause and back handling skip it.
		if (webview != null) {
			if (mRootView != null) {
				mRootView.removeView(webview);
			}
			webview.stopLoading();
			webview.removeAllViews();
			webview.destroy();
			webview = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackClick(View v) {
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackClick(v);
		}
	}

	@Override
	protected void onRightImgBtnClick(View v) {
		// Recorded so onReceivedTitle can tell titles that arrive right after a manual reload.
		mrefreshTime = System.currentTimeMillis();
		webview.reload();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// A title supplied in the intent always wins over page titles.
		if (!StringUtil.isNullorEmpty(mTitle)) {
			return;
		}
		// Within 1.5 s of a reload, only every second title is applied. Example: refresh at t,
		// titles at t+200 ms (count 1, ignored) and t+400 ms (count 2, applied, counters reset).
		if (System.currentTimeMillis() - mrefreshTime < 1500) {
			mSetTitleNum++;
			if (mSetTitleNum >= 2) {
				setTitle(title);
				mSetTitleNum = 0;
				mrefreshTime = 0;
			}
		} else {
			setTitle(title);
			mSetTitleNum = 0;
			mrefreshTime = 0;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL; "mglive" URLs are always blocked
		// even when the jump fails, and this screen finishes only when it succeeds.
		boolean result = true;
		if (url != null && view != null) {
			if (url.startsWith("mglive")) {
				if (SchemaManager.getInstance().jumpToActivity(this, url, true)) {
					finish();
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Downloads are not handled in the page; the URL is passed to whatever app handles
		// ACTION_VIEW.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/** js调用 **/
	@Override
	public void btnApply() {
		// Logged-out users go to login with a prompt; after login, only a role of 0 opens the
		// recording screen with request code 0.
		if (!isLogin()) {
			jumpToLogin("登录以后才可报名哦~");
			return;
		}
		UserInfoData userInfoData = getUserInfo();
		if (userInfoData != null && userInfoData.getRole() == 0) {
			startActivityForResult(new Intent(this, RecordMainActivity.class), 0);
		}
	}

}
