/*
 * Exercises the me tab and the user screens against the test backend, checking both what the
 * screens show and how they change the backend's JSON records. user() logs in and returns the
 * user's record. Screens are opened and their started activities and toasts awaited with the
 * static helpers from AccountTest. listed() waits until a list holds at least the given number of
 * data rows; tests then index rows from getHeaderViewsCount() so header rows are skipped.
 */
package com.rallerel.mglive.ui.user;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static com.rallerel.mglive.ui.user.login.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.handmark.pulltorefresh.library.*;
import com.rallerel.mglive.*;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.user.*;
import com.rallerel.mglive.ui.*;
import com.rallerel.mglive.ui.discovery.*;
import com.rallerel.mglive.ui.home.*;
import com.rallerel.mglive.ui.live.*;
import com.rallerel.mglive.ui.user.adapate.*;
import com.rallerel.mglive.ui.user.card.*;
import com.rallerel.mglive.ui.user.login.LoginDialogActivity;
import com.rallerel.mglive.widget.Toast.*;
import com.rallerel.mglive.wxapi.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import backend.*;
import java.io.File;
import java.net.*;
import java.nio.file.Files;

/** Issue 11: me tab, profile, coins, coupons, messages, fans, settings, feedback, daily sign. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Created when JUnit builds the test instance, so the backend is set up before any screen in
     * the test opens.
     */
    private final Backend b = TestBackend.backend();

    /**
     * The returned record is the one the backend answers from: tests read the screens' changes
     * from it and edit it, for example the token, to steer later replies.
     */
    private JSONObject user(String uid) {
        TestBackend.login(uid);
        return b.find("users", "uid", uid);
    }

    /**
     * Accepts a plain ListView or a pull-to-refresh wrapper. The wait counts only rows below the
     * headers, so a list with 1 header and 3 items passes for rows = 3.
     */
    private static ListView listed(View v, int rows) {
        ListView l = v instanceof ListView ? (ListView) v : ((PullToRefreshBase<ListView>) v).getRefreshableView();
        idleUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() >= rows);
        return l;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void meTabShowsProfileCountersAndBalance() {
        user("2001");
        MainActivity m = open(MainActivity.class, null);
        // Switching to the user tab builds its list later, hence the wait for R.id.listview.
        m.findViewById(R.id.rb_user).performClick();
        idleUntil(() -> m.findViewById(R.id.listview) != null);
        MyListViewAdapter rows = (MyListViewAdapter) ((ListView) m.findViewById(R.id.listview)).getAdapter();
        // The row list, the coin row's "120" and the fan count "2" each come from separate
        // replies, so all three are awaited together.
        idleUntil(() -> rows.findItem(StarDetailActivity.class) != null && "120".equals(rows.findItem(UserMgMoneyActivity.class).text)
                && "2".equals(text(m.findViewById(R.id.tv_fans_num))));
        assertEquals("林小雨", text(m.findViewById(R.id.item_title)));
    }

    @Test
    public void profileIsSentAsMappedAndANewNicknameWaits() {
        JSONObject u = user("1001");
        UserDetailInfoActivity a = open(UserDetailInfoActivity.class, null);
        idleUntil(() -> "男".equals(text(a.findViewById(R.id.edt_sex))));
        a.findViewById(R.id.edt_sex).performClick();
        // The picker is found by position in the dialog's layout: child 1 holds the NumberPicker
        // and child 0 is clicked to confirm. A layout change in that dialog breaks these indexes.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(0)).setValue(0);
        picker.getChildAt(0).performClick();
        ((TextView) a.findViewById(R.id.edt_nickname)).setText("小粉丝");
        // Saves through the action bar's right button.
        a.getSupportActionBar().getCustomView().findViewById(R.id.base_action_right_btn).performClick();
        // The MessageDialog appears after the save reply, so the backend record is updated by
        // then.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // Picker value 0 is sent as sex 0, and the birthday goes as "2000-1-1". The new nickname
        // is stored under pendingNickName, not as the nickname itself.
        assertEquals(0, u.getIntValue("sex"));
        assertEquals("2000-1-1", u.getString("birthday"));
        assertEquals("小粉丝", u.getString("pendingNickName"));
    }

    @Test
    public void newAvatarIsServedByItsAddressAndAMissingKeyIsNot() throws Exception {
        JSONObject u = user("1001");
        // Uploading needs the app's config model to be loaded first.
        idleUntil(() -> MaxApplication.getApp().getConfigModel() != null); // the buckets
        UserDetailInfoActivity a = open(UserDetailInfoActivity.class, null);
        File cropped = new File(a.getCacheDir(), "avatar.jpg");
        // A few bytes written as the cropped image. The file served back must match them byte for
        // byte.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(cropped.toPath(), jpeg);
        // Delivered as the crop screen's result with request code 1102, success flag and the path
        // of the cropped file.
        a.onActivityResult(1102, Activity.RESULT_OK, new Intent()
                .putExtra("is_success", true).putExtra("dst_image_path", cropped.getPath()));
        // The photo field turns into an http address once the upload is done.
        idleUntil(() -> u.getString("photo").startsWith("http"));
        URL photo = new URL(u.getString("photo"));
        assertArrayEquals(jpeg, photo.openStream().readAllBytes());
        // The same address with "-gone" appended names no stored file, and must answer 404.
        assertEquals(404, ((HttpURLConnection) new URL(photo + "-gone").openConnection()).getResponseCode());
    }

    @Test
    public void coinOrdersStayUnpaid() {
        // Kept as a string to compare with the balance text on screen.
        String balance = user("1001").getString("balance");
        // The controller is kept so the activity can be paused and resumed as if returning from
        // the payment app.
        ActivityController<UserMgMoneyActivity> c = Robolectric.buildActivity(UserMgMoneyActivity.class).setup();
        UserMgMoneyActivity a = c.get();
        ListView l = listed(a.findViewById(R.id.mgMoneyList), 3);
        // The pay-type row becomes visible only after its data loads.
        idleUntil(() -> a.findViewById(R.id.pay_type_lin).getVisibility() == View.VISIBLE);
        // The buy button of the first data row below the headers.
        l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.buyMGMoneyBtn).performClick();
        // Opens the WeChat pay result screen with the intent the app started for it.
        open(WXPayEntryActivity.class, next(WXPayEntryActivity.class));
        // Returning to the coin screen must end in the payment-failed toast.
        c.pause().resume();
        toast("支付失败");
        // Reset so the next wait needs a new toast from the second payment method.
        ShadowToast.reset();
        a.findViewById(R.id.alipay_re).performClick();
        l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.buyMGMoneyBtn).performClick();
        toast("支付失败");
        assertEquals(balance, text(a.findViewById(R.id.goldNumText)));
        // No coins are added, and the second order in the backend's list keeps status "Ready".
        assertEquals("Ready", ((JSONObject) b.list("orders").get(1)).getString("status"));
    }

    @Test
    public void usableCouponOpensItsPage() {
        user("1001");
        UserCardActivity a = open(UserCardActivity.class, null);
        ListView l = listed(a.findViewById(R.id.user_card_list), 3);
        // Reads the adapter from a private field by name; renaming that field breaks this test.
        UserCardListAdapate cards = ReflectionHelpers.getField(a, "userCardListAdapate");
        View usable = cards.getView(0, null, l);
        cards.getView(1, null, l); // a used coupon is grey
        // A usable coupon's card background is #FF7043.
        assertEquals(Color.parseColor("#FF7043"),
                ((GradientDrawable) usable.findViewById(R.id.card_image_layout).getBackground()).getColor().getDefaultColor());
        // Clicking the used coupon one row below opens nothing.
        a.onItemClick(l, null, l.getHeaderViewsCount() + 1, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onItemClick(l, null, l.getHeaderViewsCount(), 0);
        String url = next(WebViewActivity.class).getStringExtra("KEY_URL");
        // The usable coupon opens a web page over https that names its pid c1.
        assertTrue(url.startsWith("https://") && url.contains("pid=c1"));
    }

    @Test
    public void couponWithoutColourShowsItsDetail() {
        user("1001");
        // A JSON round trip turns the backend record into a UserCardData, whose background colour
        // is then cleared.
        UserCardData card = JSON.parseObject(b.find("coupons", "pid", "c1").toJSONString(), UserCardData.class);
        card.setImageBg(null);
        UserCardDetailActivity d = null;
        // Opens the detail screen once for each card type. Only the last one, the open-link type,
        // is kept for the click below.
        for (String type : new String[]{UserCardDetailActivity.CARD_TYPE_COPY_CARD_NUM, UserCardDetailActivity.CARD_TYPE_OPEN_LINK}) {
            d = open(UserCardDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserCardDetailActivity.class)
                    .putExtra(UserCardDetailActivity.CARD_DETAIL_KEY, card).putExtra(UserCardDetailActivity.CARD_DETAIL_TYPE_KEY, type));
        }
        d.findViewById(R.id.open_card_link_btn).performClick();
        assertTrue(next(WebViewActivity.class).getStringExtra("KEY_URL").startsWith("https://coupon-pages.example/coupon?pid=c1"));
    }

    @Test
    public void listRepliesWithoutDataAreEmptyPages() throws Exception {
        user("2001");
        MyFansActivity f = open(MyFansActivity.class, null);
        listed(f.findViewById(R.id.lv_my_fans), 2);
        // Each screen is handed a reply with no data straight through onSucceed. The test has no
        // assertions and passes only if none of these calls throws.
        f.onSucceed(BuildConfig.URL_GET_FANS, new ResultModel());
        UserAttentionActivity u = open(UserAttentionActivity.class, null);
        // Waits until the screen's private page field reaches -1 after its first load.
        idleUntil(() -> (int) ReflectionHelpers.getField(u, "page") == -1);
        u.onSucceed(BuildConfig.URL_USER_STARS, new ResultModel());
        UserCardActivity c = open(UserCardActivity.class, null);
        listed(c.findViewById(R.id.user_card_list), 1);
        c.onSucceed(BuildConfig.URL_CARD_ARRAY, new ResultModel());
        // The login chooser is handed an empty reply for a URL that is not its own.
        open(LoginDialogActivity.class, null).onSucceed(BuildConfig.URL_USER_STARS, new ResultModel());
        CommentFragment cf = (CommentFragment) open(MessageCenterActivity.class, null).getSupportFragmentManager().getFragments().get(1);
        // Waits for the first refresh to finish before the pull-up, so the empty reply below is
        // taken as page 2.
        idleUntil(() -> !((PullToRefreshBase<?>) cf.getView().findViewById(R.id.messageListView)).isRefreshing());
        cf.onPullUpToRefresh(null);
        cf.onSucceed(BuildConfig.URL_DYNAMIC_GET_MESSAGE_LIST, new ResultModel()); // page 2
    }

    @Test
    public void messagesAndCommentsAreListed() {
        user("2001");
        MessageCenterActivity a = open(MessageCenterActivity.class, null);
        // Fragment 0 is the message list and fragment 1 the comment list; each needs at least one
        // loaded row.
        listed(a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.messageListView), 1);
        CommentFragment cf = (CommentFragment) a.getSupportFragmentManager().getFragments().get(1);
        ListView l = listed(cf.getView().findViewById(R.id.messageListView), 2);
        // The first comment row opens the dynamic's details with id d101.
        cf.onItemClick(l, null, l.getHeaderViewsCount(), 0);
        assertEquals("d101", next(DetailsActivity.class).getStringExtra("dynamic_id"));
    }

    @Test
    public void fansAndFollows() {
        user("2001");
        MyFansActivity a = open(MyFansActivity.class, null);
        ListView l = listed(a.findViewById(R.id.lv_my_fans), 2);
        // User 2001 follows back the fan 1001 from the first fan row.
        a.onClickAtten((MyFansData) l.getAdapter().getItem(l.getHeaderViewsCount()), l); // the fan 1001, not a star
        // JSONObject compares by content, so contains() finds any follow record with exactly these
        // two fields.
        idleUntil(() -> b.list("follows").contains(JSONObject.parseObject("{\"uid\":\"2001\",\"followid\":\"1001\"}")));
        // Logged in as 1001, its follow list must show at least 2 rows, including the new one.
        user("1001");
        listed(open(UserAttentionActivity.class, null).findViewById(R.id.lv_user_atten), 2);
    }

    @Test
    public void settingsOfferTheNewerVersion() {
        // Needs no login: checking for updates ends in an AlertDialog offering the newer version.
        open(UserSettingActivity.class, null).findViewById(R.id.ll_check_upadte).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void failedFeedbackIsMarkedAndResent() {
        JSONObject u = user("1001");
        UserOpinionActivity a = open(UserOpinionActivity.class, null);
        // Waits for the 4 earlier feedback rows before sending.
        ListView l = listed(a.findViewById(R.id.opinion_list), 4);
        int sent = b.list("feedbacks").size();
        String token = u.getString("token");
        // A token the backend does not know makes the send fail.
        u.put("token", "expired");
        ((TextView) a.findViewById(R.id.bottom_edit)).setText("直播卡顿");
        a.findViewById(R.id.bottom_send).performClick();
        // The count is read right after the click, so the new message's row is the last one.
        int row = l.getAdapter().getCount() - 1;
        // The resend marker appears on that row once the send has failed.
        idleUntil(() -> l.getAdapter().getView(row, null, l).findViewById(R.id.opinion_right_re).getVisibility() == View.VISIBLE);
        // Putting the real token back lets the resend succeed.
        u.put("token", token);
        l.getAdapter().getView(row, null, l).findViewById(R.id.opinion_right_re).performClick();
        idleUntil(() -> b.list("feedbacks").size() == sent + 1);
        // After a successful resend the marker is hidden again.
        assertEquals(View.GONE, l.getAdapter().getView(row, null, l).findViewById(R.id.opinion_right_re).getVisibility());
    }

    @Test
    public void dailySignAddsCoinsAndTheGift() {
        JSONObject u = user("1001");
        int balance = u.getIntValue("balance");
        SignDialogActivity a = open(SignDialogActivity.class, null);
        View sign = a.findViewById(R.id.btn_sign), gift = a.findViewById(R.id.btn_sign_gift);
        // The sign button becomes enabled only after the sign status loads.
        idleUntil(sign::isEnabled);
        sign.performClick();
        idleUntil(() -> gift.getVisibility() == View.VISIBLE && gift.isEnabled());
        gift.performClick();
        idleUntil(() -> u.getIntValue("freeGifts") == 1);
        // Signing adds 10 coins, and the gift adds one free gift.
        assertEquals(balance + 10, u.getIntValue("balance"));
    }
}
