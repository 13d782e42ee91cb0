/*
 * Checks for a newer app version over HTTP and starts the update flow when one applies.
 * checkUpdate posts the OS type and current version to the upgrade endpoint through HttpUtils,
 * which calls back into this handler; asyncExecute parses that endpoint's data into a
 * VersionModel, and onSucceed casts rm.getDataModel() to that type and hands it to VersionUpdate.
 */
package com.rallerel.mglive.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.config.VersionModel;
import com.rallerel.mglive.widget.versionupdate.VersionUpdate;

import java.util.Map;

import org.json.JSONException;

public class AppUpdateHandle implements HttpUtils.callBack {

	private Context mContext;
	private HttpUtils mHttp;

	public AppUpdateHandle(Context context) {
		this.mContext = context;
		mHttp = new HttpUtils(mContext, this);
	}

	public void checkUpdate() {
		// osType is always sent as "1", alongside the installed version name.
		Map<String, String> params = new FormEncodingBuilderEx().add("osType", "1")
				.add("appVersion", DeviceInfoUtil.getVersionName(mContext)).build();

        post(BuildConfig.URL_COMMON_GETUPGRADEINFO, params);
	}

	@Override
	public boolean post(String url, Map<String, String> params) {
		return mHttp.post(url, params);
	}

	@Override
	public boolean get(String url, Map<String, String> params) {
		return mHttp.get(url, params);
	}

	@Override
	public void onError(String url, Exception e) {
	}

	@Override
	public Object asyncExecute(String url, ResultModel rm) {
		Object obj = null;

		// Only the upgrade URL is parsed; any other URL returns null.
		if (BuildConfig.URL_COMMON_GETUPGRADEINFO.equals(url)) {
			obj = JSON.parseObject(rm.getData(), VersionModel.class);
		}

		return obj;
	}

	@Override
	public void onSucceed(String url, ResultModel rm) throws JSONException {
		if (BuildConfig.URL_COMMON_GETUPGRADEINFO.equals(url)) {
			try {
				VersionModel mode = (VersionModel) rm.getDataModel();
				if (mode != null) {
					// An update starts only with a non-empty download URL and review equal to "0";
					// any exception is printed and swallowed.
					if (!StringUtil.isNullorEmpty(mode.getAppUrl())
							&& "0".equals(mode.getReview())) {
						VersionUpdate app = new VersionUpdate(mContext);
						app.updateApp(mode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String url, ResultModel rm) {
	}
}
