/*
 * Opens LiveDetailActivity for a show id and type against TestBackend, using the service bindings
 * from the player tests, and waits for its video view to play. The tests then follow a live show
 * into its chat list, into FullScreenVideoActivity and back through receiveResult. They also watch
 * a gift sent by another client over HTTP raise the popularity shown, by way of the chat service.
 */
package com.rallerel.mglive.ui.live;

import static com.rallerel.mglive.ui.live.FullScreenVideoActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.data.LiveDetailModel;
import com.rallerel.mglive.mqtt.MqttService;
import com.rallerel.mglive.utils.MqttChatUtils;
import com.rallerel.mglive.widget.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import backend.Backend;

/** A show's page plays it, joins its chat, hands it to the full-screen player and goes on from its result. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest {

    private LiveDetailActivity open(String lid, String type) {
        // Binders are registered before the build because the page binds the chat service while it
        // starts.
        FullScreenVideoActivityTest.bindServices();
        TestBackend.backend();
        LiveDetailActivity a = Robolectric.buildActivity(LiveDetailActivity.class, new Intent()
                .putExtra(LiveDetailActivity.JUMP_INTENT_LID, lid).putExtra(LiveDetailActivity.JUMP_INTENT_TYPE, type)).setup().get();
        TestBackend.idleUntil(((IjkVideoView) a.findViewById(R.id.video_live_detail))::isPlaying);
        return a;
    }

    @Test
    public void liveShowJoinsChatGoesFullScreenAndBack() {
        LiveDetailActivity a = open("3001", "0");
        IjkVideoView video = (IjkVideoView) a.findViewById(R.id.video_live_detail);
        assertEquals("唱歌直播", ((TextView) a.findViewById(R.id.tv_live_detail_title)).getText().toString());
        // One chat row is taken as the sign that joining the chat has completed.
        TestBackend.idleUntil(() -> ((ListView) a.findViewById(R.id.lv_live_detail_chat)).getCount() == 1);
        // mShowLoading is a static imported from FullScreenVideoActivity. It is set true here so
        // the assertion below shows that the full-screen tap clears it.
        mShowLoading = true;

        a.findViewById(R.id.ibtn_live_detail_full).performClick();
        // Started for a result, so the result sent back below reaches this activity's
        // onActivityResult.
        Intent full = shadowOf(a).getNextStartedActivityForResult().intent;
        // Going full screen clears the loading flag and stops this page's own player.
        assertFalse(mShowLoading || video.isPlaying());
        assertEquals("2001", ((LiveDetailModel) full.getSerializableExtra(JUMP_INTENT_DATA)).getUsers().get(0).getUid());

        // Returning with RESULT_OK and a progress of 3000 makes the page play again.
        shadowOf(a).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra(JUMP_INTENT_VIDEO_PROGRESS, 3000));
        assertTrue(video.isPlaying());
    }

    @Test
    public void aGiftInTheRoomRaisesThePopularityShown() throws Exception {
        LiveDetailActivity a = open("3001", "0");
        TestBackend.idleUntil(() -> ((ListView) a.findViewById(R.id.lv_live_detail_chat)).getCount() == 1);
        // the chat token started MqttService: it joins the room
        MqttService chat = ReflectionHelpers.getField(MqttChatUtils.getInstance(), "mqttService");
        Intent start;
        // Started-service intents are taken one by one until one carries an action. That one is
        // the chat start command.
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getAction() == null) { }
        // Robolectric does not run started services itself, so onStartCommand is called directly,
        // then the test waits for the service's mStarted flag.
        chat.onStartCommand(start, 0, 1);
        TestBackend.idleUntil(() -> ReflectionHelpers.<Boolean>getField(chat, "mStarted"));

        // another viewer sends the star a shout gift (10 hots) in this room
        Backend b = TestBackend.backend();
        // The token is set on user 1001's record so the request below can carry it.
        b.find("users", "uid", "1001").put("token", "t1001");
        // The gift is posted straight to the backend's payment endpoint with the JDK HTTP client,
        // outside the app: gift 3 to star 2001 in room 3001.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(b.host() + "/pay/v2/giftPayment"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("uid=1001&token=t1001&artistId=2001&gid=3&flag=live&key=3001"))
                .build(), HttpResponse.BodyHandlers.discarding());
        TextView hots = (TextView) a.findViewById(R.id.tv_live_detail_hots);
        // The shown text must come to contain the star's new hots value from the backend.
        TestBackend.idleUntil(() -> hots.getText().toString().contains(b.find("stars", "uid", "2001").getString("hots")));
    }

    @Test
    public void replayFromSearchPlaysItsVideo() {
        // search sends type "2" for a replay: anything but "0" plays from the media id
        open("4001", "2");
    }
}
