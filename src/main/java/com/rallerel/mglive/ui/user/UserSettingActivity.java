/*
 * Settings screen that shows the installed version, opens three help pages in WebViewActivity and
 * checks for an update on request. Tapping the update row posts a form to the upgrade-info
 * endpoint through the base class's post. The reply comes back matched by URL, first to
 * asyncExecute, which parses its data into a VersionModel, and then to onSucceed, which either
 * starts VersionUpdate or shows a toast. Both callbacks hand every other URL to the superclass.
 */
package com.rallerel.mglive.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.config.VersionModel;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.utils.DeviceInfoUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.widget.versionupdate.VersionUpdate;

import java.util.Map;

import org.json.JSONException;

public class UserSettingActivity extends BaseActionActivity implements View.OnClickListener {
    private LinearLayout mHelpView;
    private LinearLayout mPrivacyView;
    private LinearLayout mAboutusView;
    private LinearLayout mCheckUpdateView;
    private TextView mVersionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        setTitle("设置");

        // initView must run before initData, because initData writes to mVersionView, which is
        // only assigned in initView.
        initView();
        initData();
    }

    private void initView() {
        mHelpView = (LinearLayout) findViewById(R.id.ll_help);
        mHelpView.setOnClickListener(this);
        mPrivacyView = (LinearLayout) findViewById(R.id.ll_privacy);
        mPrivacyView.setOnClickListener(this);
        mAboutusView = (LinearLayout) findViewById(R.id.ll_aboutus);
        mAboutusView.setOnClickListener(this);

        mCheckUpdateView = (LinearLayout) findViewById(R.id.ll_check_upadte);
        mCheckUpdateView.setOnClickListener(this);

        mVersionView = (TextView) findViewById(R.id.tv_version);
    }

    private void initData() {
        // Joins the version name and code with a dot, so name 2.1 and code 15 give the label
        // 当前版本：2.1.15.
        String versionText = "当前版本：" + DeviceInfoUtil.getVersionName(getContext()) + "." + DeviceInfoUtil.getVersionCode(getContext());
        mVersionView.setText(versionText);
    }

    /****
     * 监听按钮事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped row. Every row registered in initView uses this
        // activity as its listener, and an unknown id does nothing.
        switch (v.getId()) {
            case R.id.ll_help:
                toWebView("帮助中心", "http://help.videoapp.example/index");
                break;
            case R.id.ll_privacy:
                toWebView("隐私协议", "http://help.videoapp.example/privacy");
                break;
            case R.id.ll_aboutus:
                toWebView("关于我们", "http://help.videoapp.example/aboutus");
                break;
            case R.id.ll_check_upadte:
                checkUpdate();
                break;
            default:
                break;
        }
    }

    /***
     * 跳转h5页面
     */
    private void toWebView(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_URL", url);
        startActivity(intent);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {

        FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
        // Only the version name is sent as appVersion, not the code shown in the label, along with
        // the fixed osType value.
        builder.add("osType", "1");
        builder.add("appVersion", DeviceInfoUtil.getVersionName(getApplicationContext()));
        Map<String, String> param = builder.build();

        // The reply is not handled here. It arrives later through asyncExecute and onSucceed,
        // matched by this same URL.
        post(BuildConfig.URL_COMMON_GETUPGRADEINFO, param);
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        // Turns the data string of the upgrade reply into a VersionModel; any other URL keeps the
        // superclass parsing.
        if (BuildConfig.URL_COMMON_GETUPGRADEINFO.equals(url)) {//版本更新
            return JSON.parseObject(resultModel.getData(), VersionModel.class);
        }
        return super.asyncExecute(url, resultModel);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        if (BuildConfig.URL_COMMON_GETUPGRADEINFO.equals(url)) {//版本更新
            try {
                // A data model that is not a VersionModel throws ClassCastException, which the
                // catch below prints, so the screen neither updates nor shows a toast.
                VersionModel versionModel = (VersionModel) resultModel.getDataModel();
                // An update starts only when the model exists, carries a non-empty app URL and has
                // a review field equal to "0". A reply missing any of these shows the up-to-date
                // toast.
                if (versionModel != null && !StringUtil.isNullorEmpty(versionModel.getAppUrl()) && "0".equals(versionModel.getReview())) {
                    VersionUpdate update = new VersionUpdate(getContext());
                    //开始版本更新检查
                    update.updateApp(versionModel);
                } else {
                    Toast.makeText(this, "已经是最新版本了哦~", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every URL, after the upgrade branch, even when that branch caught an exception.
        super.onSucceed(url, resultModel);
    }
}
