/*
 * Login result callbacks: success may throw JSONException while parsing, and failure receives the
 * failed ResultModel.
 */
package com.rallerel.mglive.ui.user.login.intf;

import com.rallerel.mglive.data.ResultModel;

import org.json.JSONException;

/**
 * 登录返回
 */
public interface ILoginListener {

	public void loginSuccess(ResultModel resultModel) throws JSONException;

	public void loginFailure(ResultModel resultModel);
}
