/*
 * Shows a full-screen login chooser with mgLoginBtn, QQ, WeChat and Weibo options and closes once
 * a login has loaded the user's follow list. onCreate builds the QQ and Weibo handlers with this
 * activity as their login listener, and onActivityResult forwards to both; WeChat goes through
 * WXHandle.getInstance(). loginSuccess stores the parsed user info on the application and posts
 * the follows request; onSucceed fills the application's follow set and finishes, while onError
 * shows a toast and finishes. The mgLoginBtn option instead hands off to LoginActivity, first
 * starting FloatViewService with the incoming intent when KEY_CLOSE_VIDEO_VIEW is true.
 */
package com.rallerel.mglive.ui.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.service.FloatViewService;
import com.rallerel.mglive.ui.handle.TencentHandle;
import com.rallerel.mglive.ui.handle.WBHandle;
import com.rallerel.mglive.ui.handle.WXHandle;
import com.rallerel.mglive.ui.user.login.intf.ILoginListener;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import org.json.JSONException;

public class LoginDialogActivity extends Activity implements HttpUtils.callBack, View.OnClickListener, ILoginListener {

    /**
     * Built with this activity as callback, so HTTP results come back through onSucceed, onFailure
     * and onError below.
     */
    private HttpUtils mHttp = new HttpUtils(this);
    private TextView titleText;
    private View closeView;

    private LinearLayout mgBtn, qqBtn, wxBtn, wbBtn;

    //登录后是否关闭视频
    public static final String KEY_CLOSE_VIDEO_VIEW = "KEY_CLOSE_VIDEO_VIEW";

    /**
     * Optional title extra; a missing or empty value keeps the layout's own title text.
     */
    public static final String KEY_TITLE = "KEY_TITLE";

    private TencentHandle tencent;
    private boolean mCloseVideoView;

    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);
        // Stretches the window to the full screen width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
        tencent = new TencentHandle(this);
        tencent.setLoginListener(this);
        // wb is declared further down; both handlers must exist before onActivityResult forwards
        // results to them.
        wb = new WBHandle(this,this);

    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.titleText);
        mIntent = getIntent();
        String title = mIntent.getStringExtra(KEY_TITLE);
        mCloseVideoView = mIntent.getBooleanExtra(KEY_CLOSE_VIDEO_VIEW, false);
        if (!StringUtil.isNullorEmpty(title)) {
            titleText.setText(title);
        }
        closeView = findViewById(R.id.closeView);
        closeView.setOnClickListener(this);

        mgBtn = (LinearLayout) findViewById(R.id.mgLoginBtn);
        mgBtn.setOnClickListener(this);
        qqBtn = (LinearLayout) findViewById(R.id.qqLoginBtn);
        qqBtn.setOnClickListener(this);
        wxBtn = (LinearLayout) findViewById(R.id.wxLoginBtn);
        wxBtn.setOnClickListener(this);
        wbBtn = (LinearLayout) findViewById(R.id.wbLoginBtn);
        wbBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qqLoginBtn:
                //qq授权登录
                tencent.login();
                break;
            case R.id.wxLoginBtn:
                //微信授权登录
                WXHandle.getInstance().login(this);
                break;
            case R.id.wbLoginBtn:
                //微博授权登录
                wb.login();
                break;
            case R.id.closeView:
                finish();
                break;
            case R.id.mgLoginBtn:
                // setClass retargets the launching intent itself, so FloatViewService receives
                // every original extra, including KEY_CLOSE_VIDEO_VIEW.
                if (mIntent != null && mCloseVideoView) {
                    //关闭直播频道
                    mIntent.setClass(this, FloatViewService.class);
                    startService(mIntent);
                }
                Intent intent = new Intent(this, LoginActivity.class);
                // The flag goes on to LoginActivity; the finish call below closes the chooser
                // through the overridden finish and its slide-out animation.
                intent.putExtra(KEY_CLOSE_VIDEO_VIEW, mCloseVideoView);
                startActivity(intent);
                finish();
                break;
        }
    }

    //加载用户关注
    private void loadUserFollows() {
        // Asks for page 1 with 200 entries, so at most the first 200 follows are loaded in one
        // call.
        RequestBody body = new FormEncodingBuilderEx()
                .add("uid", MaxApplication.getApp().getUid())
                .add("page", "1")
                .add("pageSize", "200")
                .build();
        mHttp.post(BuildConfig.URL_USER_STARS, body);
    }

    @Override
    public void loginSuccess(ResultModel resultModel) throws JSONException {
        // User info is stored before loadUserFollows runs, which takes the uid from the
        // application.
        UserInfoData userInfoData = JSON.parseObject(resultModel.getData(), UserInfoData.class);
        MaxApplication max = (MaxApplication) getApplication();
        max.setUserInfo(userInfoData);
        loadUserFollows();
    }

    @Override
    public void loginFailure(ResultModel resultModel) {
        // The server message is shown and the chooser stays open for another try.
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
    }

    private WBHandle wb;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers get every result regardless of requestCode.
        if (tencent != null) {
            tencent.onActivityResultData(requestCode, resultCode, data);
        }
        if (wb != null) {
            wb.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean get(String url) {
        return mHttp.get(url);
    }

    @Override
    public boolean post(String url, String json) {
        return mHttp.post(url, json);
    }

    @Override
    public boolean post(String url, RequestBody requestBody) {
        return false;
    }

    @Override
    public boolean post(String url, Request request) {
        return false;
    }

    @Override
    public void onError(String url, Exception e) {
        // The user is logged in already, so the chooser closes without the follows.
        if (BuildConfig.URL_USER_STARS.equals(url)) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {

        return null;
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        // The screen closes only once the follow request succeeds. An empty or missing list still
        // closes it, with nothing added.
        if (BuildConfig.URL_USER_STARS.equals(url)) {//加载用户关注列表
            List<StarModel> followStars = JSON.parseArray(resultModel.getData(), StarModel.class);
            if (followStars != null) {
                for (StarModel star : followStars) {
                    // Uids are added to the application's existing follows collection, which is
                    // not cleared first.
                    MaxApplication.getApp().getFollows().add(star.getUid());
                }
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Finishes before super.onResume when a login already exists, so a chooser resumed after
        // logging in elsewhere closes without loading follows.
        if (MaxApplication.getApp().isLogin()) {
            finish();
        }
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path runs through here: no enter animation for the screen below, and
        // push_bottom_out for this one.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
