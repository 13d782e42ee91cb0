package com.rallerel.mglive.ui.home;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.data.template.TemplateModel;
import com.rallerel.mglive.ui.live.LiveDetailActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.template.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The home tab as MainActivity shows it: menus, template pages, module data, paging and taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private MainActivity main;

    /** The home tab's page of template id, once it shows its rows. */
    private HomePageFragment page(String id) {
        TestBackend.backend();
        main = Robolectric.setupActivity(MainActivity.class);
        List<HomePageFragment> found = new ArrayList<>();
        idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeNewFragment) {
                    for (Fragment p : f.getChildFragmentManager().getFragments()) {
                        TemplateModel t = (TemplateModel) p.getArguments().getSerializable(HomePageFragment.KEY_PARAM);
                        if (id.equals(t.getTempletID()) && p.getView() != null) {
                            found.add((HomePageFragment) p);
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        return found.get(0);
    }

    private static PullToRefreshListView ptr(HomePageFragment page) {
        return (PullToRefreshListView) page.getView().findViewById(R.id.lv_content);
    }

    private static List<ElementModel> rows(HomePageFragment page) {
        ListView lv = ptr(page).getRefreshableView();
        List<ElementModel> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof ElementModel) {
                rows.add((ElementModel) lv.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    private static int filled(HomePageFragment page, String type) {
        int n = 0;
        for (ElementModel e : rows(page)) {
            if (type.equals(e.getType()) && e.getData() instanceof List && ((List<?>) e.getData()).size() > e.getDataStartIndex()) {
                n++;
            }
        }
        return n;
    }

    /** Scrolls to the end until the last module (3 posts a page) has its data. */
    private static void loadAll(HomePageFragment page) {
        ListView lv = ptr(page).getRefreshableView();
        idleUntil(() -> {
            lv.setSelection(lv.getCount() - 1);
            return filled(page, "c_dynamic") == 3;
        });
    }

    /** The row view of the first row of type, as the list builds it. */
    private static View row(HomePageFragment page, String type) {
        ListView lv = ptr(page).getRefreshableView();
        for (int i = 0; i < lv.getCount(); i++) {
            Object e = lv.getAdapter().getItem(i);
            if (e instanceof ElementModel && type.equals(((ElementModel) e).getType())) {
                View v = lv.getAdapter().getView(i, null, lv);
                v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
                return v;
            }
        }
        throw new AssertionError(type);
    }

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeTabShowsMenuPagesAndRetapRefreshes() {
        HomePageFragment home = page("t_home");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home_page);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("直播", pager.getAdapter().getPageTitle(1));
        main.findViewById(R.id.rb_main).performClick();
        assertTrue(ptr(home).isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> !ptr(home).isRefreshing());
    }

    @Test
    public void feedLoadsModulesAndPagesTheLastOne() {
        HomePageFragment home = page("t_home");
        loadAll(home);
        assertEquals(2, filled(home, "c_video_2"));
        assertEquals(1, filled(home, "e_user"));
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr(home).getMode());
        home.onPullUpToRefresh(ptr(home));
        idleUntil(() -> filled(home, "c_dynamic") == 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the second page was short: paging ends
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr(home).getMode());
    }

    @Test
    public void moduleTapsGoWhereTheirDataSays() {
        HomePageFragment home = page("t_home");
        loadAll(home);
        ViewPager banner = (ViewPager) row(home, "e_banner").findViewById(R.id.viewpager_template_item_viewpager);
        banner.getChildAt(0).performClick();
        Intent i = next();
        assertEquals(TemplateActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("t_special", i.getStringExtra(TemplateActivity.KEY_TEMPLATE_ID));
        row(home, "c_video_2").findViewById(R.id.live_model2).performClick();
        i = next();
        assertEquals(LiveDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3002", i.getStringExtra("JUMP_INTENT_LID"));
        row(home, "e_topList").findViewById(R.id.v_template_rank_item_3).performClick();
        assertEquals("2003", next().getStringExtra("KEY_STAR_ID"));
        row(home, "e_user").findViewById(R.id.actor_model2).performClick();
        assertEquals("2002", next().getStringExtra("KEY_STAR_ID"));
    }

    @Test
    public void liveCardOpensTheLiveOfAStarOnAir() {
        HomePageFragment live = page("t_live");
        try { idleUntil(() -> filled(live, "c_live") == 2); } catch (AssertionError e) { for (ElementModel r : rows(live)) System.out.println("ROW " + r.getType() + " " + r.getUrl() + " " + r.getData()); throw e; }
        row(live, "c_live").performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent i = next();
        assertEquals(LiveDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3001", i.getStringExtra("JUMP_INTENT_LID"));
        // the avatar opens the star
        row(live, "c_live").findViewById(R.id.iv_dynamic_head).performClick();
        assertEquals(StarDetailActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void praiseAndUnpraiseReachTheBackend() {
        TestBackend.login("1001");
        HomePageFragment home = page("t_home");
        loadAll(home);
        Backend b = TestBackend.backend();
        long before = b.find("dynamics", "dynamicId", "d101").getLongValue("praiseCount");
        View post = row(home, "c_dynamic");
        post.findViewById(R.id.dynamic_action_zan).performClick();
        assertEquals("" + (before + 1), ((TextView) post.findViewById(R.id.tv_dynamic_zan)).getText().toString());
        idleUntil(() -> b.find("dynamics", "dynamicId", "d101").getLongValue("praiseCount") == before + 1);
        post.findViewById(R.id.dynamic_action_zan).performClick();
        idleUntil(() -> b.find("dynamics", "dynamicId", "d101").getLongValue("praiseCount") == before);
    }
}
