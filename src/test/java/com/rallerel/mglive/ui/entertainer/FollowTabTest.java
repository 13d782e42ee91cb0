/*
 * Tests the follow tab of MainActivity and the star screens reached from it against TestBackend's
 * data. followTab opens the main screen on the follow tab. The local idleUntil wraps TestBackend's
 * wait so that each poll also advances the clock 50 ms. count reads a list's adapter size through
 * the pull-to-refresh wrappers. Several tests call fragment callbacks such as onError, onFailure
 * and onSucceed directly with built answers, to check that refresh indicators and paging recover.
 * search and pick drive AllStarActivity's filter headers and its option list.
 */
package com.rallerel.mglive.ui.entertainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.ui.discovery.SuperWomanRankActivity;
import com.rallerel.mglive.ui.home.MainActivity;
import com.rallerel.mglive.ui.user.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The follow tab against the backend stand-in: star home, all stars, star search, ranks, tags. */
@RunWith(RobolectricTestRunner.class)
public class FollowTabTest {

    /** Waits for the answers, letting the clock run so that layout and delayed posts happen too. */
    private static void idleUntil(java.util.function.BooleanSupplier done) {
        // Each poll advances the clock 50 ms before checking; polling without this would never let
        // time-driven work run.
        TestBackend.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /**
     * Unwraps a pull-to-refresh view to the list it holds, and returns -1 while there is no
     * adapter yet, so a count check fails instead of throwing.
     */
    private static int count(View root, int id) {
        View v = root.findViewById(id);
        Adapter a = ((AdapterView<?>) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v)).getAdapter();
        // A PullToRefreshListView's list wraps its adapter in a HeaderViewListAdapter for the
        // loading header, so only the wrapped adapter gives the row count without that header.
        if (v instanceof PullToRefreshListView && a != null) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter(); // the rows below the loading header
        }
        return a == null ? -1 : a.getCount();
    }

    private MainActivity followTab() {
        // The backend is touched first so it exists before the screen's first requests go out.
        TestBackend.backend();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Both the click and setChecked are made and the looper is idled, so the tab's fragment is
        // in place whichever of the two the tab switch reacts to.
        main.findViewById(R.id.rb_follow).performClick();
        ((android.widget.RadioButton) main.findViewById(R.id.rb_follow)).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void followTabShowsStarHome() {
        MainActivity main = followTab();
        // 8 hot tags; 10 ranked stars and the "more" cell; groups of tags nobody has are dropped
        idleUntil(() -> main.findViewById(R.id.lv_tag_star) != null && count(main.getWindow().getDecorView(), R.id.lv_tag_star) == 6
                && count(main.getWindow().getDecorView(), R.id.hls_tag_view) > 0); // the hot tags come in their own answer
        View root = main.getWindow().getDecorView();
        assertEquals(8, count(root, R.id.hls_tag_view));
        assertEquals(11, count(root, R.id.hls_rank_view));
        main.findViewById(R.id.rb_follow).performClick(); // second tap scrolls to the top
        // The title bar opens the rank screen for category 15.
        main.findViewById(R.id.rl_title_bar).performClick();
        Intent rank = shadowOf(main).getNextStartedActivity();
        assertEquals(SuperWomanRankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("15", rank.getStringExtra("key_cid"));
    }

    @Test
    public void allStarsFollowRewritesRow() {
        TestBackend.login("1001");
        MainActivity main = followTab();
        main.findViewById(R.id.rb_follow_all).performClick();
        idleUntil(() -> main.findViewById(R.id.mlv_star_fragment_recommend_attention) != null
                && count(main.getWindow().getDecorView(), R.id.mlv_star_fragment_recommend_attention) == 3);
        assertTrue(((ViewPager) main.findViewById(R.id.pager_star_style)).getAdapter().getCount() > 0);
        ListView recoms = (ListView) main.findViewById(R.id.mlv_star_fragment_recommend_attention);
        // Measuring and laying out by hand gives the list child rows to click, since getChildAt
        // returns only rows that have been laid out.
        recoms.measure(0, 0);
        recoms.layout(0, 0, 1000, 3000);
        View row = recoms.getChildAt(0);
        // Each row keeps its StarModel under star_tag; its fans count is the base for the expected
        // +1 after following.
        StarModel star = (StarModel) row.getTag(R.id.star_tag);
        long fans = Long.parseLong(star.getFans());
        row.findViewById(R.id.tv_atten_btn).performClick();
        TextView fansText = (TextView) row.findViewById(R.id.tv_atten_fans_num);
        idleUntil(() -> fansText.getText().toString().equals("" + (fans + 1)));
        // The backend must hold a follow row that mentions both the star's uid and 1001.
        assertNotNull(TestBackend.backend().list("follows").stream().filter(o -> o.toString().contains(star.getUid())
                && o.toString().contains("1001")).findFirst().orElse(null));
    }

    /**
     * Builds a server answer with the given code and data and a fixed message, for feeding
     * callbacks directly.
     */
    private static ResultModel answer(String code, String data) {
        ResultModel r = new ResultModel();
        r.setCode(code);
        r.setMsg("服务器开小差");
        r.setData(data);
        return r;
    }

    @Test
    public void pullsFollowsAndBatchesRecoverFromFailedAnswers() {
        TestBackend.login("1001");
        MainActivity main = followTab();
        Fragment follow = main.fragments.get(1);
        // The star home fragment is found by the tag star_new under the follow fragment, which is
        // entry 1 of main.fragments.
        StarNewFragment star = (StarNewFragment) follow.getChildFragmentManager().findFragmentByTag("star_new");
        idleUntil(() -> count(star.getView(), R.id.lv_tag_star) == 6);
        PullToRefreshScrollView starScroll = (PullToRefreshScrollView) star.getView().findViewById(R.id.ptr_scroll_view);
        // setRefreshing and then the pull callback start a refresh; the hot-tags error must end
        // it.
        starScroll.setRefreshing();
        star.onPullDownToRefresh(starScroll);
        star.onError(BuildConfig.URL_HOT_TAGS, new Exception("网络异常")); // the hot tags fail
        assertFalse(starScroll.isRefreshing());

        main.findViewById(R.id.rb_follow_all).performClick();
        follow.getChildFragmentManager().executePendingTransactions();
        AllStarFragment all = (AllStarFragment) follow.getChildFragmentManager().findFragmentByTag("all_star");
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) all.getView().findViewById(R.id.scrollView);
        scroll.setOnRefreshListener(v -> { }); // the test makes the pull's call itself, at once
        scroll.setRefreshing();
        all.onRefresh(scroll); // pulled while the first load is on its way: that load ends the pull
        idleUntil(() -> count(all.getView(), R.id.mlv_star_fragment_recommend_attention) == 3 && !scroll.isRefreshing());

        ListView recoms = (ListView) all.getView().findViewById(R.id.mlv_star_fragment_recommend_attention);
        recoms.measure(0, 0);
        recoms.layout(0, 0, 1000, 3000);
        MaxApplication.getInstance().getUserInfo().setToken("expired"); // the server refuses this follow
        recoms.getChildAt(0).findViewById(R.id.tv_atten_btn).performClick();
        // The refused follow shows the generic server toast, and the row's count is left alone.
        idleUntil(() -> "啊哦，服务器开小差了，刷新试试吧～".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.login("1001");
        View row = recoms.getChildAt(1);
        long fans = Long.parseLong(((StarModel) row.getTag(R.id.star_tag)).getFans());
        row.findViewById(R.id.tv_atten_btn).performClick(); // the next follow goes through
        idleUntil(() -> ((TextView) row.findViewById(R.id.tv_atten_fans_num)).getText().toString().equals("" + (fans + 1)));

        ViewPager tags = (ViewPager) all.getView().findViewById(R.id.pager_star_style);
        // instantiateItem returns the fragment for the first tag page of the pager.
        StarStyleFragment batch = (StarStyleFragment) tags.getAdapter().instantiateItem(tags, 0);
        // page is set above 1 so that the reset to 1 after an empty batch can be seen.
        batch.page = 2;
        batch.onSucceed(BuildConfig.URL_TAGS_STARS_CHANGE, answer("0", null)); // a batch with no data
        assertEquals(0, ((AdapterView<?>) batch.getView().findViewById(R.id.mgv_star_style)).getCount());
        assertEquals(1, (int) batch.page); // the next batch starts over

        scroll.setRefreshing();
        all.onRefresh(scroll);
        all.onFailure(BuildConfig.URL_ALL_STARS, answer("500", null)); // the pull's load fails
        assertFalse(scroll.isRefreshing());
    }

    /**
     * Opens the star search for a tag and waits until the first rows arrive.
     */
    private AllStarActivity search(String tag) {
        TestBackend.backend();
        AllStarActivity a = Robolectric.buildActivity(AllStarActivity.class,
                new Intent().putExtra(AllStarActivity.KEY_TAG, tag)).setup().get();
        idleUntil(() -> count(a.getWindow().getDecorView(), R.id.ptr_list_view_star) > 0);
        return a;
    }

    /**
     * Opens a filter header, finds the option by its text in the option list and clicks it; an
     * option not listed fails the test with that text.
     */
    private void pick(AllStarActivity a, int header, String option) {
        a.findViewById(header).performClick();
        ListView options = (ListView) a.findViewById(R.id.lv_select_options);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(option);
    }

    @Test
    public void starSearchFiltersAndPages() {
        // Logged out, so the later follow attempt must go to login first.
        MaxApplication.getInstance().logout();
        AllStarActivity a = search("唱歌");
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.ptr_list_view_star);
        Adapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        assertEquals(7, rows.getCount()); // a short page: the last one
        pick(a, R.id.tv_select_tag, "全部"); // "全部" sends no tag
        // Ten rows fill a page, so pull-up paging stays on; pulling up then loads 2 more, and that
        // short page switches the list to DISABLED.
        idleUntil(() -> rows.getCount() == 10);
        a.onPullUpToRefresh(list);
        idleUntil(() -> rows.getCount() == 12 && list.getMode() == PullToRefreshBase.Mode.DISABLED);
        pick(a, R.id.tv_select_area, "湖南"); // the city left at "地区" is not sent
        idleUntil(() -> rows.getCount() == 2);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());

        StarModel star = (StarModel) rows.getItem(0);
        assertFalse(a.onClickAtten(star, list)); // logged out: to the login first
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        TestBackend.login(star.getUid());
        assertFalse(a.onClickAtten(star, list)); // not yourself
        assertEquals("您不能粉自己哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ranksRecommendationsAndTags() {
        TestBackend.login("1001");
        SuperWomanRankActivity rank = Robolectric.buildActivity(SuperWomanRankActivity.class, new Intent()
                .putExtra("key_aid", "1").putExtra("key_cid", "15").putExtra("key_title", "榜")).setup().get();
        ViewPager pager = (ViewPager) rank.findViewById(R.id.vp_super_woman_rank);
        // The pager's child order need not match the page order, so every child is checked for the
        // 4-row list.
        idleUntil(() -> pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(2);
        idleUntil(() -> { // B's 4 stars (A's and C's are loaded only when shown)
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ListView) pager.getChildAt(i)).getCount() == 4) {
                    return true;
                }
            }
            return false;
        });

        // The recommended-follows screen is expected to list ten stars.
        RecommendAttentionActivity recom = Robolectric.setupActivity(RecommendAttentionActivity.class);
        idleUntil(() -> count(recom.getWindow().getDecorView(), R.id.lv_recommend_atten) == 10);

        StarModel star = new StarModel();
        star.setUid("2005");
        // Adding the tag for star 2005 should show three tags on screen and store the tag on the
        // backend's row for that star.
        StarTagActivity tags = Robolectric.buildActivity(StarTagActivity.class,
                new Intent().putExtra(StarTagActivity.KEY_STAR, star)).setup().get();
        ((TextView) tags.findViewById(R.id.et_star_tag)).setText("古风");
        tags.findViewById(R.id.tv_star_tag_add).performClick();
        idleUntil(() -> count(tags.getWindow().getDecorView(), R.id.gv_star_tags) == 3);
        assertTrue(TestBackend.backend().find("stars", "uid", "2005").getJSONArray("tags").contains("古风"));
    }
}
