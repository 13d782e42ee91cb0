/*
 * Drives a small chain of requests. onCreate asks for the sign info; a signed state, whether
 * reported or just done, triggers the gift-info request, which may reveal the collect button. Each
 * button is disabled when clicked and re-enabled only on failure, so one tap sends one request.
 * onSucceed routes by URL and fills the views; onFailure restores the button and toasts the server
 * message.
 */
package com.rallerel.mglive.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.utils.Toast;

import java.util.Map;

import org.json.JSONException;

/**
 * Daily sign, shown as a dialog (MainActivity opens it once a day, the me tab's sign entry on
 * demand). It shows the sign state (URL_SIGN_INFO_V2 {isSign, signDays, coin}); "签到" signs
 * (URL_SIGN_V2 {signDays, coin}); once signed, the day's gift (URL_GET_GIFTING_INFO_V2
 * {canGet, desc}) can be collected (URL_GET_GIFTING_V2 {giftName, count}). Logged out, it closes.
 */
public class SignDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextView mDaysText;
    private TextView mRewardText;
    private Button mSignBtn;
    private TextView mGiftText;
    private Button mGiftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means no views are bound and no request is sent.
        if (!isLogin()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_sign_dialog);
        mDaysText = (TextView) findViewById(R.id.tv_sign_days);
        mRewardText = (TextView) findViewById(R.id.tv_sign_reward);
        mSignBtn = (Button) findViewById(R.id.btn_sign);
        mSignBtn.setOnClickListener(this);
        mGiftText = (TextView) findViewById(R.id.tv_sign_gift);
        mGiftBtn = (Button) findViewById(R.id.btn_sign_gift);
        mGiftBtn.setOnClickListener(this);
        findViewById(R.id.iv_sign_close).setOnClickListener(this);
        // Only this answer enables the sign button in code, and only when isSign is not 1.
        post(BuildConfig.URL_SIGN_INFO_V2, userForm());
    }

    private Map<String, String> userForm() {
        return new FormEncodingBuilderEx().add("uid", getUid()).add("token", getToken()).build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign:
                // Disabled before posting so a second tap cannot send a second sign request;
                // showSigned keeps it disabled on success and onFailure re-enables it.
                mSignBtn.setEnabled(false);
                post(BuildConfig.URL_SIGN_V2, userForm());
                break;
            case R.id.btn_sign_gift:
                mGiftBtn.setEnabled(false);
                post(BuildConfig.URL_GET_GIFTING_V2, userForm());
                break;
            case R.id.iv_sign_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        // A missing data payload becomes an empty object, so getIntValue yields 0 and getString
        // null. For example, an info answer with no data shows 0 days and leaves signing possible.
        JSONObject data = JSON.parseObject(resultModel.getData());
        if (data == null) {
            data = new JSONObject();
        }
        if (BuildConfig.URL_SIGN_INFO_V2.equals(url)) {
            showDays(data.getIntValue("signDays"));
            if (data.getIntValue("isSign") == 1) {
                showSigned();
            } else {
                mRewardText.setText(getString(R.string.sign_reward, data.getIntValue("coin")));
                mSignBtn.setEnabled(true);
            }
        } else if (BuildConfig.URL_SIGN_V2.equals(url)) {
            showDays(data.getIntValue("signDays"));
            // The coin from the sign answer is shown with the success text, replacing the reward
            // hint.
            mRewardText.setText(getString(R.string.sign_success, data.getIntValue("coin")));
            showSigned();
        } else if (BuildConfig.URL_GET_GIFTING_INFO_V2.equals(url)) {
            // When canGet is not 1, the gift views stay as the layout left them.
            if (data.getIntValue("canGet") == 1) {
                mGiftText.setText(data.getString("desc"));
                mGiftText.setVisibility(View.VISIBLE);
                mGiftBtn.setVisibility(View.VISIBLE);
                mGiftBtn.setEnabled(true);
            }
        } else if (BuildConfig.URL_GET_GIFTING_V2.equals(url)) {
            mGiftBtn.setVisibility(View.GONE);
            mGiftText.setText(getString(R.string.sign_gift_got, data.getString("giftName"), data.getIntValue("count")));
        }
        // The base handler runs only after the views are updated.
        super.onSucceed(url, resultModel);
    }

    private void showDays(int days) {
        mDaysText.setText(getString(R.string.sign_days, days));
    }

    /** Signed today: the button says so and the day's gift is looked up. */
    private void showSigned() {
        mSignBtn.setText(R.string.sign_yes);
        mSignBtn.setEnabled(false);
        // Reached both from an already-signed info answer and from a fresh sign, so either way the
        // gift lookup follows.
        post(BuildConfig.URL_GET_GIFTING_INFO_V2, userForm());
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // Only the two button requests restore a button; a failed info or gift-info request
        // changes nothing but the toast.
        if (BuildConfig.URL_SIGN_V2.equals(url)) {
            mSignBtn.setEnabled(true);
        } else if (BuildConfig.URL_GET_GIFTING_V2.equals(url)) {
            mGiftBtn.setEnabled(true);
        }
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        super.onFailure(url, resultModel);
    }
}
