/*
 * Handles sign-in by phone and password and starts QQ, WeChat or Weibo sign-in. A password login
 * posts to URL_LOGIN. On success, onSucceed saves the account for prefilling and hands the result
 * to loginSuccess, which stores the parsed user on the application and finishes. The activity is
 * the ILoginListener for the QQ and Weibo handles and forwards activity results to them. Intent
 * flags decide whether a result is returned to the caller and whether FloatViewService is stopped,
 * on both success and back press. Both onCreate and onResume close the screen when a user is
 * already logged in.
 */
package com.rallerel.mglive.ui.user.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.service.FloatViewService;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.ui.handle.TencentHandle;
import com.rallerel.mglive.ui.handle.WBHandle;
import com.rallerel.mglive.ui.handle.WXHandle;
import com.rallerel.mglive.ui.user.login.intf.ILoginListener;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.MgEncodUtil;
import com.rallerel.mglive.utils.PromoteGoldUtil;
import com.rallerel.mglive.utils.SharePreferenceUtils;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.Toast.LoadingProgressBarWithCancelController;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ILoginListener {

	private EditText accountEditText;
	private EditText passwordEditText;
	private LinearLayout goBackBtn;
	private LinearLayout registerBtn;
	private Button loginBtn;
	private LinearLayout qqLoginBtn;
	private LinearLayout wxLoginBtn;
	private LinearLayout wbLoginBtn;
	private TextView findPwdBtn;

	private TencentHandle tencent;
	private WBHandle wb;

	private boolean fromWebLogin = false;
	private TextView txtTitle;
	private String strTitle;
	private SharePreferenceUtils mSharePreferenceUtils;

	private boolean mCloseFloatView = false;
	LoadingProgressBarWithCancelController mToast;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout supplies its own title view, txtTitle, which takes the optional "title"
		// extra.
		getSupportActionBar().hide();
		if(isLogin()){//已经登录  直接退出
			// finish() only schedules the close, so the rest of onCreate still runs and the views
			// are still set up.
			finish();
		}

		Intent intent = getIntent();
		// When true, a back press reports result code 10 with "return" = "false" to the caller,
		// and a successful login reports 10 with "return" = "true".
		fromWebLogin = intent.getBooleanExtra("fromWebLogin", false);
		// When true, FloatViewService is stopped after a successful login and on back press.
		mCloseFloatView = intent.getBooleanExtra("KEY_CLOSE_VIDEO_VIEW", false);
		strTitle = intent.getStringExtra("title");

		setContentView(R.layout.activity_login);
		// This preferences file holds the last account used; it fills the account field in
		// initView and is updated after a password login succeeds.
		mSharePreferenceUtils = new SharePreferenceUtils(this, "com.rallerel.mglive.FILE_KEY_HINT_DATA");
		initView();

		tencent = new TencentHandle(this);
		tencent.setLoginListener(this);
		wb = new WBHandle(this, this);
	}

	private void initView() {

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		if (strTitle != null && !strTitle.isEmpty()) {
			txtTitle.setText(strTitle);
		}
		accountEditText = (EditText) findViewById(R.id.accountEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		// The keyboard's Go action triggers the same login as the button; returning true marks the
		// action as consumed.
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false; //事件默认没有处理
				if(actionId == EditorInfo.IME_ACTION_GO){//判断是前往事件
					login(accountEditText.getText().toString(), passwordEditText.getText().toString());
					flag = true;
				}
				return flag;
			}
		});
		goBackBtn = (LinearLayout) findViewById(R.id.goBackBtn);
		goBackBtn.setOnClickListener(this);
		registerBtn = (LinearLayout) findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		findPwdBtn = (TextView) findViewById(R.id.findPwdBtn);
		findPwdBtn.setOnClickListener(this);
		wxLoginBtn = (LinearLayout) findViewById(R.id.wxLoginBtn);
		wxLoginBtn.setOnClickListener(this);
		qqLoginBtn = (LinearLayout) findViewById(R.id.qqLoginBtn);
		qqLoginBtn.setOnClickListener(this);
		wbLoginBtn = (LinearLayout) findViewById(R.id.wbLoginBtn);
		wbLoginBtn.setOnClickListener(this);

		// The loading overlay covers a password login until a response, a pause or close()
		// dismisses it.
		mToast = new LoadingProgressBarWithCancelController(this);
		String mobile = mSharePreferenceUtils.getLoginAccount();
		if(!StringUtil.isNullorEmpty(mobile)){
			accountEditText.setText(mobile);
			// The cursor is placed after the prefilled account so typing continues at the end.
			accountEditText.setSelection(mobile.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findPwdBtn:
			navigate(FindPasswordActivity.class);
			break;
		case R.id.goBackBtn:
			onBackPressed();
			break;
		case R.id.registerBtn:
			navigate(RegisterFirstActivity.class);
			break;
		case R.id.loginBtn:
			login(accountEditText.getText().toString(), passwordEditText.getText().toString());
			break;
		//第三方登录
		case R.id.qqLoginBtn:
			tencent.login();
			break;
		case R.id.wxLoginBtn:
			// WeChat goes through a shared singleton that receives this activity, whereas the QQ
			// and Weibo handles are fields created in onCreate.
			WXHandle.getInstance().login(this);
			break;
		case R.id.wbLoginBtn:
			wb.login();
			break;
		default:
			break;
		}
	}

	//登录
	private void login(String account, String pwd){
		//账号校验
		if(StringUtil.isNullorEmpty(account)){
			// Account emptiness is checked first, so with both fields empty only the account
			// message appears.
			Toast.makeText(this, getString(R.string.login_input_account_error), Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isNullorEmpty(pwd)){
			Toast.makeText(this, getString(R.string.login_input_password_error), Toast.LENGTH_SHORT).show();
		}else{
			// This point is reached only when both fields are non-empty; the account is sent as
			// "phone" and the password goes through MgEncodUtil.encode.
			mToast.beginLoading("");
			FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
			builder.add("phone", account);
			builder.add("password", MgEncodUtil.encode(pwd));
			post(BuildConfig.URL_LOGIN, builder.build());
		}
	}

	@Override
	public void onSucceed(String url, ResultModel resultModel) throws JSONException {
		// For this URL the response data is used as the address opened in WebViewActivity, and
		// this screen stays open.
		if (BuildConfig.URL_THIRD_OAUTH.equals(url)) {
			String result = resultModel.getData();
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("KEY_URL", result);
			L.d(TAG, result);
			startActivity(intent);
		} else if (BuildConfig.URL_LOGIN.equals(url)) {

			// The account saved is the field's current text; dismissing the overlay before
			// loginSuccess matters because loginSuccess finishes the activity.
			PromoteGoldUtil.resetNextTime();
			String mobile = accountEditText.getText().toString();
			mSharePreferenceUtils.updateLoginAccount(mobile);
			mToast.dismiss();
			//登陆成功
			loginSuccess(resultModel);
		}
	}

	@Override
	public void onError(String url, Exception e) {
		super.onError(url,e);
	}

	@Override
	public void onFailure(String url, ResultModel resultModel) {
		// Any failed request, password or otherwise, dismisses the overlay and shows the server
		// message.
		mToast.dismiss();
		Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every activity result is offered to both the QQ and Weibo handles before super; the null
		// checks skip a handle not yet created.
		if (tencent != null) {
			tencent.onActivityResultData(requestCode, resultCode, data);
		}

		if (wb != null) {
			wb.authorizeCallBack(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dismissing first keeps the overlay from outliving the activity.
	 */
	public void close() {
		mToast.dismiss();
		finish();
	}

	@Override
	protected void onPause() {
		// Leaving the screen, for example when a third-party login opens on top, drops the
		// overlay.
		mToast.dismiss();
		super.onPause();
	}

	@Override
	public void loginSuccess(ResultModel resultModel) throws JSONException {
		// Called for password logins from onSucceed and for third-party logins by the handles; the
		// response data is parsed with fastjson as UserInfoData and set on the application.
		UserInfoData userInfoData = JSON.parseObject(resultModel.getData(), UserInfoData.class);
		MaxApplication max = (MaxApplication) getApplication();
		max.setUserInfo(userInfoData);
		if (mCloseFloatView) {
			stopService(new Intent(this, FloatViewService.class));
		}
		// The result is set before finish() so the web caller receives "true" with RESULT_LOGIN.
		if (fromWebLogin) {
			Intent i = new Intent();
			i.putExtra("return", "true");
			setResult(WebViewActivity.RESULT_LOGIN, i);
		}
		finish();
	}

	@Override
	public void loginFailure(ResultModel resultModel) {
		Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void finish() {
		//关闭输入法
		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hiding the keyboard needs the focused view's window token; if nothing has focus, the
		// keyboard is left as it is.
		View v = getWindow().getDecorView().findFocus();
		if(v != null){
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// The value "false" lets the web caller tell a cancelled login from a successful one with
		// the same result code.
		if (fromWebLogin) {
			Intent i = new Intent();
			i.putExtra("return", "false");
			setResult(WebViewActivity.RESULT_LOGIN, i);

		}
		if (mCloseFloatView) {
			stopService(new Intent(this, FloatViewService.class));
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// The same check runs each time the screen returns, so a login finished while it was in
		// the background closes it.
		if(isLogin()){//已经登录  直接退出
			finish();
		}
		super.onResume();
	}
}
