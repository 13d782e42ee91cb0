package com.rallerel.mglive.ui.user;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static com.rallerel.mglive.ui.user.login.AccountTest.next;
import static com.rallerel.mglive.ui.user.login.AccountTest.open;
import static com.rallerel.mglive.ui.user.login.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.user.MyFansData;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.ui.discovery.DetailsActivity;
import com.rallerel.mglive.ui.home.MainActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.user.adapate.MyListViewAdapter;
import com.rallerel.mglive.ui.user.card.UserCardActivity;
import com.rallerel.mglive.widget.Toast.MessageDialog;
import com.rallerel.mglive.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Issue 11: the me tab, profile, coins, coupons, messages, fans, settings, feedback, daily sign. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private final Backend b = TestBackend.backend();

    private JSONObject loginAs(String uid) {
        TestBackend.login(uid);
        return b.find("users", "uid", uid);
    }

    private static ListView list(View v) {
        return v instanceof ListView ? (ListView) v : ((PullToRefreshBase<ListView>) v).getRefreshableView();
    }

    private static ListView listed(View v, int rows) {
        ListView l = list(v);
        idleUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() >= rows);
        return l;
    }

    private static <V extends View> V find(View v, Class<V> cls, String text) {
        if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void meTabShowsProfileCountersBalanceAndStarRows() {
        loginAs("2001");
        MainActivity m = open(MainActivity.class, null);
        m.findViewById(R.id.rb_user).performClick();
        idleUntil(() -> m.findViewById(R.id.listview) != null);
        MyListViewAdapter rows = (MyListViewAdapter) ((ListView) m.findViewById(R.id.listview)).getAdapter();
        idleUntil(() -> rows.findItem(StarDetailActivity.class) != null && "2".equals(((TextView) m.findViewById(R.id.tv_fans_num)).getText().toString()));
        idleUntil(() -> "120".equals(rows.findItem(UserMgMoneyActivity.class).text));
        assertEquals("林小雨", ((TextView) m.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void profileIsSavedAsTheCodeMapsItAndANewNicknameWaits() {
        JSONObject u = loginAs("1001");
        UserDetailInfoActivity a = open(UserDetailInfoActivity.class, null);
        TextView sex = (TextView) a.findViewById(R.id.edt_sex);
        idleUntil(() -> "男".equals(sex.getText().toString()));
        sex.performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(picker, NumberPicker.class, null).setValue(0);
        find(picker, Button.class, "确定").performClick();
        ((TextView) a.findViewById(R.id.edt_nickname)).setText("小粉丝");
        a.getSupportActionBar().getCustomView().findViewById(R.id.base_action_right_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals(0, u.getIntValue("sex"));
        assertEquals("2000-1-1", u.getString("birthday"));
        assertEquals("小粉丝", u.getString("pendingNickName"));
    }

    @Test
    public void coinOrdersStayUnpaidWithTheBillingStandIns() {
        JSONObject u = loginAs("1001");
        String balance = u.getString("balance");
        ActivityController<UserMgMoneyActivity> c = Robolectric.buildActivity(UserMgMoneyActivity.class).setup();
        UserMgMoneyActivity a = c.get();
        ListView l = listed(a.findViewById(R.id.mgMoneyList), 3);
        idleUntil(() -> a.findViewById(R.id.pay_type_lin).getVisibility() == View.VISIBLE);
        l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.buyMGMoneyBtn).performClick();
        open(WXPayEntryActivity.class, next(WXPayEntryActivity.class));
        c.pause().resume();
        toast("支付失败");
        a.findViewById(R.id.alipay_re).performClick();
        org.robolectric.shadows.ShadowToast.reset();
        l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.buyMGMoneyBtn).performClick();
        toast("支付失败");
        assertEquals(balance, ((TextView) a.findViewById(R.id.goldNumText)).getText().toString());
        for (Object o : b.list("orders")) {
            assertEquals("Ready", ((JSONObject) o).getString("status"));
        }
    }

    @Test
    public void usableCouponOpensItsPage() {
        loginAs("1001");
        UserCardActivity a = open(UserCardActivity.class, null);
        ListView l = listed(a.findViewById(R.id.user_card_list), 3);
        a.onItemClick(l, null, 1, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onItemClick(l, null, 0, 0);
        assertEquals(true, next(WebViewActivity.class).getStringExtra("KEY_URL").contains("pid=c1"));
    }

    @Test
    public void messagesAndCommentsAreListedAndACommentOpensItsPost() {
        loginAs("2001");
        MessageCenterActivity a = open(MessageCenterActivity.class, null);
        listed(a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.messageListView), 1);
        CommentFragment cf = (CommentFragment) a.getSupportFragmentManager().getFragments().get(1);
        ListView l = listed(cf.getView().findViewById(R.id.messageListView), 2);
        cf.onItemClick(l, null, l.getHeaderViewsCount(), 0);
        assertEquals("d101", next(DetailsActivity.class).getStringExtra("dynamic_id"));
    }

    @Test
    public void fansAreFollowedBackAndFollowedStarsListed() {
        loginAs("2001");
        MyFansActivity a = open(MyFansActivity.class, null);
        ListView l = listed(a.findViewById(R.id.lv_my_fans), 2);
        a.onClickAtten((MyFansData) l.getAdapter().getItem(l.getHeaderViewsCount() + 1), l);
        idleUntil(() -> b.list("follows").stream().anyMatch(o -> "2001".equals(((JSONObject) o).getString("uid"))
                && "2002".equals(((JSONObject) o).getString("followid"))));
        loginAs("1001");
        listed(open(UserAttentionActivity.class, null).findViewById(R.id.lv_user_atten), 2);
    }

    @Test
    public void settingsOfferTheNewerVersion() {
        open(UserSettingActivity.class, null).findViewById(R.id.ll_check_upadte).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void failedFeedbackIsMarkedAndResentByATap() {
        JSONObject u = loginAs("1001");
        UserOpinionActivity a = open(UserOpinionActivity.class, null);
        ListView l = listed(a.findViewById(R.id.opinion_list), 4);
        int sent = b.list("feedbacks").size();
        String token = u.getString("token");
        u.put("token", "expired");
        ((TextView) a.findViewById(R.id.bottom_edit)).setText("直播卡顿");
        a.findViewById(R.id.bottom_send).performClick();
        int row = l.getAdapter().getCount() - 1;
        idleUntil(() -> l.getAdapter().getView(row, null, l).findViewById(R.id.opinion_right_re).getVisibility() == View.VISIBLE);
        u.put("token", token);
        l.getAdapter().getView(row, null, l).findViewById(R.id.opinion_right_re).performClick();
        idleUntil(() -> b.list("feedbacks").size() == sent + 1);
        assertEquals(View.GONE, l.getAdapter().getView(row, null, l).findViewById(R.id.opinion_right_re).getVisibility());
    }

    @Test
    public void dailySignAddsCoinsAndTheGift() {
        JSONObject u = loginAs("1001");
        int balance = u.getIntValue("balance");
        SignDialogActivity a = open(SignDialogActivity.class, null);
        View sign = a.findViewById(R.id.btn_sign), gift = a.findViewById(R.id.btn_sign_gift);
        idleUntil(sign::isEnabled);
        sign.performClick();
        idleUntil(() -> gift.isShown() && gift.isEnabled());
        gift.performClick();
        idleUntil(() -> u.getIntValue("freeGifts") == 1);
        assertEquals(balance + 10, u.getIntValue("balance"));
    }
}
