package com.rallerel.mglive.ui.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.common.QrCodeManager;
import com.rallerel.mglive.ui.home.MainActivity;
import com.rallerel.mglive.ui.user.ConfirmLoginActivity;
import com.rallerel.mglive.ui.user.QrCodeScanActivity;
import com.rallerel.mglive.utils.MgEncodUtil;
import com.rallerel.mglive.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import device.QrCamera;

/** Issue 10: log in, the chooser, third-party login, register, reset the password, QR login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Backend b;
    private MaxApplication app;

    @Before
    public void setUp() {
        b = TestBackend.backend();
        app = MaxApplication.getApp();
        app.logout();
    }

    public static <A extends Activity> A open(Class<A> cls, Intent i) {
        return Robolectric.buildActivity(cls, i == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : i).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void toast(String text) {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the app to start an activity of cls; its intent. */
    public static Intent next(Class<?> cls) {
        Intent[] found = new Intent[1];
        TestBackend.idleUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private JSONObject sms(String phone) {
        TestBackend.idleUntil(() -> b.data.getJSONObject("smsCodes") != null && b.data.getJSONObject("smsCodes").containsKey(phone));
        return b.data.getJSONObject("smsCodes").getJSONObject(phone);
    }

    private void phoneLogin(String phone, String password, String refusal) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.accountEditText, phone);
        type(a, R.id.passwordEditText, password);
        a.findViewById(R.id.loginBtn).performClick();
        if (refusal != null) {
            toast(refusal);
        } else {
            TestBackend.idleUntil(a::isFinishing);
        }
    }

    @Test
    public void phoneLoginRefusesEmptyAndWrongPassword() {
        phoneLogin("13800000002", "", "请输入密码");
        phoneLogin("13800000002", "wrong", "手机号或密码错误");
        assertTrue(!app.isLogin());
        phoneLogin("13800000002", "fan123456", null);
        assertEquals("1001", app.getUid());
    }

    @Test
    public void chooserLeadsToPhoneLoginAndWeChatLogsIn() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginDialogActivity.class).putExtra(LoginDialogActivity.KEY_TITLE, "登录以后才可以签到哦~");
        LoginDialogActivity d = open(LoginDialogActivity.class, i);
        assertEquals("登录以后才可以签到哦~", ((TextView) d.findViewById(R.id.titleText)).getText().toString());
        d.findViewById(R.id.wxLoginBtn).performClick();
        WXEntryActivity wx = open(WXEntryActivity.class, next(WXEntryActivity.class));
        TestBackend.idleUntil(() -> wx.isFinishing() && d.isFinishing());
        assertTrue(app.getUserInfo().getNickName().startsWith("微信用户"));
        app.logout();
        LoginDialogActivity d2 = open(LoginDialogActivity.class, i);
        d2.findViewById(R.id.mgLoginBtn).performClick();
        next(LoginActivity.class);
        assertTrue(d2.isFinishing());
    }

    @Test
    public void qqLoginGivesTheSameUserEachTime() {
        LoginActivity a = open(LoginActivity.class, null);
        a.findViewById(R.id.qqLoginBtn).performClick();
        TestBackend.idleUntil(a::isFinishing);
        String uid = app.getUid();
        app.logout();
        LoginActivity a2 = open(LoginActivity.class, null);
        a2.findViewById(R.id.qqLoginBtn).performClick();
        TestBackend.idleUntil(a2::isFinishing);
        assertEquals(uid, app.getUid());
    }

    @Test
    public void registerThenLogIn() {
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        b.data.put("captchas", new JSONObject());
        RegisterFirstActivity f = open(RegisterFirstActivity.class, null);
        TestBackend.idleUntil(() -> b.data.getJSONObject("captchas").size() == 1);
        type(f, R.id.et_phone, phone);
        type(f, R.id.et_val_code, (String) b.data.getJSONObject("captchas").values().iterator().next());
        f.findViewById(R.id.btn_next).performClick();
        String code = sms(phone).getString("code");
        RegisterActivity r = open(RegisterActivity.class, next(RegisterActivity.class));
        r.getPhoneValCode();
        toast("发送太频繁，请稍后再试");
        type(r, R.id.registerPasswordText, "pw123456");
        type(r, R.id.valdateCodeText, "x" + code);
        r.findViewById(R.id.registerBtn).performClick();
        toast("短信验证码错误");
        type(r, R.id.valdateCodeText, code);
        r.findViewById(R.id.registerBtn).performClick();
        TestBackend.idleUntil(app::isLogin);
        next(MainActivity.class);
        app.logout();
        phoneLogin(phone, "pw123456", null);
        assertTrue(app.isLogin());
    }

    @Test
    public void wrongCaptchaReturnsToStepOne() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(RegisterActivity.KEY_PHONE, "13912345678").putExtra(RegisterActivity.KEY_VAL_VODE_ID, "none");
        RegisterActivity r = open(RegisterActivity.class, i);
        r.getPhoneValCode();
        TestBackend.idleUntil(r::isFinishing);
        assertEquals("13912345678", next(RegisterFirstActivity.class).getStringExtra(RegisterFirstActivity.KEY_PHONE));
    }

    @Test
    public void resetPasswordThenLogIn() {
        JSONObject u = new JSONObject();
        u.put("uid", "1099");
        u.put("phone", "13700000099");
        u.put("password", MgEncodUtil.encode("old"));
        b.list("users").add(u);
        FindPasswordActivity f = open(FindPasswordActivity.class, null);
        type(f, R.id.accountText, "13700000099");
        f.findViewById(R.id.validateBtn).performClick();
        type(f, R.id.valdateCodeText, sms("13700000099").getString("code"));
        type(f, R.id.passwordText, "new123");
        f.findViewById(R.id.findPwdBtn).performClick();
        TestBackend.idleUntil(f::isFinishing);
        phoneLogin("13700000099", "new123", null);
        assertEquals("1099", app.getUid());
    }

    @Test
    public void scannedQrCodeConfirmsLoginOnAnotherDevice() {
        TestBackend.login("1001");
        QrCamera.show("mglive-qr-login-2");
        QrCodeScanActivity s = open(QrCodeScanActivity.class, null);
        TestBackend.idleUntil(s::isFinishing);
        QrCamera.show(null);
        assertEquals(60, shadowOf(s).getResultCode());
        QrCodeManager.jumpToActivity(s, shadowOf(s).getResultIntent().getStringExtra(QrCodeScanActivity.QR_CODE_SCAN_KEY));
        ConfirmLoginActivity c = open(ConfirmLoginActivity.class, next(ConfirmLoginActivity.class));
        c.findViewById(R.id.b_confirm).performClick();
        TestBackend.idleUntil(c::isFinishing);
        assertEquals("1001", b.find("qrLogins", "code", "mglive-qr-login-2").getString("uid"));
    }
}
