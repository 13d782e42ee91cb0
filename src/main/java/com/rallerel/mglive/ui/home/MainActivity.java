package com.rallerel.mglive.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.FragmentTabManager;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.common.QrCodeManager;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.config.VersionModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.data.user.NoticeMessage;
import com.rallerel.mglive.ui.entertainer.FollowFragment;
import com.rallerel.mglive.ui.user.SignDialogActivity;
import com.rallerel.mglive.ui.user.UserFragment;
import com.rallerel.mglive.utils.DeviceInfoUtil;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.SharePreferenceUtils;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.versionupdate.PatchUpdate;
import com.rallerel.mglive.widget.versionupdate.VersionUpdate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements FragmentTabManager.OnTabChangedListener, View.OnClickListener {

    private RadioGroup mRadioGroup;
    private RadioButton mainRadio;
    private RadioButton followRadio;
    private RadioButton userRadio;
    private FragmentTabManager mFragmentTabManager;

    /**
     * The order fixes the fragment index: 0 home, 1 follow, 2 user.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    private HomeNewFragment mHomeFragment;
    private FollowFragment mFollowFragment;
    private UserFragment mUserFragment;

    /**
     * Starts at rb_main, so the first tap on the home tab scrolls it to the top.
     */
    private int checkedId = R.id.rb_main;
    private ReleaseFragment mReleaseFragment;

    private final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup main = (ViewGroup) LayoutInflater.from(MainActivity.this).inflate(R.layout.activity_main, null);
        setContentView(main);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // Deep links starting with mglive are forwarded to SchemaManager, except the home
            // link, which just opens this screen.
            if (uri.toString().startsWith("mglive") && !uri.toString().startsWith("mglive://mglive/home")) {
                SchemaManager.getInstance().jumpToActivity(getContext(), uri.toString(), false);
            }

        }
        initViews();
    }

    @Override
    public void onError(String requestUrl, Exception exception) {
        super.onError(requestUrl, exception);
        L.e(TAG, "request error " + requestUrl, exception);
    }

    private void initViews() {
        mUserNewNum = (TextView) findViewById(R.id.tv_user_new_num);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_tabs);


        int width = getResources().getDimensionPixelOffset(R.dimen.height_27dp);
        int height = getResources().getDimensionPixelOffset(R.dimen.height_27dp);

        mainRadio = (RadioButton) findViewById(R.id.rb_main);
        setDrawableTop(mainRadio, R.drawable.main_btn_selector, width, height);
        mainRadio.setOnClickListener(this);
        followRadio = (RadioButton) findViewById(R.id.rb_follow);
        setDrawableTop(followRadio, R.drawable.follow_btn_selector, width, height);
        followRadio.setOnClickListener(this);

        userRadio = (RadioButton) findViewById(R.id.rb_user);
        setDrawableTop(userRadio, R.drawable.user_btn_selector, width, height);
        userRadio.setOnClickListener(this);

        //计算用户新消息数量位置
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUserNewNum.getLayoutParams();
        // Half of one third of the screen width. For example, a 1080 px wide screen gives 180 px,
        // the centre of one tab among three.
        params.leftMargin = display.getWidth() / 3 / 2;
        mUserNewNum.setLayoutParams(params);

        mHomeFragment = new HomeNewFragment();
        mFollowFragment = new FollowFragment();
        mUserFragment = new UserFragment();
        fragments.clear();
        fragments.add(mHomeFragment);
        fragments.add(mFollowFragment);
        fragments.add(mUserFragment);
        mFragmentTabManager = new FragmentTabManager(this, fragments, R.id.lay_content, mRadioGroup);
        mFragmentTabManager.setOnTabChangedListener(this);

        // Token upkeep runs only when isSaveToken is set. If the last token update is more than
        // six days old (6*24*3600*1000 = 518,400,000 ms, which still fits in an int), user info
        // and messages are reloaded at once. Otherwise the session is extended first, and its
        // success handler then calls updateData.
        if (MaxApplication.getInstance().isSaveToken) {
            SharePreferenceUtils utils = new SharePreferenceUtils(this, "com.rallerel.mglive.FILE_KEY_HINT_DATA");
            if ((System.currentTimeMillis() - utils.getUpdateTokenTime()) > 6 * 24 * 3600 * 1000) {
                updateData();
            } else {
                contractToken();
            }
        }


        mReleaseFragment = (ReleaseFragment) getSupportFragmentManager().findFragmentById(R.id.f_release);
        //5秒后启动其他任务 检测更新、弹框、patch更新
        Handler handler = new Handler();
        // Deferred by 5000 ms. The three tasks then run in this order on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAppVersionUpdate();
                //本地记录最后一次弹签到框的日期，和当天不同就弹框
                showSign();
                checkPatch();
            }
        }, 5000);
    }

    private void updateData() {
        reloadToken();
        loadUserMessage();
    }

    /**
     * 请求用户信息后重新更新token
     */
    private void reloadToken() {
        Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid())
                .add("token", getToken()).build();
        post(BuildConfig.URL_USERINFO_GET, params);
    }

    private void contractToken() {
        Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid()).build();
        post(BuildConfig.URL_AUTH_CONTRACT_SESSION, params);
    }

    private void checkAppVersionUpdate() {
        Map<String, String> params = new FormEncodingBuilderEx().add("osType", "1").add("appVersion", DeviceInfoUtil.getVersionName(getApplicationContext())).build();
        post(BuildConfig.URL_COMMON_GETUPGRADEINFO, params);
    }

    /**
     * 获取用户消息 模块
     */
    private void loadUserMessage() {
        if (isLogin()) {
            Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid()).add("token", getToken()).build();
            post(BuildConfig.URL_MESSAGE_MYNOTICE, params);
        }
    }

    /**
     * 设置RadioButton的上方图片大小
     */
    private void setDrawableTop(RadioButton radioButton, int resourceId, int width, int height) {
        Drawable drawable = getResources().getDrawable(resourceId);
        assert drawable != null;
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first.
        // Width and height come from one dimen, giving a square icon.
        drawable.setBounds(0, 0, width, height);
        radioButton.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 如果上次弹框时间和当前时间不相同 则弹出签到框
     */
    private void showSign() {
        // The date is saved before the check, so the sign dialog appears at most once per calendar
        // day. A missing value reads as empty and never matches a date, so the first run shows it.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new java.util.Date());
        SharedPreferences preferences = MaxApplication.getInstance().getSharedPreferences("showSignDate", MODE_PRIVATE);
        String oldDate = preferences.getString("lastShowSignDate", "");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastShowSignDate", date);
        editor.apply();
        if (!date.equals(oldDate)) {
            Intent intent = new Intent(MainActivity.this, SignDialogActivity.class);
            startActivity(intent);
        }
    }

    private void checkPatch() {
        PatchUpdate update = new PatchUpdate(getApplicationContext());
        update.update();
    }

    @Override
    public void onSucceed(String requestUrl, ResultModel resultModel) throws JSONException {
        super.onSucceed(requestUrl, resultModel);
        if (BuildConfig.URL_USERINFO_GET.equals(requestUrl)) {
            UserInfoData userInfo = (UserInfoData) resultModel.getDataModel();
            MaxApplication.getApp().refreshUserInfo(userInfo);
        } else if (BuildConfig.URL_COMMON_GETUPGRADEINFO.equals(requestUrl)) {
            try {
                VersionModel version = (VersionModel) resultModel.getDataModel();
                if (version != null) {
                    if (!StringUtil.isNullorEmpty(version.getAppUrl()) && "0".equals(version.getReview())) {
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sDateFormat.format(new java.util.Date());
                        SharedPreferences preferences = MaxApplication.getInstance().getSharedPreferences("updateSetting", MODE_PRIVATE);
                        String oldDate = preferences.getString("lastTipDate", "");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("lastTipDate", date);
                        editor.apply();
                        // The prompt shows on the first check of each day, or on every check when
                        // alert is "1". The day is recorded only for a non-empty download link
                        // with review "0".
                        if (!oldDate.equals(date) || "1".equals(version.getAlert())) {
                            VersionUpdate update = new VersionUpdate(getContext());
                            update.updateApp(version);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (BuildConfig.URL_MESSAGE_MYNOTICE.equals(requestUrl)) {
            NoticeMessage mNoticeMessage = JSON.parseObject(resultModel.getData(), NoticeMessage.class);
            // The badge total is the sum of four counters; setUserNewNum caps the displayed text
            // at "99+".
            int messNum = mNoticeMessage.getNewFansCount() + mNoticeMessage.getMsgCount() + mNoticeMessage.getDyMsgCount() + mNoticeMessage.getFeedbackCount();
            setUserNewNum(messNum);

        } else if (BuildConfig.URL_AUTH_CONTRACT_SESSION.equals(requestUrl)) {
            // The extended session returns a new token. It is stored before updateData so that
            // both follow-up requests carry it.
            UserInfoData userInfo = (UserInfoData) resultModel.getDataModel();
            MaxApplication.getApp().refreshToken(userInfo.getToken());
            updateData();
        }
    }

    @Override
    public void onFailure(String requestUrl, ResultModel resultModel) {
        super.onFailure(requestUrl, resultModel);
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Object asyncExecute(String requestUrl, ResultModel resultModel) {
        Object data;
        if (BuildConfig.URL_DYNAMIC_GET_UPDATE_COUNT.equals(requestUrl)) {
            try {
                JSONObject json = new JSONObject(resultModel.getData());
                data = json.get("count");
            } catch (JSONException e) {
                L.e(TAG, e);
                // A missing count or non-JSON data gives the string "0".
                data = "0";
            }
        } else if (BuildConfig.URL_COMMON_GETUPGRADEINFO.equals(requestUrl)) {
            VersionModel version = JSON.parseObject(resultModel.getData(), VersionModel.class);
            data = version;
        } else if (BuildConfig.URL_AUTH_CONTRACT_SESSION.equals(requestUrl)) {
            data = JSON.parseObject(resultModel.getData(), UserInfoData.class);
        } else if (BuildConfig.URL_USERINFO_GET.equals(requestUrl)) {
            data = JSON.parseObject(resultModel.getData(), UserInfoData.class);
        } else {
            data = super.asyncExecute(requestUrl, resultModel);
        }
        return data;
    }

    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回事件
            // mExitTime starts at 0, so the first press always warns. A second press within 2000
            // ms ends the whole process instead of finishing the activity.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis(); // 更新mExitTime
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true; // 拦截事件
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. The release button is shown to star users unless the user
        // tab is checked, the same rule OnTabChanged applies.
        if (isLogin() && !mUserFragment.isVisible()) {
            loadUserMessage();
        }
        //用户身份为明星，并且不在个人中心页面
        if (mReleaseFragment.isStar() && !(mRadioGroup.getCheckedRadioButtonId() == R.id.rb_user)) {
            mReleaseFragment.showRelease();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private TextView mUserNewNum; // 个人中心的消息个数

    public void setUserNewNum(int num) {
        // This guard covers calls that arrive before initViews assigns the badge view. A count of
        // zero or below hides the badge.
        if (mUserNewNum != null)
            if (num > 0) {
                mUserNewNum.setVisibility(View.VISIBLE);
                mUserNewNum.setText(num > 99 ? "99+" : (num + ""));
            } else {
                mUserNewNum.setVisibility(View.GONE);
            }
    }


    @Override
    public void OnTabChanged(RadioGroup group, int checkedId, int fragmentIndex) {
        switch (group.getId()) {
            case R.id.radio_group_tabs:
                // Leaving the user tab shows the release button and refreshes the message badge;
                // entering it hides the button.
                if (R.id.rb_user != checkedId) {
                    mReleaseFragment.showRelease();
                    loadUserMessage();
                } else {
                    mReleaseFragment.hiddenRelease();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the tab that is already selected scrolls that page to the top; otherwise the
        // tap only records the new selection. The user tab has no scroll action.
        switch (view.getId()) {
            case R.id.rb_main:
                if (this.checkedId == R.id.rb_main) {
                    mHomeFragment.scollToTop();
                } else {
                    this.checkedId = view.getId();
                }
                break;
            case R.id.rb_follow:
                if (this.checkedId == R.id.rb_follow) {
                    mFollowFragment.scollTop();
                } else {
                    this.checkedId = view.getId();
                }
                break;
            case R.id.rb_user:
                if (this.checkedId != R.id.rb_user) {
                    this.checkedId = view.getId();
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 60 with data carries a scanned code string, which QrCodeManager turns into a
        // navigation.
        if (60 == resultCode && data != null) {
            String codeString = data.getStringExtra("QR_CODE_SCAN_KEY");
            QrCodeManager.jumpToActivity(getContext(), codeString);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards memory pressure so Glide can drop cached images.
        Glide.with(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.with(this).onTrimMemory(level);
    }

}
