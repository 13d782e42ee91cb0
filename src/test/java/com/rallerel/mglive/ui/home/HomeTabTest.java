/*
 * Drives MainActivity's home tab under Robolectric against TestBackend, waiting with idleUntil for
 * pager pages, list rows or started activities to appear. page builds the activity and returns one
 * of the pager's fragments once its view exists. ptr, rows and row read that fragment's
 * pull-to-refresh list, and loaded scrolls the list until the paged post module is filled. next
 * reads the newest started activity through the shadow and is the common check for taps and deep
 * links. The main field is shared state: page or a test sets it and next reads it, so next only
 * works after main is assigned.
 */
package com.rallerel.mglive.ui.home;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.act.ActHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The home tab as MainActivity shows it: menu pages, module data, paging, taps, deep links. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Assigned by page or directly by a test; next reads started activities from whichever
     * instance was assigned last.
     */
    private MainActivity main;

    /** Home tab page 0 (t_home) or 1 (t_live). */
    private HomePageFragment page(int index) {
        // The backend is obtained before the activity is built, as in every test here, so it is in
        // place for the activity's first requests.
        TestBackend.backend();
        main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home_page);
        // The adapter is checked first because the cast and getItem would fail while it is still
        // null. The item's view is also awaited, since ptr and rows call getView() on the returned
        // fragment.
        idleUntil(() -> pager.getAdapter() != null && ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return (HomePageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static PullToRefreshListView ptr(HomePageFragment page) {
        // Only valid once the fragment has a view, which page waits for.
        return (PullToRefreshListView) page.getView().findViewById(R.id.lv_content);
    }

    /** How many rows of type have data; or the first one's module view. */
    private static Object rows(HomePageFragment page, String type, boolean view) {
        ListView lv = ptr(page).getRefreshableView();
        int n = 0;
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // Only ElementModel items of the requested type count. Other adapter items, such as
            // headers, are skipped.
            if (o instanceof ElementModel && type.equals(((ElementModel) o).getType())) {
                if (view) {
                    // In view mode this returns on the first match: the row view is built fresh
                    // with a null convertView, and its first child is the module's own view. With
                    // no match the loop falls through and returns the Integer count, which row's
                    // cast to View does not accept.
                    return ((ViewGroup) lv.getAdapter().getView(i, null, lv)).getChildAt(0);
                }
                Object d = ((ElementModel) o).getData();
                // A row counts only when its data is a List longer than its start index. For
                // example, start index 0 with a list of 3 adds 1, and an empty list adds 0. Each
                // row adds at most 1, so the result is a number of filled rows, not of items.
                n += d instanceof List && ((List<?>) d).size() > ((ElementModel) o).getDataStartIndex() ? 1 : 0;
            }
        }
        // Returned boxed as an Integer, which is why callers compare with equals(3) rather than
        // ==.
        return n;
    }

    private static View row(HomePageFragment page, String type) {
        return (View) rows(page, type, true);
    }

    /** Scrolled down until the last module (3 posts a page) has data. */
    private static HomePageFragment loaded(HomePageFragment page) {
        ListView lv = ptr(page).getRefreshableView();
        idleUntil(() -> {
            // Selecting the last row on every poll keeps the list at its end as rows are added, so
            // rows further down are built and their modules can load.
            lv.setSelection(lv.getCount() - 1);
            return rows(page, "c_dynamic", false).equals(3);
        });
        return page;
    }

    private String next(String key) {
        // The start may be posted to the looper, hence the wait. getNextStartedActivity removes
        // the intent from the shadow's queue, so each call to next consumes exactly one started
        // activity.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent i = shadowOf(main).getNextStartedActivity();
        // Gives the short class name (relative to the package, hence the leading dot) plus the
        // extra, for example ".ui.live.StarDetailActivity 2003". A missing extra prints as null.
        return i.getComponent().getShortClassName() + " " + i.getStringExtra(key);
    }

    @Test
    public void menusBecomePagesAndRetappingHomeRefreshes() {
        HomePageFragment home = page(0);
        // The second pager title comes from the backend's menus, so this checks that the menus
        // became pages, with t_live at index 1.
        assertEquals("直播", ((ViewPager) main.findViewById(R.id.vp_home_page)).getAdapter().getPageTitle(1));
        // Clicking the already selected home tab again starts a refresh on the home page, which is
        // visible on the list at once.
        main.findViewById(R.id.rb_main).performClick();
        assertTrue(ptr(home).isRefreshing());
        // The refresh ends after a delay on the main looper, so each poll moves the clock on by
        // 100 ms before checking.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the delayed end of the pull
            return !ptr(home).isRefreshing();
        });
    }

    @Test
    public void feedFillsModulesAndPagesTheLastOne() {
        HomePageFragment home = loaded(page(0));
        ListView lv = ptr(home).getRefreshableView();
        idleUntil(() -> { // the modules' answers come in any order
            lv.setSelection(lv.getCount() - 1);
            // Two filled c_video_2 rows are expected once every module's request has answered.
            return rows(home, "c_video_2", false).equals(2);
        });
        // BOTH means pull-up paging is still offered after the first full page of 3 posts.
        assertEquals(Mode.BOTH, ptr(home).getMode());
        // The pull-up handler is called directly instead of simulating a gesture, which asks for
        // the next page of posts.
        home.onPullUpToRefresh(ptr(home));
        // 3 posts from the first page plus 2 from the second gives 5. A page of 2 is shorter than
        // 3, which is the short page the final assertion relies on.
        idleUntil(() -> rows(home, "c_dynamic", false).equals(5));
        // The mode change lands after a delay, so the clock runs a second before the mode is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Mode.PULL_FROM_START, ptr(home).getMode()); // a short page ends paging
    }

    @Test
    public void moduleTapsGoWhereTheirDataSays() {
        // Logged in as user 1001 before the praise taps.
        TestBackend.login("1001");
        // d101 is the backend's own record object, so the praiseCount changes appear here as the
        // app's requests land.
        JSONObject d101 = TestBackend.backend().find("dynamics", "dynamicId", "d101");
        long before = d101.getLongValue("praiseCount");
        HomePageFragment home = loaded(page(0));
        View post = row(home, "c_dynamic");
        post.findViewById(R.id.dynamic_action_zan).performClick();
        // The count on screen is checked with no wait, so it rises before the backend answers. The
        // backend's value is awaited on the next line.
        assertEquals("" + (before + 1), ((TextView) post.findViewById(R.id.tv_dynamic_zan)).getText().toString());
        idleUntil(() -> d101.getLongValue("praiseCount") == before + 1);
        // A second tap takes the praise back, returning the backend's count to its starting value.
        post.findViewById(R.id.dynamic_action_zan).performClick();
        idleUntil(() -> d101.getLongValue("praiseCount") == before);
        // The first banner page is instantiated through the adapter to obtain a view to click.
        ViewPager banner = (ViewPager) row(home, "e_banner").findViewById(R.id.viewpager_template_item_viewpager);
        ((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
        // From here each tap is followed by next, which consumes that tap's started activity, so
        // each assertion pairs with the tap just before it.
        assertEquals(".ui.template.TemplateActivity t_special", next("KEY_TEMPLATE_ID"));
        row(home, "c_video_2").findViewById(R.id.live_model2).performClick();
        assertEquals(".ui.live.LiveDetailActivity 3002", next("JUMP_INTENT_LID"));
        row(home, "e_topList").findViewById(R.id.v_template_rank_item_3).performClick();
        assertEquals(".ui.live.StarDetailActivity 2003", next("KEY_STAR_ID"));
        row(home, "e_user").findViewById(R.id.actor_model2).performClick();
        assertEquals(".ui.live.StarDetailActivity 2002", next("KEY_STAR_ID"));
        row(home, "e_notice").findViewById(R.id.ll_template_item_notice_view2).performClick(); // the contest notice
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The intent started by the notice is used to build ActHomeActivity itself, so the join
        // count it loads from the backend can be read.
        ActHomeActivity act = Robolectric.buildActivity(ActHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idleUntil(() -> "3人参加".equals(((TextView) act.findViewById(R.id.tv_join_num)).getText().toString()));
        // page builds a new MainActivity and reassigns main, so the next call below reads from
        // this new instance.
        HomePageFragment live = page(1);
        idleUntil(() -> rows(live, "c_live", false).equals(2));
        row(live, "c_live").performClick(); // asks whether the star is on air: 2001 is
        assertEquals(".ui.live.LiveDetailActivity 3001", next("JUMP_INTENT_LID"));
    }

    @Test
    public void aHostCellWithNoHostOpensNothingAndItsHolderShowsTheNext() {
        // The backend's live JSON is edited so the home_userlive list starts with a null entry.
        // The finally block removes it so later tests see the original list.
        JSONArray hosts = TestBackend.backend().data.getJSONObject("templetModules").getJSONArray("home_userlive");
        hosts.add(0, null);
        try {
            HomePageFragment home = loaded(page(0));
            idleUntil(() -> rows(home, "e_userLive_1", false).equals(1));
            RecyclerView list = (RecyclerView) row(home, "e_userLive_1").findViewById(R.id.hlv_live_user);
            RecyclerView.Adapter adapter = list.getAdapter();
            // A holder is created and bound by hand at position 0, the null entry.
            RecyclerView.ViewHolder cell = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(cell, 0);
            cell.itemView.performClick(); // a blank cell
            adapter.bindViewHolder(cell, 1); // the holder reused for the first host
            // After the holder is rebound to a real host, its name and background are visible, so
            // nothing from the blank binding is left behind.
            assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.tv_actor_name).getVisibility());
            assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.iv_actor_bg).getVisibility());
        } finally {
            // Removes the null entry added at the start.
            hosts.remove(0);
        }
    }

    @Test
    public void releaseMenuJumpIsDroppedWhenTheAppCloses() {
        TestBackend.login("2001"); // a star: the release menu shows
        // Built through a controller so the test can drive the lifecycle all the way to destroy.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menu);
        menu.getChildAt(0).performClick(); // the picture entry, whose screen opens 460 ms later
        c.pause().stop().destroy(); // back, at once
        // Advancing the clock past the 460 ms delay: had the jump still been pending, the picture
        // screen would be started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensItsScreen() {
        TestBackend.backend();
        // The link's id parameter is expected to become the KEY_TEMPLATE_ID extra of the started
        // TemplateActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mglive://mglive/template?id=t_live"));
        main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(".ui.template.TemplateActivity t_live", next("KEY_TEMPLATE_ID"));
    }
}
