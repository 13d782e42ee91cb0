/*
 * Checks the live quality reporter. A StarLiveFragment subclass records reConnect calls instead of
 * reconnecting. The test installs a ConfigModel with a one-second report cycle into MaxApplication
 * by reflection. A fake recorder's status grows by 5 on every read, and the reporter is started
 * for uid 9001. The test waits for at least three reports at the backend's "liveReports" list,
 * checks the first one's path and "r" value, then waits for the reconnect request.
 * stopUploadMessage ends the singleton's reporting so it does not run into later tests.
 */
package com.rallerel.mglive.utils;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.LiveRecorderManager;
import com.duanqu.qupai.live.LiveStreamStatus;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.config.ConfigModel;
import com.rallerel.mglive.ui.live.StarLiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Each cycle's quality report reaches the log host; more than 5 cycles with half the frames dropped ask the live screen to reconnect. */
@RunWith(RobolectricTestRunner.class)
public class LiveMessageUploadMannagerTest {

    public static class Live extends StarLiveFragment {
        /**
         * volatile, so a write made on the reporter's thread is seen by the idleUntil poll on the
         * test thread.
         */
        volatile boolean reconnect;

        @Override
        public void reConnect() {
            reconnect = true;
        }
    }

    @Test
    public void reportsEveryCycleAndReconnectsOnDrops() throws Exception {
        Backend b = TestBackend.backend();
        Live fragment = new Live();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment synchronously. The sleep and looper idle then let the
        // app's own config answer arrive before the test replaces it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "live").commitNow();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // a report each second: after the app's own config answer is in
        ConfigModel config = new ConfigModel();
        // A cycle of 1 means one report per second, so three reports take about three seconds
        // rather than the app's configured cycle.
        config.setLiveReportCycle(1);
        // mConfigModel is private, so it is replaced by reflection on the application instance.
        Field f = MaxApplication.class.getDeclaredField("mConfigModel");
        f.setAccessible(true);
        f.set(MaxApplication.getApp(), config);

        // every status read: 5 more frames sent and 5 more dropped
        LiveRecorderManager pusher = new LiveRecorderManager() {
            // Read counter: every status read adds 5, so the first read gives n = 5 and the second
            // n = 10, each cumulative figure growing with it.
            long n;

            @Override
            public LiveStreamStatus getLiveStreamStatus() {
                n += 5;
                return new LiveStreamStatus(n * 1000, n * 100, n, 0, n, 0);
            }
        };
        LiveMessageUploadMannager m = LiveMessageUploadMannager.getInstance();
        // The fragment must be set before starting, since reconnect requests go to it.
        m.setStarFragment(fragment);
        // Uid 9001 is what reports are filtered by below. The other arguments are the stream URL,
        // a host, "409" and the fake recorder.
        m.startUploadMessage(host, "9001", "rtmp://127.0.0.1/live/9001", "127.0.0.1", "409", pusher);

        // an earlier test's live show may have left a report in flight: only uid 9001's count
        TestBackend.idleUntil(() -> reports(b, "9001").size() >= 3);
        JSONObject report = reports(b, "9001").get(0);
        assertEquals("/b.gif", report.getString("path"));
        assertEquals("10", report.getString("r"));
        TestBackend.idleUntil(() -> fragment.reconnect);
        // Stops the shared singleton's reporting loop. Without this it would keep posting into
        // later tests.
        m.stopUploadMessage();
    }

    /**
     * Filters the backend's report list by uid, keeping arrival order, so index 0 is this run's
     * first report.
     */
    private static List<JSONObject> reports(Backend b, String uid) {
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = b.list("liveReports");
        for (int i = 0; i < all.size(); i++) {
            if (uid.equals(all.getJSONObject(i).getString("uid"))) {
                mine.add(all.getJSONObject(i));
            }
        }
        return mine;
    }
}
