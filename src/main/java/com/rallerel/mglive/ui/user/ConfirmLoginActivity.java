/*
 * Asks a signed-in user to confirm a login identified by the code the launching intent carries
 * under KEY_CODE. Confirm posts uid, token and code to the QR login-notify endpoint and closes the
 * screen on success; cancel closes it at once. A user who is not signed in is sent to login, both
 * when the screen opens and again when confirm is pressed.
 */
package com.rallerel.mglive.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;

import java.util.Map;

import org.json.JSONException;

/**
 * 确认登陆
 */
public class ConfirmLoginActivity extends BaseActionActivity implements View.OnClickListener {
    public static final String KEY_CODE = "KEY_CODE";

    private Button mConfirm;
    private Button mCancle;
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // getStringExtra gives null when the extra is absent, so mCode stays null and is
            // posted as it is.
            mCode = getIntent().getStringExtra(KEY_CODE);
        }
        setTitle(R.string.confirm_login_title);
        setContentView(R.layout.activity_comfirm_login);
        initUI();
    }

    private void initUI() {
        mConfirm = (Button) findViewById(R.id.b_confirm);
        mConfirm.setOnClickListener(this);
        mCancle = (Button) findViewById(R.id.b_cancle);
        mCancle.setOnClickListener(this);
        // Checked on opening. confirmLogin checks again, because the user may return here still
        // signed out.
        if (!isLogin()) {
            jumpToLogin("登录以后才可以操作哦");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_confirm:
                confirmLogin();
                break;
            case R.id.b_cancle:
                finish();
                break;
            default:
                break;
        }
    }

    private void confirmLogin() {
        if (isLogin()) {
            loginNotify();
        } else {
            jumpToLogin("登录以后才可以操作哦");
        }
    }

    private void loginNotify() {
        Map<String, String> body = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("code", mCode)
                .build();
        post(BuildConfig.URL_QR_CODE_LOGIN_NOTIFY, body);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        // Unlike the fragments, this matches the URL exactly with equals.
        if (BuildConfig.URL_QR_CODE_LOGIN_NOTIFY.equals(url)) {
            finish();
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // Any failure shows the server's message and keeps the screen open, so the user can try
        // again or cancel.
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        super.onFailure(url, resultModel);
    }
}
