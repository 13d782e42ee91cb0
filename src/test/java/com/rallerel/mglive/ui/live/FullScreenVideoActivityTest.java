package com.rallerel.mglive.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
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
import com.rallerel.mglive.widget.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import master.flame.danmaku.ui.widget.DanmakuView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The full-screen player: live with danmaku and gifts, and a star's playlist. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {

    /** The gift panel binds the free-gift service and a detail page the chat service. */
    static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MaxBGService.class), Robolectric.setupService(MaxBGService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), Robolectric.setupService(MqttService.class).onBind(null));
    }

    private StarModel star(String uid) {
        bindServices();
        return JSON.parseObject(TestBackend.backend().find("stars", "uid", uid).toJSONString(), StarModel.class);
    }

    private FullScreenVideoActivity live() {
        LiveDetailModel m = new LiveDetailModel();
        m.setlId("3001");
        m.setType("0");
        m.setTitle("唱歌直播");
        m.getUsers().add(star("2001"));
        Intent i = new Intent().putExtra(FullScreenVideoActivity.JUMP_INTENT_DATA, m)
                .putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PATH, TestBackend.backend().host() + "/live/3001.flv");
        FullScreenVideoActivity a = Robolectric.buildActivity(FullScreenVideoActivity.class, i).setup().get();
        TestBackend.idleUntil(((IjkVideoView) a.findViewById(R.id.sfv_full_live_video))::isPlaying);
        return a;
    }

    @Test
    public void liveShowsChatAsDanmakuAndReturnsProgress() {
        FullScreenVideoActivity a = live();
        a.arrivedMessage(JSON.parseObject("{\"datas\":\"{\\\"type\\\":1,\\\"barrageContent\\\":\\\"好听\\\"}\"}", MqttResponseData.class));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DanmakuView danmaku = (DanmakuView) a.findViewById(R.id.sv_danmaku);
        assertEquals("好听", danmaku.getShownDanmakus().get(0).text.toString());

        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getIntExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PROGRESS, -1) >= 1000);
    }

    @Test
    public void giftIsPaidWithTheBackendsCoins() {
        TestBackend.login("1001");
        final JSONObject user = TestBackend.backend().find("users", "uid", "1001");
        user.put("balance", 30);
        JSONObject star = TestBackend.backend().find("stars", "uid", "2001");
        long hots = Long.parseLong(star.getString("hots"));
        FullScreenVideoActivity a = live();
        a.findViewById(R.id.ibtn_live_full_screen_gif).performClick();
        final GridView grid = (GridView) a.findViewById(R.id.gv_gift_list);
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3);

        grid.performItemClick(grid.getChildAt(1) != null ? grid.getChildAt(1) : new View(a), 1, 1);
        TestBackend.idleUntil(() -> user.getLongValue("balance") == 28
                && ((TextView) a.findViewById(R.id.tv_gift_balance)).getText().toString().contains("28"));
        assertEquals(hots + 2, Long.parseLong(star.getString("hots")));

        user.put("balance", 1);
        grid.performItemClick(new View(a), 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, user.getLongValue("balance"));
    }

    @Test
    public void playlistGoesNextPagesAndWrapsAtTheEnd() {
        TestBackend.backend();
        Intent i = new Intent().putExtra(FullScreenVideoActivity.JUMP_INTENT_STAR_VIDEO_TITLE, "林小雨的视频19")
                .putExtra(FullScreenVideoActivity.JUMP_INTENT_STAR_VIDEO_STAR, star("2001"))
                .putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_POSITION, 18)
                .putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PATH, TestBackend.backend().host() + "/vod/m6019.mp4");
        ActivityController<FullScreenVideoActivity> c = Robolectric.buildActivity(FullScreenVideoActivity.class, i).setup();
        final FullScreenVideoActivity a = c.get();
        final TextView title = (TextView) a.findViewById(R.id.tv_live_full_tilte_star_video);
        final IjkVideoView video = (IjkVideoView) a.findViewById(R.id.sfv_full_live_video);
        TestBackend.idleUntil(() -> video.isPlaying() && ((java.util.List<?>) ReflectionHelpers.getField(a, "mVideoList")).size() == 20);

        next(a, "林小雨的视频20");
        // the last loaded entry (20 a page) asked for the next page
        TestBackend.idleUntil(() -> ((java.util.List<?>) ReflectionHelpers.getField(a, "mVideoList")).size() == 21);
        next(a, "林小雨的视频21");

        // at the end of the last video the list wraps to its first
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(IjkMediaPlayer.DURATION_MS + 1000));
        TestBackend.idleUntil(() -> "林小雨的视频1".equals(title.getText().toString()));
    }

    /** Next plays the entry once its play URL is back: the player starts again from 0. */
    private void next(FullScreenVideoActivity a, String title) {
        final IjkVideoView video = (IjkVideoView) a.findViewById(R.id.sfv_full_live_video);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(R.id.ibtn_star_video_full_next).performClick();
        TestBackend.idleUntil(() -> video.isPlaying() && video.getCurrentPosition() < 1000);
        assertEquals(title, ((TextView) a.findViewById(R.id.tv_live_full_tilte_star_video)).getText().toString());
    }

    @Test
    public void freeGiftIsGivenAndCounted() {
        TestBackend.login("1001");
        TestBackend.backend().find("freeGifts", "uid", "1001").put("count", 4);
        FullScreenVideoActivity a = live();
        a.findViewById(R.id.ibtn_live_full_screen_gif).performClick();
        TestBackend.idleUntil(() -> MaxApplication.getInstance().getFreeGiftCount() == 4);
        a.findViewById(R.id.ll_gift_free).performClick();
        TestBackend.idleUntil(() -> MaxApplication.getInstance().getFreeGiftCount() == 3);
        assertEquals(3, TestBackend.backend().find("freeGifts", "uid", "1001").getIntValue("count"));
    }
}
