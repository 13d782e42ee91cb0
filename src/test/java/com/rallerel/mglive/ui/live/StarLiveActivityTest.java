/*
 * Takes a star through StarLiveSetActivity and StarLiveActivity against TestBackend and checks the
 * live show record they write. The set screen's start intent is used to build the live screen. The
 * test then feeds status codes to StarLiveFragment's onNetworkStatusChange and pauses and resumes
 * the activity, waiting with ticking polls that advance the main looper. Closing the screen ends
 * the show.
 */
package com.rallerel.mglive.ui.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * A star applies with a title and goes on air; an auth failure gets a new push URL and goes on air again, as
 * does a return to the screen after stream errors.
 */
@RunWith(RobolectricTestRunner.class)
public class StarLiveActivityTest {

    @Test
    public void goesLiveAndRenewsPushUrlOnAuthFailure() {
        Backend b = TestBackend.backend();
        TestBackend.login("2001");
        StarLiveSetActivity set = Robolectric.setupActivity(StarLiveSetActivity.class);
        ((EditText) set.findViewById(R.id.edt_star_live_set_title)).setText("晚安");
        set.findViewById(R.id.btn_star_live_set_start_live).performClick();
        Intent[] next = new Intent[1];
        // The set screen starts the live screen after its request answers, and that intent is used
        // to build the live activity.
        TestBackend.idleUntil(() -> (next[0] = shadowOf(set).getNextStartedActivity()) != null);
        ActivityController<StarLiveActivity> c = Robolectric.buildActivity(StarLiveActivity.class, next[0]).setup();
        StarLiveActivity live = c.get();

        JSONObject room = b.find("liveShows", "uid", "2001");
        // Status "1" is reached only after pushing starts, which needs the looper clock to move,
        // hence ticking.
        TestBackend.idleUntil(ticking(() -> "1".equals(room.getString("status"))));
        assertEquals("晚安", room.getString("title"));

        String url = room.getString("pushUrl");
        StarLiveFragment f = (StarLiveFragment) live.getSupportFragmentManager().findFragmentById(R.id.fl_star_live_content);
        // After this status code the backend must hand out a new push URL and the show must go
        // back to status "1".
        f.onNetworkStatusChange(-1313558101);
        TestBackend.idleUntil(ticking(() -> !url.equals(room.getString("pushUrl"))));
        TestBackend.idleUntil(ticking(() -> "1".equals(room.getString("status"))));

        // two stream errors, then a pause: the second reconnect comes after the recorder is released
        f.onNetworkStatusChange(-5);
        f.onNetworkStatusChange(-5);
        // The pause comes after the two errors. The URL is read after the pause, and resume must
        // bring a different one.
        c.pause();
        shadowOf(Looper.getMainLooper()).idle();
        String paused = room.getString("pushUrl");
        c.resume();
        TestBackend.idleUntil(ticking(() -> !paused.equals(room.getString("pushUrl"))));

        live.findViewById(R.id.ibtn_star_live_close).performClick();
        // Closing the screen moves the backend's show record to status "4".
        TestBackend.idleUntil(() -> "4".equals(room.getString("status")));
    }

    /** Lets the main looper's clock run on (the fragment starts pushing after a delay). */
    static BooleanSupplier ticking(BooleanSupplier done) {
        return () -> {
            // Each poll runs 500 ms of looper time before checking, so delayed work such as the
            // start of pushing can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        };
    }
}
