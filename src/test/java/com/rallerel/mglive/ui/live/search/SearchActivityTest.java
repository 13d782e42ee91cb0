/*
 * Drives the search screen in Robolectric against the test backend and checks what each tab shows.
 * Each test calls TestBackend.backend() before SearchActivity is built, types a keyword, fires the
 * keyboard's search action, and then polls with idleUntil until the tab lists reach the expected
 * row counts. Tabs are reached by their index in the support fragment manager: 0 is the all tab, 1
 * the artist tab and 2 the video tab. Reordering the activity's tabs would break these casts.
 */
package com.rallerel.mglive.ui.live.search;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.widget.PullToRefreshListViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.SearchApi;

/** The search screen against the backend stand-in: results in the tabs, history, paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Set by open() or directly by a test. The helpers read their views from it, so it must be
     * assigned before search() or list() is called.
     */
    private SearchActivity activity;

    /**
     * The casts assume the view with this id is a PullToRefreshListViewEx whose inner ListView has
     * a header-wrapped adapter. Counts taken from the wrapped adapter leave out that header.
     */
    private ListAdapter list(int id) {
        // the rows below the list's loading header
        return ((HeaderViewListAdapter) ((PullToRefreshListViewEx) activity.findViewById(id)).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private void search(String keyword) {
        EditText text = (EditText) activity.findViewById(R.id.searchText);
        text.setText(keyword);
        // The field is made the activity's current focus before the search action fires, as it
        // would be after typing on a device.
        shadowOf(activity).setCurrentFocus(text);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the all tab's mRequesting flag is awaited, so the artist and video tabs may still
        // be loading afterwards. That is why tests poll their counts separately.
        idleUntil(() -> !((SearchAllFragment) activity.getSupportFragmentManager().getFragments().get(0)).mRequesting);
    }

    private SearchActivity open() {
        // The backend is set up before the activity is created, so the requests the screen makes
        // during creation reach it.
        TestBackend.backend();
        return activity = Robolectric.setupActivity(SearchActivity.class);
    }

    @Test
    public void searchFillsTheTabs() {
        open();
        // The merged list on the start screen fills in asynchronously. At least 4 rows must be in
        // it before the first search.
        idleUntil(() -> ((ListView) activity.findViewById(R.id.mergeList)).getAdapter().getCount() >= 4);
        search("舞蹈"); // 5 artists with that tag, a live show and a replay
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchResult).getVisibility());
        // One title row before the 5 artists and one before the 2 videos: 1 + 5 + 1 + 2 = 9 rows.
        assertEquals(1 + 5 + 1 + 2, list(R.id.allList).getCount());
        idleUntil(() -> list(R.id.videoList).getCount() == 2 && list(R.id.artistList).getCount() == 5);
        // Clicking the second video row must start an activity whose JUMP_INTENT_LID extra is
        // "4001".
        list(R.id.videoList).getView(1, null, null).performClick();
        assertEquals("4001", shadowOf(activity).getNextStartedActivity().getStringExtra("JUMP_INTENT_LID"));
        search("无此人");
        // A keyword with no match empties the all tab to 0 rows instead of keeping the previous 9.
        assertEquals(0, list(R.id.allList).getCount());
    }

    @Test
    public void artistTabPagesToTheEnd() {
        open();
        search("座"); // all 12 stars, 10 a page
        // The first page holds 10 of the 12 matches.
        idleUntil(() -> list(R.id.artistList).getCount() == 10);
        SearchArtistFragment artists = (SearchArtistFragment) activity.getSupportFragmentManager().getFragments().get(1);
        PullToRefreshListViewEx view = (PullToRefreshListViewEx) activity.findViewById(R.id.artistList);
        // The pull-up is called directly on the fragment, without a touch gesture, to ask for page
        // 2.
        artists.onPullUpToRefresh(view);
        idleUntil(() -> list(R.id.artistList).getCount() == 12);
        // After 2 idle seconds the short last page (2 rows, fewer than 10) has turned paging off.
        // Only pull-from-start remains.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getMode());
    }

    @Test
    public void tabsPageOnAfterAShortKeywordAndAFailedPullUp() {
        // The Backend is kept so the test can add rows and later override the search route.
        Backend b = TestBackend.backend();
        // Adds 12 videos with lIds "491" to "4912", each titled with the keyword, so the second
        // search finds 12 videos as well as 12 stars.
        for (int i = 1; i <= 12; i++) {
            b.list("videos").add(new JSONObject().fluentPut("lId", "49" + i).fluentPut("title", "星座课" + i));
        }
        open();
        search("舞蹈"); // 5 artists and 2 videos: short pages end paging
        idleUntil(() -> list(R.id.artistList).getCount() == 5 && list(R.id.videoList).getCount() == 2);
        search("座"); // 12 stars and 12 videos, 10 a page
        idleUntil(() -> list(R.id.artistList).getCount() == 10 && list(R.id.videoList).getCount() == 10);
        // Waits one second so the tabs can switch their pull mode back after the full pages
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        PullToRefreshBase.OnRefreshListener2[] pulls = {(SearchArtistFragment) tabs.get(1), (SearchVideoFragment) tabs.get(2)};
        PullToRefreshListViewEx[] views = {(PullToRefreshListViewEx) activity.findViewById(R.id.artistList),
                (PullToRefreshListViewEx) activity.findViewById(R.id.videoList)};
        // From here every global search request fails with code 1100. Each failed pull-up must
        // show that message as a toast.
        b.on("/search/globalSearch", r -> Backend.fail("1100", "服务器忙"));
        try {
            for (int i = 0; i < 2; i++) {
                // Each tab must have paging on before its own failed pull-up.
                assertEquals(PullToRefreshBase.Mode.BOTH, views[i].getMode());
                // Reset so the wait below matches a toast from this pull-up, not one left from the
                // previous iteration.
                ShadowToast.reset();
                pulls[i].onPullUpToRefresh(views[i]);
                idleUntil(() -> ShadowToast.showedToast("服务器忙"));
            }
        } finally {
            // Re-registering b restores normal answers even when an assertion in the loop fails.
            SearchApi.register(b); // answering again
        }
        // Retrying after the failures loads page 2 on both tabs: 10 + 2 = 12 rows each. This shows
        // a failed request does not advance the page.
        pulls[0].onPullUpToRefresh(views[0]);
        pulls[1].onPullUpToRefresh(views[1]);
        idleUntil(() -> list(R.id.artistList).getCount() == 12 && list(R.id.videoList).getCount() == 12);
    }

    @Test
    public void searchAfterTheScreenIsRecreated() {
        TestBackend.backend();
        // recreate() destroys and rebuilds the activity. The field holds the new instance, so the
        // search runs on the rebuilt fragments.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().recreate().get();
        search("舞蹈");
        idleUntil(() -> list(R.id.artistList).getCount() == 5 && list(R.id.videoList).getCount() == 2);
    }

    @Test
    public void historyKeepsFiveNewestFirst() {
        open();
        // Six searches, while the history keeps only five.
        for (String k : new String[] {"a1", "b2", "a3", "b4", "a5", "b6"}) {
            search(k);
        }
        activity.finish();
        // A new activity after finish(), so the history shown comes from storage rather than from
        // memory.
        open(); // read back from the cache folder
        ListAdapter merged = ((ListView) activity.findViewById(R.id.mergeList)).getAdapter();
        // Newest first, and the oldest entry "a1" has been dropped.
        String[] expected = {"b6", "a5", "b4", "a3", "b2"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], merged.getItem(i));
        }
        ((EditText) activity.findViewById(R.id.searchText)).setText("a");
        // Typing "a" narrows the history to the entries containing it. Only "a5" and "a3" remain,
        // since "a1" was dropped: 2 rows.
        assertEquals(2, ((ListView) activity.findViewById(R.id.recommendList)).getAdapter().getCount());
    }
}
