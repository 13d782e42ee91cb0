package com.rallerel.mglive.ui.act;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Issue 12: the contest page and its rankings, judging a PK pair, and the vote result bars. */
@RunWith(RobolectricTestRunner.class)
public class ActTest {

    private static ActHomeActivity home(String stage) {
        return Robolectric.buildActivity(ActHomeActivity.class, new Intent()
                .putExtra(ActHomeActivity.KEY_ACT_ID, "1").putExtra(ActHomeActivity.KEY_STAGE_ID, stage)).setup().get();
    }

    private static Intent next(Activity a) {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void contestPageRanksAndJudgesAPairThenVotes() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        TestBackend.login("1001");
        ActHomeActivity a = home("11");
        idleUntil(() -> "3人参加".equals(((TextView) a.findViewById(R.id.tv_join_num)).getText().toString())
                && a.findViewById(R.id.lv_star_rank) != null && ((ListView) a.findViewById(R.id.lv_star_rank)).getCount() == 3
                && ((ListView) a.findViewById(R.id.lv_scout_rank)).getCount() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.rl_join_view).getVisibility());
        a.findViewById(R.id.iv_rater).performClick();
        Intent pk = next(a);
        assertEquals(ActPkVideoActivity.class.getName(), pk.getComponent().getClassName());

        ActPkTransActivity left = Robolectric.buildActivity(ActPkTransActivity.class, pk).setup().get();
        left.findViewById(R.id.ll_back).performClick();
        idle(3000);
        assertNull(shadowOf(left).getNextStartedActivity());
        ActPkTransActivity trans = Robolectric.buildActivity(ActPkTransActivity.class, pk).setup().get();
        idle(2100);
        ActPkVideoActivity video = Robolectric.buildActivity(ActPkVideoActivity.class, next(trans)).setup().get();
        idle(3500);
        ViewGroup stack = video.findViewById(R.id.act_pk_cart_stack);
        for (int i = 0; i < 2; i++) {
            View top = stack.getChildAt(stack.getChildCount() - 1);
            top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
            top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
            idle(500);
        }
        SelectStarActivity select = Robolectric.buildActivity(SelectStarActivity.class, next(video)).setup().get();
        select.findViewById(R.id.view_activity_select_star_pink).findViewById(R.id.ll_activity_select_vote).performClick();
        idleUntil(() -> bar(select, R.id.view_activity_select_star_pink) > 0 && select.findViewById(R.id.ll_activity_select_star_next).getVisibility() == View.VISIBLE);
        idle(3000);
        // the pink pick leads (seeds 12 : 8): its bar ends taller
        assertTrue(bar(select, R.id.view_activity_select_star_pink) > bar(select, R.id.view_activity_select_star_blue));

        ActHomeActivity one = home("12");
        idleUntil(() -> "1人参加".equals(((TextView) one.findViewById(R.id.tv_join_num)).getText().toString()));
        one.findViewById(R.id.iv_rater).performClick();
        idleUntil(() -> a.getString(R.string.act_empty_pk).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voteBarsGrowTheLeaderShrinkTheOtherAndKeepATie() throws Exception {
        ParticiPatorModel a = new ParticiPatorModel(), b = new ParticiPatorModel();
        a.setUid("2001");
        b.setUid("2002");
        ActInfoDateModel info = new ActInfoDateModel();
        info.setPkArray(Arrays.asList(a, b));
        Intent pk = new Intent().putExtra("KEY_PK_INFO", info).putExtra("ACT_KEY_TIPS", new TipModel());
        // bars of 400 (pink) and 800 (blue) px, grown in 40 steps: the leader to 1.1 times, the
        // other to the poll ratio, a tie each to its own height
        assertArrayEquals(new int[]{440, 280}, bars(pk, 30, 10));
        assertArrayEquals(new int[]{120, 880}, bars(pk, 10, 30));
        assertArrayEquals(new int[]{400, 800}, bars(pk, 20, 20));
    }

    private static int bar(Activity a, int side) {
        return a.findViewById(side).findViewById(R.id.iv_activity_select_star_data_bg).getLayoutParams().height;
    }

    /** The bars' heights after a vote answer of pollA : pollB. */
    private static int[] bars(Intent pk, int pollA, int pollB) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        SelectStarActivity s = Robolectric.buildActivity(SelectStarActivity.class, pk).setup().get();
        s.findViewById(R.id.view_activity_select_star_pink).findViewById(R.id.iv_activity_select_star_data_bg).getLayoutParams().height = 400;
        s.findViewById(R.id.view_activity_select_star_blue).findViewById(R.id.iv_activity_select_star_data_bg).getLayoutParams().height = 800;
        VoteResultModel v = new VoteResultModel();
        v.setPollA(pollA);
        v.setPollB(pollB);
        ResultModel r = new ResultModel();
        r.setDataModel(v);
        s.onSucceed(BuildConfig.URL_ACT_PK_VOTE, r);
        idle(3000);
        return new int[]{bar(s, R.id.view_activity_select_star_pink), bar(s, R.id.view_activity_select_star_blue)};
    }
}
