package com.rallerel.mglive.ui.discovery;

import static com.rallerel.mglive.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.BaseBar;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.widget.cardstack.CardStack;
import com.rallerel.mglive.widget.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Issue 9, jobs 4-5: the star cards (prefetch, free flowers, history) and the post video player. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Test
    public void cardsPrefetchCountFlowersAndFillTheHistory() {
        TestBackend.login("1001");
        MaxDataManager.putString(RuntimeEnvironment.getApplication(), NormalHisActivity.NOAML_HIS_LOCAL_KEY, "");
        NormalActivity a = Robolectric.buildActivity(NormalActivity.class, new Intent().putExtra("KEY_aid", "1").putExtra("KEY_cid", "15")).setup().get();
        ViewGroup parent = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        CardStack stack = (CardStack) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
        idleUntil(() -> stack.getChildCount() == 3 && ReflectionHelpers.getField(a, "mFreeGift") != null);
        for (int i = 0; i < 3; i++) {
            View top = stack.getChildAt(stack.getChildCount() - 1);
            top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 10, 0));
            top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(3, stack.getCurrIndex());
        // index 3 of 8 cards is among the last five: the next page is asked (and comes back empty)
        idleUntil(() -> (int) ReflectionHelpers.getField(a, "mPageIndex") == 3);
        assertEquals("2004", JSON.parseArray(MaxDataManager.getString(a, NormalHisActivity.NOAML_HIS_LOCAL_KEY)).getJSONObject(0).getString("uid"));

        NormalView card = (NormalView) ((ViewGroup) stack.getChildAt(stack.getChildCount() - 1)).getChildAt(0);
        Constant.FREE_NORMAL_GIFT_LEFT = 2;
        Constant.FREE_GITL_ANIMA_START_TIME = System.currentTimeMillis() - 400_000;
        card.updateGiftAnima();
        assertEquals(4, Constant.FREE_NORMAL_GIFT_LEFT);
        long intoTurn = System.currentTimeMillis() - Constant.FREE_GITL_ANIMA_START_TIME;
        assertTrue(intoTurn >= 40_000 && intoTurn < 42_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertEquals(5, Constant.FREE_NORMAL_GIFT_LEFT);
        assertEquals(-1, Constant.FREE_GITL_ANIMA_START_TIME);

        NormalHisActivity h = Robolectric.setupActivity(NormalHisActivity.class);
        BaseBar bar = h.findViewById(R.id.squ_bar);
        assertEquals("历史记录(4)", bar.mTitle.getText().toString());
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertEquals("历史记录", bar.mTitle.getText().toString());
    }

    @Test
    public void postVideoPlaysByMediaIdFromTheGivenProgress() {
        TestBackend.login("1001");
        DynamicVideoPlayActivity a = Robolectric.buildActivity(DynamicVideoPlayActivity.class, new Intent()
                .putExtra("JUMP_INTENT_VIDEO_PATH", "m6001").putExtra("JUMP_INTENT_VIDEO_PROGRESS", 5000)).setup().get();
        IjkVideoView video = a.findViewById(R.id.dynamic_video);
        idleUntil(video::isPlaying);
        assertTrue(video.getCurrentPosition() >= 5000);
    }
}
