/*
 * Opens StarDetailActivity for a star id, with an optional dynamic video id, using the player
 * tests' service bindings, and checks it against TestBackend's star records. Follow and unfollow
 * go through the card's button and are checked on screen, in the app's follow set and in the
 * backend's fans count. A video id makes the page start the player at once.
 */
package com.rallerel.mglive.ui.live;

import static com.rallerel.mglive.ui.live.FullScreenVideoActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.MaxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The star page: follow and unfollow on the card, and a star's video opened in the player. */
@RunWith(RobolectricTestRunner.class)
public class StarDetailActivityTest {

    private StarDetailActivity open(String uid, String videoId) {
        // Binders are registered first, as in the player tests.
        FullScreenVideoActivityTest.bindServices();
        return Robolectric.buildActivity(StarDetailActivity.class, new Intent().putExtra(StarDetailActivity.KEY_STAR_ID, uid)
                .putExtra(StarDetailActivity.KEY_DYNAMIC_VIDEO_ID, videoId)).setup().get();
    }

    private static String text(StarDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followThenUnfollowChangesStateAndFans() {
        TestBackend.login("1001");
        // Drops any follow of 2002 left in the app, so the first tap is a follow.
        MaxApplication.getInstance().removeFollow("2002");
        JSONObject star = TestBackend.backend().find("stars", "uid", "2002");
        // The fans count before following: a follow adds 1 and the unfollow brings it back.
        long fans = star.getLongValue("fans");
        StarDetailActivity a = open("2002", null);
        TestBackend.idleUntil(() -> "苏晴".equals(text(a, R.id.tv_star_detail_star_name)));
        assertEquals("女", text(a, R.id.tv_star_detail_gender));

        a.findViewById(R.id.btn_star_detail_attention).performClick();
        // While followed, the button shows the star's hots value from the backend.
        TestBackend.idleUntil(() -> star.getString("hots").equals(text(a, R.id.tv_star_detail_attention)));
        assertTrue(MaxApplication.getInstance().getFollows().contains("2002"));
        assertEquals(fans + 1, star.getLongValue("fans"));

        a.findViewById(R.id.btn_star_detail_attention).performClick();
        // Once unfollowed, the button shows its follow label again.
        TestBackend.idleUntil(() -> "粉TA".equals(text(a, R.id.tv_star_detail_attention)));
        assertTrue(!MaxApplication.getInstance().getFollows().contains("2002"));
        assertEquals(fans, star.getLongValue("fans"));
    }

    @Test
    public void dynamicVideoOpensThePlayerInPlaylistMode() {
        StarDetailActivity a = open("2004", "5001");
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        TestBackend.idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("练习室短片", started[0].getStringExtra(JUMP_INTENT_STAR_VIDEO_TITLE));
        // The single dynamic video opens at position 0, with a path built from its media id 5001.
        assertEquals(0, started[0].getIntExtra(JUMP_INTENT_VIDEO_POSITION, -1));
        assertTrue(started[0].getStringExtra(JUMP_INTENT_VIDEO_PATH).endsWith("/vod/m5001.mp4"));
    }
}
