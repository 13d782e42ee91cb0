/*
 * Is the second registration step: the phone number, captcha id and captcha answer arrive as
 * intent extras from the previous screen. Opening the screen disables the code button and starts a
 * 60-second countdown, after which the user may request a new SMS code; a successful request
 * restarts the countdown. Submitting posts everything with the encoded password to
 * URL_REGISTER_VAL, and success stores the user on the application and opens MainActivity. A code
 * request failing with "1401" sends the user back to RegisterFirstActivity.
 */
package com.rallerel.mglive.ui.user.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.ui.home.MainActivity;
import com.rallerel.mglive.utils.MgEncodUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.widget.Toast.LoadingProgressBarWithCancelController;

import org.json.JSONException;

public class RegisterActivity extends BaseActionActivity implements
		View.OnClickListener {

	/**
	 * Extra keys under which the starting screen passes phone, captcha id and captcha answer; they
	 * are read once in onCreate.
	 */
	public static final String KEY_PHONE = "KEY_PHONE";
	public static final String KEY_VAL_VODE_ID = "KEY_VAL_VODE_ID";
	public static final String KEY_VAL_VODE = "KEY_VAL_VODE";

	/**
	 * Message codes for mHandler: 1 relabels the button from the bundle and 2 enables it with the
	 * resend label.
	 */
	private static final int CHANGE_VALDETE_TEXT = 1;
	private static final int ENABLE_VALDETE_BTN = 2;

	private EditText mPwd;
	private EditText mPhoneVal;
	private Button mRegisterBtn;
	private Button mPhoneValBtn;

	private LoadingProgressBarWithCancelController mToast;

	/**
	 * Values from the intent, reused unchanged by both requests.
	 */
	private String mPhone;
	private String mCaptchaId;
	private String mValCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhone = getIntent().getStringExtra(KEY_PHONE);
		mCaptchaId = getIntent().getStringExtra(KEY_VAL_VODE_ID);
		mValCode = getIntent().getStringExtra(KEY_VAL_VODE);
		setTitle("注册");
		setContentView(R.layout.activity_register);

		initView();

		mToast = new LoadingProgressBarWithCancelController(this);
	}

	private void initView() {

		mPwd = (EditText) this.findViewById(R.id.registerPasswordText);
		mPhoneVal = (EditText) this.findViewById(R.id.valdateCodeText);
		mRegisterBtn = (Button) this.findViewById(R.id.registerBtn);
		mRegisterBtn.setOnClickListener(this);
		mPhoneValBtn = (Button) this.findViewById(R.id.validateBtn);
		mPhoneValBtn.setOnClickListener(this);

		// Starting disabled means the first resend is possible only when the countdown started
		// below finishes, about 60 seconds later.
		mPhoneValBtn.setEnabled(false);

		// Both sides use the same resource, so the icons are square; explicit bounds are required
		// because setCompoundDrawables draws with the drawable's bounds.
		int width = this.getResources().getDimensionPixelOffset(
				R.dimen.height_25dp);
		int height = this.getResources().getDimensionPixelOffset(
				R.dimen.height_25dp);

		Drawable pwdDrawer = this.getResources().getDrawable(
				R.drawable.user_register_pwd);
		pwdDrawer.setBounds(0, 0, width, height);
		mPwd.setCompoundDrawables(pwdDrawer, null, null, null);

		Drawable phoneValDrawer = this.getResources().getDrawable(
				R.drawable.validate_code);
		phoneValDrawer.setBounds(0, 0, width, height);
		mPhoneVal.setCompoundDrawables(phoneValDrawer, null, null, null);
		changeValidateText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validateBtn:
			getPhoneValCode();
			break;

		case R.id.registerBtn:
			String pwd = mPwd.getText().toString();
			String phoneVal = mPhoneVal.getText().toString();
			// The password is checked before the code, and each check returns before the loading
			// overlay is shown.
			if (StringUtil.isNullorEmpty(pwd)) {
				Toast.makeText(this,"密码不能为空.", Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isNullorEmpty(phoneVal)) {
				Toast.makeText(this,"手机验证码不能为空.", Toast.LENGTH_SHORT).show();
				return;
			}
			mToast.beginLoading("");
			register(mPwd.getText().toString(), phoneVal);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the SMS code together with the captcha id and answer from the previous screen; only
	 * the password is encoded.
	 */
	public void register(String password, String code) {

		FormEncodingBuilderEx builderEx = new FormEncodingBuilderEx();
		builderEx.add("phone", mPhone);
		builderEx.add("password", MgEncodUtil.encode(password));
		builderEx.add("code", code);
		builderEx.add("captchaId", mCaptchaId);
		builderEx.add("answer", mValCode);
		post(BuildConfig.URL_REGISTER_VAL, builderEx.build());

	}

	public void getPhoneValCode() {
		FormEncodingBuilderEx builderEx = new FormEncodingBuilderEx();

		// This request names the phone field "mobile", while register sends it as "phone".
		builderEx.add("captchaId", mCaptchaId);
		builderEx.add("answer", mValCode);
		builderEx.add("mobile", mPhone);
		post(BuildConfig.URL_GET_PHONE_CODR, builderEx.build());
	}

	@Override
	public void onSucceed(String url, ResultModel resultModel)
			throws JSONException {
		if (BuildConfig.URL_REGISTER_VAL.equals(url)) {

			// The response data is parsed with fastjson as UserInfoData and set on the application
			// before MainActivity starts; this screen is not finished.
			UserInfoData userInfoData = JSON.parseObject(resultModel.getData(),
					UserInfoData.class);
			MaxApplication max = (MaxApplication) getApplication();
			max.setUserInfo(userInfoData);
			mToast.dismiss();
			Intent intent = new Intent(this, MainActivity.class);

			startActivity(intent);
			// Fully qualified to use the app's Toast, because the import here is
			// android.widget.Toast, which also supplies LENGTH_SHORT.
			com.rallerel.mglive.utils.Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();

		} else if (BuildConfig.URL_GET_PHONE_CODR.equals(url)) {
			// A successful resend disables the button again and restarts the 60-second countdown.
			mPhoneValBtn.setEnabled(false);
			changeValidateText();
		}
	}

	@Override
	public void onFailure(String url, ResultModel result) {
		// Dismissed on every failure, including code requests, which never showed the overlay.
		mToast.dismiss();
		if (BuildConfig.URL_GET_PHONE_CODR.equals(url)) {
			// Code "1401" on a code request returns to the first step, passing the phone under
			// KEY_PHONE and closing this screen; the server message is still shown below.
			if ("1401".equals(result.getCode())) {
				Intent intent = new Intent(this, RegisterFirstActivity.class);
				intent.putExtra(KEY_PHONE, mPhone);
				startActivity(intent);
				finish();
			}
		}
		com.rallerel.mglive.utils.Toast.makeText(getBaseContext(), result.getMsg(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Created on the activity's thread, so button updates from the countdown thread run on the
	 * main thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_VALDETE_TEXT:
				Bundle data = msg.getData();
				String valText = data.getString("validateText");
				mPhoneValBtn.setText(valText);
				break;
			case ENABLE_VALDETE_BTN:
				mPhoneValBtn.setEnabled(true);
				mPhoneValBtn.setText("重发");
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void changeValidateText() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Counts i = 60 down to 1, one second apart, so the label runs from 60 to 1
					// and the button is re-enabled about 60 seconds after the countdown starts.
					for (int i = 60; i > 0; i--) {
						Message message = new Message();
						message.what = CHANGE_VALDETE_TEXT;
						Bundle date = new Bundle();
						date.putString("validateText", "重发(" + i + ")");
						message.setData(date);
						mHandler.sendMessage(message);
						Thread.sleep(1000);
					}
					mHandler.sendEmptyMessage(ENABLE_VALDETE_BTN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
