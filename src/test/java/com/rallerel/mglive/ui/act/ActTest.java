/*
 * Exercises the contest flow across four activities. ActHomeActivity loads a stage's entrants and
 * rankings, and its rater button opens ActPkTransActivity with the PK pair. That screen hands over
 * to ActPkVideoActivity after a delay, and two swipes of the video screen's card stack lead to
 * SelectStarActivity, where a vote grows the result bars. Each step waits for answers with
 * idleUntil and reads the next started intent, which becomes the start intent of the following
 * screen; clock advances with idle drive the timed hand-offs. voteResultBars calls onSucceed
 * directly with fixed polls to pin down the bar sizes.
 */
package com.rallerel.mglive.ui.act;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.data.ActInfoDateModel;
import com.rallerel.mglive.data.ParticiPatorModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.VoteResultModel;
import com.rallerel.mglive.data.act.TipModel;
import com.rallerel.mglive.ui.discovery.SquareTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Issue 12: the contest page and its rankings, judging a PK pair, the vote result bars. */
@RunWith(RobolectricTestRunner.class)
public class ActTest {

    /**
     * Each screen here may play video, so the media player shadow is given an empty media
     * description for any data source; without a provider Robolectric's shadow player rejects a
     * source it does not know.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Opens the contest home for act 1 at the given stage and waits until the entrant label reads
     * the expected text, which shows the stage's data has arrived. It then taps the rater button;
     * callers read the screen that tap starts with next.
     */
    private static ActHomeActivity home(String stage, String entrants) {
        ActHomeActivity a = start(ActHomeActivity.class, new Intent().putExtra("KEY_ACT_ID", "1").putExtra("KEY_STAGE_ID", stage));
        idleUntil(() -> entrants.equals(((TextView) a.findViewById(R.id.tv_join_num)).getText().toString()));
        a.findViewById(R.id.iv_rater).performClick();
        return a;
    }

    /**
     * Waits with peek so the intent stays queued, then takes it with get, which removes it; a
     * later call therefore sees only screens started after this one.
     */
    private static Intent next(Activity a) {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Advances the main looper's clock by the given milliseconds and runs every posted task that
     * falls due in that time.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void contestPageRanksJudgesAndVotes() {
        TestBackend.login("1001");
        ActHomeActivity a = home("11", "3人参加");
        idleUntil(() -> a.findViewById(R.id.lv_star_rank) != null && ((ListView) a.findViewById(R.id.lv_star_rank)).getCount() == 3
                && ((ListView) a.findViewById(R.id.lv_scout_rank)).getCount() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.rl_join_view).getVisibility());
        Intent pk = next(a);
        // The PK intent carries both contestants of the pair in its serialized KEY_PK_INFO.
        assertEquals(2, ((ActInfoDateModel) pk.getSerializableExtra("KEY_PK_INFO")).getPkArray().size());

        // The first transition screen is left at once with its back button. 3000 ms is past the
        // 2100 ms the second screen needs to hand over, so a null next start shows that leaving
        // cancels the timed hand-off.
        ActPkTransActivity back = start(ActPkTransActivity.class, pk);
        back.findViewById(R.id.ll_back).performClick();
        idle(3000);
        assertNull(shadowOf(back).getNextStartedActivity());
        ActPkTransActivity trans = start(ActPkTransActivity.class, pk);
        idle(2100);
        ActPkVideoActivity video = start(ActPkVideoActivity.class, next(trans));
        // 3500 ms of clock lets the video screen's delayed work run before its cards are swiped.
        idle(3500);
        SquareTest.swipe(video.findViewById(R.id.act_pk_cart_stack));
        SquareTest.swipe(video.findViewById(R.id.act_pk_cart_stack));
        SelectStarActivity select = start(SelectStarActivity.class, next(video));
        // The vote tap is made on the pink side, so the pink pick is the one expected to lead.
        select.findViewById(R.id.view_activity_select_star_pink).findViewById(R.id.ll_activity_select_vote).performClick();
        idleUntil(() -> select.findViewById(R.id.ll_activity_select_star_next).getVisibility() == View.VISIBLE);
        // the pink pick leads (seeds 12 : 8), once the vote's answer (which may come after the
        // next pair's) has grown the bars
        idleUntil(() -> {
            idle(100);
            return height(select, R.id.view_activity_select_star_pink) > height(select, R.id.view_activity_select_star_blue);
        });

        // A second home screen at stage 12, with one entrant, has no pair to judge, so the rater
        // tap only shows the empty-PK toast.
        home("12", "1人参加");
        idleUntil(() -> a.getString(R.string.act_empty_pk).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ranksStayShownWhenThePageIsRecreated() {
        TestBackend.login("1001");
        ActivityController<ActHomeActivity> c = Robolectric.buildActivity(ActHomeActivity.class,
                new Intent().putExtra("KEY_ACT_ID", "1").putExtra("KEY_STAGE_ID", "11")).setup();
        BooleanSupplier sized = () -> { // the rank pages size the pager to their rows
            idle(100);
            return c.get().findViewById(R.id.vp_rank).getLayoutParams().height > 0;
        };
        // The supplier idles 100 ms on each poll, so the layout passes that size the pager run
        // between checks.
        idleUntil(sized);
        c.recreate(); // e.g. the phone is turned
        idleUntil(sized);
    }

    @Test
    public void voteResultBars() throws Exception {
        // Two empty contestants and an empty tip are enough for SelectStarActivity to start; bars
        // then sets the bar heights itself.
        ParticiPatorModel a = new ParticiPatorModel(), b = new ParticiPatorModel();
        ActInfoDateModel info = new ActInfoDateModel();
        info.setPkArray(Arrays.asList(a, b));
        Intent pk = new Intent().putExtra("KEY_PK_INFO", info).putExtra("ACT_KEY_TIPS", new TipModel());
        // bars of 400 and 800: the leader grows to 1.1 times, the other by the poll ratio, a tie stays
        assertArrayEquals(new int[]{440, 280}, bars(pk, 30, 10));
        assertArrayEquals(new int[]{120, 880}, bars(pk, 10, 30));
        assertArrayEquals(new int[]{400, 800}, bars(pk, 20, 20));
    }

    private static View bar(Activity a, int side) {
        return a.findViewById(side).findViewById(R.id.iv_activity_select_star_data_bg);
    }

    private static int height(Activity a, int side) {
        return bar(a, side).getLayoutParams().height;
    }

    /**
     * Starts the vote screen and fixes the pink bar at 400 and the blue bar at 800 before any
     * answer. It hands onSucceed a vote answer for the PK vote URL, with pollA counted for pink
     * and pollB for blue. It then lets 3000 ms pass so the growth is finished before the two
     * heights are read, pink first.
     */
    private static int[] bars(Intent pk, int pollA, int pollB) throws Exception {
        SelectStarActivity s = start(SelectStarActivity.class, pk);
        bar(s, R.id.view_activity_select_star_pink).getLayoutParams().height = 400;
        bar(s, R.id.view_activity_select_star_blue).getLayoutParams().height = 800;
        VoteResultModel v = new VoteResultModel();
        v.setPollA(pollA);
        v.setPollB(pollB);
        ResultModel r = new ResultModel();
        r.setDataModel(v);
        s.onSucceed(BuildConfig.URL_ACT_PK_VOTE, r);
        idle(3000);
        return new int[]{height(s, R.id.view_activity_select_star_pink), height(s, R.id.view_activity_select_star_blue)};
    }
}
