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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** A star applies with a title and goes on air; an auth failure gets a new push URL and goes on air again. */
@RunWith(RobolectricTestRunner.class)
public class StarLiveActivityTest {

    @Test
    public void goesLiveAndRenewsPushUrlOnAuthFailure() {
        Backend b = TestBackend.backend();
        System.out.println("TT " + System.currentTimeMillis() + " L30");
        TestBackend.login("2001");
        System.out.println("TT " + System.currentTimeMillis() + " L31");
        StarLiveSetActivity set = Robolectric.setupActivity(StarLiveSetActivity.class);
        System.out.println("TT " + System.currentTimeMillis() + " L32");
        ((EditText) set.findViewById(R.id.edt_star_live_set_title)).setText("晚安");
        set.findViewById(R.id.btn_star_live_set_start_live).performClick();
        System.out.println("TT " + System.currentTimeMillis() + " L34");
        Intent[] next = new Intent[1];
        System.out.println("TT " + System.currentTimeMillis() + " L35");
        TestBackend.idleUntil(() -> (next[0] = shadowOf(set).getNextStartedActivity()) != null);
        System.out.println("TT " + System.currentTimeMillis() + " L36");
        StarLiveActivity live = Robolectric.buildActivity(StarLiveActivity.class, next[0]).setup().get();
        System.out.println("TT " + System.currentTimeMillis() + " L37");

        JSONObject room = b.find("liveShows", "uid", "2001");
        System.out.println("TT " + System.currentTimeMillis() + " L39");
        TestBackend.idleUntil(ticking(() -> "1".equals(room.getString("status"))));
        System.out.println("TT " + System.currentTimeMillis() + " L40");
        assertEquals("晚安", room.getString("title"));
        System.out.println("TT " + System.currentTimeMillis() + " L41");

        String url = room.getString("pushUrl");
        System.out.println("TT " + System.currentTimeMillis() + " L43");
        StarLiveFragment f = (StarLiveFragment) live.getSupportFragmentManager().findFragmentById(R.id.fl_star_live_content);
        System.out.println("TT " + System.currentTimeMillis() + " L44");
        f.onNetworkStatusChange(-1313558101);
        System.out.println("TT " + System.currentTimeMillis() + " L45");
        TestBackend.idleUntil(ticking(() -> !url.equals(room.getString("pushUrl"))));
        System.out.println("TT " + System.currentTimeMillis() + " L46");
        TestBackend.idleUntil(ticking(() -> "1".equals(room.getString("status"))));
        System.out.println("TT " + System.currentTimeMillis() + " L47");

        live.findViewById(R.id.ibtn_star_live_close).performClick();
        System.out.println("TT " + System.currentTimeMillis() + " L49");
        TestBackend.idleUntil(() -> "4".equals(room.getString("status")));
        System.out.println("TT " + System.currentTimeMillis() + " L50");
    }

    /** Lets the main looper's clock run on (the fragment starts pushing after a delay). */
    static BooleanSupplier ticking(BooleanSupplier done) {
        return () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        };
    }
}
