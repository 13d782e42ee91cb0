/*
 * Implements ILoginListener for callers that only need the outcome stored or reported. Success
 * parses the data as UserInfoData and sets it on MaxApplication.getApp(); failure toasts the
 * server message. Unlike LoginActivity, it neither finishes a screen nor sets a result.
 */
package com.rallerel.mglive.ui.user.login;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.ui.user.login.intf.ILoginListener;
import com.rallerel.mglive.utils.Toast;

import org.json.JSONException;

public class LoginListener implements ILoginListener {

	/**
	 * The context is used only to show the failure toast.
	 */
	private Context context;
	public LoginListener(Context context) {
		this.context = context;
	}

	@Override
	public void loginSuccess(ResultModel resultModel) throws JSONException {
		UserInfoData userInfoData = JSON.parseObject(resultModel.getData(), UserInfoData.class);
		MaxApplication.getApp().setUserInfo(userInfoData);
	}

	@Override
	public void loginFailure(ResultModel resultModel) {
		Toast.makeText(context, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
	}
}
