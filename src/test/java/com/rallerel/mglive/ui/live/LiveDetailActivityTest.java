package com.rallerel.mglive.ui.live;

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
import com.rallerel.mglive.widget.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A live show's page plays it, hands it to the full-screen player and goes on from its result. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest {

    private LiveDetailActivity open(String lid, String type) {
        FullScreenVideoActivityTest.bindServices();
        TestBackend.backend();
        Intent i = new Intent().putExtra(LiveDetailActivity.JUMP_INTENT_LID, lid).putExtra(LiveDetailActivity.JUMP_INTENT_TYPE, type);
        final LiveDetailActivity a = Robolectric.buildActivity(LiveDetailActivity.class, i).setup().get();
        final IjkVideoView v = (IjkVideoView) a.findViewById(R.id.video_live_detail);
        TestBackend.idleUntil(v::isPlaying);
        return a;
    }

    @Test
    public void liveShowGoesFullScreenAndBack() {
        LiveDetailActivity a = open("3001", "0");
        assertEquals("唱歌直播", ((TextView) a.findViewById(R.id.tv_live_detail_title)).getText().toString());
        final ListView chat = (ListView) a.findViewById(R.id.lv_live_detail_chat);
        TestBackend.idleUntil(() -> chat.getAdapter().getCount() == 1);
        FullScreenVideoActivity.mShowLoading = true;

        a.findViewById(R.id.ibtn_live_detail_full).performClick();
        Intent full = shadowOf(a).getNextStartedActivityForResult().intent;
        assertFalse(FullScreenVideoActivity.mShowLoading);
        assertFalse(((IjkVideoView) a.findViewById(R.id.video_live_detail)).isPlaying());
        LiveDetailModel model = (LiveDetailModel) full.getSerializableExtra(FullScreenVideoActivity.JUMP_INTENT_DATA);
        assertEquals("3001", model.getlId());
        assertEquals("2001", model.getUsers().get(0).getUid());

        shadowOf(a).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PROGRESS, 3000));
        assertTrue(((IjkVideoView) a.findViewById(R.id.video_live_detail)).isPlaying());
    }

    @Test
    public void replayFromSearchPlaysItsVideo() {
        // search sends type "2" for a replay; anything but "0" plays from the media id
        open("4001", "2");
    }
}
