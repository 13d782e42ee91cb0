/*
 * Plays FullScreenVideoActivity against TestBackend's media, chat and gift endpoints: a live
 * stream with danmaku and gifts, a video kept across stop and restart, and a star's playlist that
 * pages and wraps. bindServices must run before each activity is built, because it registers the
 * in-process service binders and clears the chat singleton. play builds the activity and waits
 * until IjkVideoView reports playing. Tests edit the backend's JSON records directly to set
 * balances, counts and limits, then assert on those same records once the UI has sent its
 * requests. idle advances the main looper clock, which drives both player progress and delayed UI
 * work.
 */
package com.rallerel.mglive.ui.live;

import static com.rallerel.mglive.ui.live.FullScreenVideoActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.LiveDetailModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.mqtt.MqttService;
import com.rallerel.mglive.mqtt.data.MqttResponseData;
import com.rallerel.mglive.service.MaxBGService;
import com.rallerel.mglive.utils.HttpShowMessageMannagerTest;
import com.rallerel.mglive.utils.MqttChatUtils;
import com.rallerel.mglive.widget.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

/** The full-screen player: live with danmaku and gifts, and a star's playlist. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {

    /** The gift panel binds the free-gift service and a detail page the chat service. */
    static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers bindService for each component with the binder registered here,
        // taken from a service set up in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MaxBGService.class), Robolectric.setupService(MaxBGService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), Robolectric.setupService(MqttService.class).onBind(null));
        // the chat singleton lives as long as the app: a new one binds this test's service (an
        // earlier test's unanswered token request would otherwise hold its URL)
        ReflectionHelpers.setStaticField(MqttChatUtils.class, "INSTANCE", null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private FullScreenVideoActivity play(Intent i) {
        bindServices();
        FullScreenVideoActivity a = Robolectric.buildActivity(FullScreenVideoActivity.class, i).setup().get();
        // Waits on the player view's isPlaying, so every test starts from a running stream.
        TestBackend.idleUntil(((IjkVideoView) a.findViewById(R.id.sfv_full_live_video))::isPlaying);
        return a;
    }

    private static StarModel star2001() {
        // The backend's star record is written to JSON text and parsed as a StarModel, giving a
        // separate object with the same fields.
        return JSON.parseObject(TestBackend.backend().find("stars", "uid", "2001").toJSONString(), StarModel.class);
    }

    private FullScreenVideoActivity live() {
        LiveDetailModel m = new LiveDetailModel();
        // Type "0" is the live case in these tests, with star 2001 as the room's only listed user.
        m.setType("0");
        m.getUsers().add(star2001());
        return play(new Intent().putExtra(JUMP_INTENT_DATA, m)
                .putExtra(JUMP_INTENT_VIDEO_PATH, TestBackend.backend().host() + "/live/3001.flv"));
    }

    @Test
    public void liveShowsChatAsDanmakuSendsLoginWithThePlayerAndReturnsProgress() {
        // With no user logged in, the gift button leads to the login start checked below instead
        // of the gift panel.
        MaxApplication.getInstance().logout();
        FullScreenVideoActivity a = live();
        // The message's datas field is itself a JSON string holding type 1 and the text, hence the
        // double escaping.
        a.arrivedMessage(JSON.parseObject("{\"datas\":\"{\\\"type\\\":1,\\\"barrageContent\\\":\\\"好听\\\"}\"}", MqttResponseData.class));
        // A second of looper time lets the danmaku view take the new item and show it.
        idle(1000);
        // the room's own comments (raw/comments.xml) may show beside it
        assertTrue(((DanmakuView) a.findViewById(R.id.sv_danmaku)).getShownDanmakus().stream().anyMatch(d -> "好听".equals(d.text.toString())));

        a.findViewById(R.id.ibtn_live_full_screen_gif).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals("com.rallerel.mglive.servic.ACTION_START", login.getAction());

        // Back finishes with a result carrying the playback position, which is at least 1000 ms
        // after the second idled above.
        a.onBackPressed();
        assertTrue(shadowOf(a).getResultIntent().getIntExtra(JUMP_INTENT_VIDEO_PROGRESS, -1) >= 1000);
    }

    @Test
    public void liveWithNoListedStarPlays() {
        LiveDetailModel m = new LiveDetailModel();
        m.setType("0");
        FullScreenVideoActivity a = play(new Intent().putExtra(JUMP_INTENT_DATA, m)
                .putExtra(JUMP_INTENT_VIDEO_PATH, TestBackend.backend().host() + "/live/3001.flv"));
        // With no listed star, the popularity text stays empty, yet playback has still started, as
        // play waited for it.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_live_full_popularity)).getText().toString());
    }

    @Test
    public void videoLeftAndReturnedToPlaysOnFromItsPosition() {
        LiveDetailModel m = new LiveDetailModel();
        // Type "1" plays the mp4 path as a video rather than a live stream.
        m.setType("1");
        m.getUsers().add(star2001());
        bindServices();
        ActivityController<FullScreenVideoActivity> c = Robolectric.buildActivity(FullScreenVideoActivity.class, new Intent()
                .putExtra(JUMP_INTENT_DATA, m).putExtra(JUMP_INTENT_VIDEO_PATH, TestBackend.backend().host() + "/vod/m6019.mp4")).setup();
        IjkVideoView video = (IjkVideoView) c.get().findViewById(R.id.sfv_full_live_video);
        TestBackend.idleUntil(video::isPlaying);
        // Five seconds of player time give a position of at least 5000 ms to keep.
        idle(5000);
        int kept = video.getCurrentPosition();
        // A full stop and restart cycle, after which the player must go on from kept rather than
        // from 0.
        c.pause().stop().restart().resume();
        TestBackend.idleUntil(video::isPlaying);
        c.get().onBackPressed();
        int back = shadowOf(c.get()).getResultIntent().getIntExtra(JUMP_INTENT_VIDEO_PROGRESS, -1);
        // The returned progress must be at or after kept and within a second of it, so a restart
        // from 0 fails the check.
        assertTrue(back + " after " + kept, kept >= 5000 && back >= kept && back < kept + 1000);
    }

    @Test
    public void giftsArePaidWithTheBackendsCoinsAndFreeGiftsCounted() {
        TestBackend.login("1001");
        JSONObject user = TestBackend.backend().find("users", "uid", "1001");
        // Balance 30 and 4 free gifts are set on the backend's records before the activity loads
        // them.
        user.put("balance", 30);
        TestBackend.backend().find("freeGifts", "uid", "1001").put("count", 4);
        JSONObject star = TestBackend.backend().find("stars", "uid", "2001");
        // hots is stored as a string, so it is parsed for the comparison after the gift.
        long hots = Long.parseLong(star.getString("hots"));
        FullScreenVideoActivity a = live();
        a.findViewById(R.id.ibtn_live_full_screen_gif).performClick();
        GridView grid = (GridView) a.findViewById(R.id.gv_gift_list);
        // Waits for the three gifts to be listed and for the app to have loaded the free-gift
        // count of 4.
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3 && MaxApplication.getInstance().getFreeGiftCount() == 4);

        // Item 1 costs 2 coins: the balance goes from 30 to 28 and the star's hots rise by 2.
        grid.performItemClick(new View(a), 1, 1);
        TestBackend.idleUntil(() -> ((TextView) a.findViewById(R.id.tv_gift_balance)).getText().toString().contains("28"));
        assertEquals(28, user.getIntValue("balance"));
        assertEquals(hots + 2, Long.parseLong(star.getString("hots")));
        // With only 1 coin the same gift is not paid, so the balance is still 1 after a second.
        user.put("balance", 1);
        grid.performItemClick(new View(a), 1, 1);
        idle(1000);
        assertEquals(1, user.getIntValue("balance"));

        // The free gift lowers the count from 4 to 3, both in the app and on the backend.
        a.findViewById(R.id.ll_gift_free).performClick();
        TestBackend.idleUntil(() -> MaxApplication.getInstance().getFreeGiftCount() == 3);
        assertEquals(3, TestBackend.backend().find("freeGifts", "uid", "1001").getIntValue("count"));
    }

    @Test
    public void aGiftPastTheDaysLimitAsksAndGoesThroughAfterOk() {
        TestBackend.login("1001");
        JSONObject user = TestBackend.backend().find("users", "uid", "1001");
        user.put("balance", 30);
        // A daily limit of 1 makes the gift below ask for confirmation before anything is charged.
        TestBackend.backend().data.put("giftDailyLimit", 1);
        FullScreenVideoActivity a = live();
        HttpShowMessageMannagerTest.putInFront(a);
        a.findViewById(R.id.ibtn_live_full_screen_gif).performClick();
        GridView grid = (GridView) a.findViewById(R.id.gv_gift_list);
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3);

        grid.performItemClick(new View(a), 1, 1);
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Nothing has been charged while the prompt is open.
        assertEquals(30, user.getIntValue("balance"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_dialog_ok).performClick();
        // Pressing OK stores a confirmation record for user 1001 on the backend, and the gift is
        // retried only after that record exists.
        TestBackend.idleUntil(() -> TestBackend.backend().find("giftLimitConfirms", "uid", "1001") != null);
        grid.performItemClick(new View(a), 1, 1);
        // Once confirmed, the same gift goes through and takes 2 coins, from 30 to 28.
        TestBackend.idleUntil(() -> user.getIntValue("balance") == 28);
    }

    @Test
    public void playlistGoesNextPagesAndWrapsAtTheEnd() {
        // Position 18 is zero-based, so it is the 19th video, which matches the title.
        FullScreenVideoActivity a = play(new Intent().putExtra(JUMP_INTENT_STAR_VIDEO_TITLE, "林小雨的视频19")
                .putExtra(JUMP_INTENT_STAR_VIDEO_STAR, star2001()).putExtra(JUMP_INTENT_VIDEO_POSITION, 18)
                .putExtra(JUMP_INTENT_VIDEO_PATH, TestBackend.backend().host() + "/vod/m6019.mp4"));
        // mVideoList is the activity's private list, read by reflection to follow the paging.
        List<?> videos = ReflectionHelpers.getField(a, "mVideoList");
        // The first page holds 20 entries.
        TestBackend.idleUntil(() -> videos.size() == 20);
        next(a, "林小雨的视频20");
        // the last loaded entry asked for the next page of 20
        TestBackend.idleUntil(() -> videos.size() == 21);
        next(a, "林小雨的视频21");
        // at the end of the last video the list wraps to its first
        idle(tv.danmaku.ijk.media.player.IjkMediaPlayer.DURATION_MS + 1000);
        // After the last entry, play wraps to the first, whose title ends in 1.
        TestBackend.idleUntil(() -> "林小雨的视频1".equals(((TextView) a.findViewById(R.id.tv_live_full_tilte_star_video)).getText().toString()));
    }

    /** Next plays the entry once its play URL is back: the player starts again from 0. */
    private void next(FullScreenVideoActivity a, String title) {
        IjkVideoView video = (IjkVideoView) a.findViewById(R.id.sfv_full_live_video);
        // Two seconds of play come first, so a position under 1000 ms after the tap shows a
        // restart rather than a continued stream.
        idle(2000);
        a.findViewById(R.id.ibtn_star_video_full_next).performClick();
        TestBackend.idleUntil(() -> video.isPlaying() && video.getCurrentPosition() < 1000);
        assertEquals(title, ((TextView) a.findViewById(R.id.tv_live_full_tilte_star_video)).getText().toString());
    }
}
