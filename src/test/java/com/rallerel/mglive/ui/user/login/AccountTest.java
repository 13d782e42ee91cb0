/*
 * Covers the account flows end to end against the test backend: password login, the login chooser,
 * WeChat and Weibo login, registration, password reset and QR login. The static helpers open,
 * toast and next are public and also used by MeTabTest. Replies arrive asynchronously, so every
 * step polls with idleUntil. next() drains the application's started-activity queue, so an intent
 * it skips is gone for later calls.
 */
package com.rallerel.mglive.ui.user.login;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.rallerel.mglive.*;
import com.rallerel.mglive.common.*;
import com.rallerel.mglive.service.*;
import com.rallerel.mglive.ui.home.*;
import com.rallerel.mglive.ui.user.*;
import com.rallerel.mglive.wxapi.*;
import com.tencent.mm.sdk.openapi.BaseResp;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import backend.*;
import device.*;

/** Issue 10: log in, the chooser, WeChat login (or its cancel), register, reset the password, QR login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Backend b = TestBackend.backend();
    private final MaxApplication app = MaxApplication.getApp();

    public static <A extends Activity> A open(Class<A> c, Intent i) {
        // With a null intent, an explicit one for the class is built. setup() takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(c, i != null ? i : new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void toast(String text) {
        // Matches only the latest toast. An earlier toast with the same text satisfies the wait at
        // once unless ShadowToast was reset.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the app to start an activity of class c; its intent. */
    public static Intent next(Class<?> c) {
        // A one-element array lets the lambda hand the found intent out.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Keeps the last matching intent and discards every other started intent from the
                // queue.
                found[0] = c.getName().equals(i.getComponent().getClassName()) ? i : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String sms(String phone) {
        // Waits until the backend has stored a code for this phone under smsCodes.
        idleUntil(() -> b.data.getJSONObject("smsCodes") != null && b.data.getJSONObject("smsCodes").containsKey(phone));
        return b.data.getJSONObject("smsCodes").getJSONObject(phone).getString("code");
    }

    private void login(String phone, String password, String refusal) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.accountEditText, phone);
        type(a, R.id.passwordEditText, password);
        a.findViewById(R.id.loginBtn).performClick();
        // A null refusal means success, which is awaited as the login screen finishing. Otherwise
        // the exact refusal toast is awaited.
        idleUntil(() -> refusal == null ? a.isFinishing() : refusal.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneLoginRefusesEmptyAndWrongPassword() {
        app.logout();
        // An empty password, then a wrong one, are both refused; only the right one logs in as
        // user 1001.
        login("13800000002", "", "请输入密码");
        login("13800000002", "wrong", "手机号或密码错误");
        assertFalse(app.isLogin());
        login("13800000002", "fan123456", null);
        assertEquals("1001", app.getUid());
    }

    /** The login screen as the player's login chooser opens it. */
    private static LoginActivity loginFromThePlayer() {
        // Opened the way the floating player opens it, with ACTION_START and KEY_CLOSE_VIDEO_VIEW
        // set.
        open(LoginDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginDialogActivity.class)
                .setAction(FloatViewService.ACTION_START).putExtra(LoginDialogActivity.KEY_CLOSE_VIDEO_VIEW, true))
                .findViewById(R.id.mgLoginBtn).performClick();
        // The login screen is built from the intent the chooser started, so it gets the chooser's
        // extras.
        return open(LoginActivity.class, next(LoginActivity.class));
    }

    private static String stoppedService() {
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        // Returns null when no service was stopped.
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    @Test
    public void loginFromThePlayerStopsTheFloatingPlayer() {
        app.logout();
        // Backing out of login stops FloatViewService, and so does a successful login below.
        loginFromThePlayer().onBackPressed();
        assertEquals(FloatViewService.class.getName(), stoppedService());
        LoginActivity a = loginFromThePlayer();
        type(a, R.id.accountEditText, "13800000002");
        type(a, R.id.passwordEditText, "fan123456");
        a.findViewById(R.id.loginBtn).performClick();
        idleUntil(a::isFinishing);
        assertEquals(FloatViewService.class.getName(), stoppedService());
    }

    @Test
    public void chooserLeadsToPhoneLoginAndWeChatLogsIn() {
        // KEY_TITLE is shown as the chooser's title.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginDialogActivity.class).putExtra(LoginDialogActivity.KEY_TITLE, "去签到");
        LoginDialogActivity d = open(LoginDialogActivity.class, i);
        assertEquals("去签到", ((TextView) d.findViewById(R.id.titleText)).getText().toString());
        d.findViewById(R.id.mgLoginBtn).performClick();
        next(LoginActivity.class);
        (d = open(LoginDialogActivity.class, i)).findViewById(R.id.wxLoginBtn).performClick();
        // The intent the app started for WeChat. It is reused once with a cancel error code added
        // and once unchanged, as a granted reply.
        Intent granted = next(WXEntryActivity.class);
        // cancelled in WeChat: its screen closes and the chooser stays
        WXEntryActivity wx = open(WXEntryActivity.class, new Intent(granted).putExtra("_wxapi_baseresp_errcode", BaseResp.ERR_USER_CANCEL));
        assertTrue(wx.isFinishing() && !d.isFinishing());
        wx = open(WXEntryActivity.class, granted);
        idleUntil(wx::isFinishing);
        // A granted WeChat reply finishes the chooser, and the user's nickname gets the WeChat
        // prefix.
        assertTrue(d.isFinishing() && app.getUserInfo().getNickName().startsWith("微信用户"));
        app.logout();
        LoginDialogActivity wb = open(LoginDialogActivity.class, i);
        // The Weibo button logs in with no further screen in between.
        wb.findViewById(R.id.wbLoginBtn).performClick();
        idleUntil(wb::isFinishing);
        assertTrue(app.getUserInfo().getNickName().startsWith("微博用户"));
    }

    @Test
    public void registerThenLogIn() {
        // "139" plus 8 digits from nanoTime mod 100000000, so a run at nanoTime ending in 12345678
        // uses 13912345678. Repeated runs are unlikely to reuse a number.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        // Emptied so the only captcha present when read below is the one the screen requested.
        b.data.put("captchas", new JSONObject());
        RegisterFirstActivity f = open(RegisterFirstActivity.class, null);
        // the screen's captcha: the request for a phone code names it
        idleUntil(() -> org.robolectric.util.ReflectionHelpers.getField(f, "mCaptchaModel") != null);
        type(f, R.id.et_phone, phone);
        type(f, R.id.et_val_code, (String) b.data.getJSONObject("captchas").values().iterator().next());
        f.findViewById(R.id.btn_next).performClick();
        RegisterActivity r = open(RegisterActivity.class, next(RegisterActivity.class));
        // Asking for a code right after step one is refused with the too-frequent toast.
        r.getPhoneValCode();
        toast("发送太频繁，请稍后再试");
        type(r, R.id.registerPasswordText, "pw123456");
        // A leading "1" makes the code wrong, so registration is refused first.
        type(r, R.id.valdateCodeText, "1" + sms(phone));
        r.findViewById(R.id.registerBtn).performClick();
        toast("短信验证码错误");
        type(r, R.id.valdateCodeText, sms(phone));
        r.findViewById(R.id.registerBtn).performClick();
        // Successful registration opens MainActivity. The new account is then checked by logging
        // out and in again.
        next(MainActivity.class);
        app.logout();
        login(phone, "pw123456", null);
    }

    @Test
    public void wrongCaptchaReturnsToStepOne() {
        // KEY_VAL_VODE_ID "none" matches no captcha the backend holds.
        RegisterActivity r = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(RegisterActivity.KEY_PHONE, "13912345678").putExtra(RegisterActivity.KEY_VAL_VODE_ID, "none"));
        r.getPhoneValCode();
        // Step one reopens with the phone carried over, and this screen closes.
        assertEquals("13912345678", next(RegisterFirstActivity.class).getStringExtra(RegisterFirstActivity.KEY_PHONE));
        assertTrue(r.isFinishing());
    }

    @Test
    public void resetPasswordThenLogIn() {
        // A user added directly to the backend, written in lenient JSON with unquoted keys and
        // single quotes.
        b.list("users").add(JSONObject.parseObject("{uid:'1099',phone:'13700000099',password:'x'}"));
        FindPasswordActivity f = open(FindPasswordActivity.class, null);
        type(f, R.id.accountText, "13700000099");
        f.findViewById(R.id.validateBtn).performClick();
        type(f, R.id.valdateCodeText, sms("13700000099"));
        type(f, R.id.passwordText, "new123");
        f.findViewById(R.id.findPwdBtn).performClick();
        idleUntil(f::isFinishing);
        login("13700000099", "new123", null);
        assertEquals("1099", app.getUid());
    }

    @Test
    public void scannedQrCodeConfirmsLoginOnAnotherDevice() {
        TestBackend.login("1001");
        // QrCamera.show sets the code the scanner will see. It is cleared after the scan so later
        // scans see nothing.
        QrCamera.show("mglive-qr-login-2");
        QrCodeScanActivity s = open(QrCodeScanActivity.class, null);
        idleUntil(s::isFinishing);
        QrCamera.show(null);
        // The scanner finishes with result code 60 and the scanned text in QR_CODE_SCAN_KEY.
        assertEquals(60, shadowOf(s).getResultCode());
        // QrCodeManager routes the scanned code to ConfirmLoginActivity.
        QrCodeManager.jumpToActivity(s, shadowOf(s).getResultIntent().getStringExtra(QrCodeScanActivity.QR_CODE_SCAN_KEY));
        ConfirmLoginActivity c = open(ConfirmLoginActivity.class, next(ConfirmLoginActivity.class));
        c.findViewById(R.id.b_confirm).performClick();
        idleUntil(c::isFinishing);
        // Confirming stores the logged-in uid 1001 on the backend's qrLogins record for that code.
        assertEquals("1001", b.find("qrLogins", "code", "mglive-qr-login-2").getString("uid"));
    }
}
