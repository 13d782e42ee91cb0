/*
 * Runs the first registration step: it shows a server-issued image captcha, checks that the typed
 * phone number is not yet registered, asks the server to send a phone code using the captcha
 * answer, and then hands the phone, captcha id and answer to RegisterActivity. Each request goes
 * through the base class post, and replies come back in onSucceed keyed by URL, so the steps chain
 * one after another: registration check, then phone code, then the next screen. mCaptchaModel is
 * shared state, and every request after the first captcha load sends its id. One loading spinner
 * covers the whole chain and is dismissed on the final success, on the already-registered case, or
 * on any failure.
 */
package com.rallerel.mglive.ui.user.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.CaptchaModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.utils.Base64Utils;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.widget.Toast.LoadingProgressBarWithCancelController;

import java.util.Map;

import org.json.JSONException;

public class RegisterFirstActivity extends BaseActionActivity implements View.OnClickListener {

    /**
     * Read in onCreate to prefill the phone field; onSucceed passes the phone on to
     * RegisterActivity under the same string, written there as a literal.
     */
    public final static String KEY_PHONE = "KEY_PHONE";

    private EditText mPhone;
    private EditText mValCode;
    private Button mNextBtn;
    private String mPhoneStr;
    private String mValCodeStr;
    private ImageView mValImg;
    private LinearLayout mRefreshVal;
    /**
     * Latest captcha from the server; it stays null until the first image reply arrives, and until
     * then requests send an empty captchaId.
     */
    private CaptchaModel mCaptchaModel;
    private LoadingProgressBarWithCancelController mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_first);
        setTitle("注册");
        mPhoneStr = getIntent().getStringExtra(KEY_PHONE);
        initUI();
        loadValCode();
    }

    private void initUI() {
        mPhone = (EditText) findViewById(R.id.et_phone);
        if (!StringUtil.isNullorEmpty(mPhoneStr)) {
            mPhone.setText(mPhoneStr);
        }
        mValCode = (EditText) findViewById(R.id.et_val_code);
        mValImg = (ImageView) findViewById(R.id.iv_val_code);
        mRefreshVal = (LinearLayout) findViewById(R.id.ll_refresh_code);
        mRefreshVal.setOnClickListener(this);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);

        // Width and height read the same dimension, so both field icons are drawn square;
        // setBounds is needed because setCompoundDrawables draws each drawable at the bounds it
        // already has.
        int width = getResources().getDimensionPixelOffset(R.dimen.height_25dp);
        int height = getResources().getDimensionPixelOffset(R.dimen.height_25dp);
        Drawable accountDrawer = getResources().getDrawable(R.drawable.user_register_account);
        accountDrawer.setBounds(0, 0, width, height);
        mPhone.setCompoundDrawables(accountDrawer, null, null, null);

        Drawable validateDrawer = getResources().getDrawable(R.drawable.validate_code);
        validateDrawer.setBounds(0, 0, width, height);
        mValCode.setCompoundDrawables(validateDrawer, null, null, null);

        mToast = new LoadingProgressBarWithCancelController(this);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The typed values are copied into fields here because the reply handlers reuse
                // them after the network round trips.
                mPhoneStr = mPhone.getText().toString();
                mValCodeStr = mValCode.getText().toString();
                if (StringUtil.isNullorEmpty(mPhoneStr)) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isNullorEmpty(mValCodeStr)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    mToast.beginLoading("");
                    // Only the registration check starts here; the phone code request is sent from
                    // that check's reply.
                    isRegisterByPhone(mPhoneStr);
                }
                break;
            case R.id.ll_refresh_code:
                loadValCode();
                break;
            default:
                break;
        }
    }

    // 加载验证码
    private void loadValCode() {
        // Sends the current captcha id, or an empty one before any captcha has loaded, so a
        // refresh sends the id of the image being replaced.
        Map<String, String> params = new FormEncodingBuilderEx()
                .add("captchaId", mCaptchaModel != null ? mCaptchaModel.getCaptchaId() : "").build();
        post(BuildConfig.URL_GET_VAL_CODR, params);
    }

    // 获取手机验证码
    private void loadPhoneCode(final String phone, final String valCode) {
        Map<String, String> params = new FormEncodingBuilderEx()
                .add("captchaId", mCaptchaModel != null ? mCaptchaModel.getCaptchaId() : "").add("answer", valCode)
                .add("mobile", phone).build();
        post(BuildConfig.URL_GET_PHONE_CODR, params);
    }

    private void isRegisterByPhone(final String phone) {
        Map<String, String> params = new FormEncodingBuilderEx().add("phone", phone).build();
        post(BuildConfig.URL_IS_REISTER, params);
    }

    @Override
    public void onSucceed(String urlPrex, ResultModel resultModel) throws JSONException {
        if (BuildConfig.URL_GET_VAL_CODR.equals(urlPrex)) {
            mCaptchaModel = JSON.parseObject(resultModel.getData(), CaptchaModel.class);
            // The image arrives as Base64 text; it is decoded to bytes and Glide loads the byte
            // array into the ImageView.
            byte[] mImg = Base64Utils.decode(mCaptchaModel.getImage());
            Glide.with(this).load(mImg).into(mValImg);
        } else if (BuildConfig.URL_GET_PHONE_CODR.equals(urlPrex)) {
            mToast.dismiss();
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("KEY_PHONE", mPhoneStr);
            // The next screen gets the captcha id and the answer the user typed, which the phone
            // code request has already sent to the server.
            intent.putExtra("KEY_VAL_VODE_ID", mCaptchaModel != null ? mCaptchaModel.getCaptchaId() : "");
            intent.putExtra("KEY_VAL_VODE", mValCodeStr);
            startActivity(intent);
            finish();
        } else if (BuildConfig.URL_IS_REISTER.equals(urlPrex)) {
            // For this URL getDataModel is expected to hold the Boolean built in asyncExecute;
            // false means the number is free, so the chain continues with the phone code request
            // and the spinner keeps running.
            if (!(Boolean) resultModel.getDataModel()) {
                loadPhoneCode(mPhoneStr, mValCodeStr);
            } else {
                mToast.dismiss();
                Toast.makeText(this, "手机号已被注册", Toast.LENGTH_SHORT).show();
            }
        }
        super.onSucceed(urlPrex, resultModel);
    }

    @Override
    public void onFailure(String urlPrex, ResultModel resultModel) {
        // Any failed request, including a captcha load or refresh, dismisses the spinner and shows
        // the server's message.
        mToast.dismiss();
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        super.onFailure(urlPrex, resultModel);
    }

    @Override
    public Object asyncExecute(String urlPrex, ResultModel resultModel) {
        if (BuildConfig.URL_IS_REISTER.equals(urlPrex)) {
            boolean isRegister = false;
            try {
                // Reads the status flag from the reply data; if the JSON cannot be parsed the flag
                // stays false, which the check in onSucceed reads as not registered.
                isRegister = JSONObjectInstrumentation.init(resultModel.getData()).getBoolean("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return isRegister;
        } else {
            return super.asyncExecute(urlPrex, resultModel);
        }
    }

}
