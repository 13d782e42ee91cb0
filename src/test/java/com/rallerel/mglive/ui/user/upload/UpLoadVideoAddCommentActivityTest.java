package com.rallerel.mglive.ui.user.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.google.common.io.Files;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.ui.discovery.DetailsActivity;
import com.rallerel.mglive.ui.discovery.DetailsView;
import com.rallerel.mglive.widget.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Random;

import backend.Backend;

/** A video goes to the object store in parts and is saved, then posted (from 0: 10, it plays), a fan's application (1: 11) or a star's contest entry (2: 100). */
@RunWith(RobolectricTestRunner.class)
public class UpLoadVideoAddCommentActivityTest {

    @Test
    public void uploadsThenPostsByFrom() throws Exception {
        Backend b = TestBackend.backend();
        byte[] bytes = new byte[600 * 1024];
        new Random(7).nextBytes(bytes);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "entry.mp4");
        Files.write(bytes, video);
        JSONArray uploads = b.list("uploads");
        for (int[] c : new int[][]{{0, 10}, {1, 11}, {2, 100}}) {
            TestBackend.login(c[0] == 1 ? "1001" : "2001"); // an application comes from a fan (role 0)
            Intent i = new Intent().putExtra("KEY_VEDIO_FILE", video.getPath()).putExtra("from", c[0])
                    .putExtra("aId", "1").putExtra("columnId", c[0] == 2 ? "11" : "15");
            UpLoadVideoAddCommentActivity a = Robolectric.buildActivity(UpLoadVideoAddCommentActivity.class, i).setup().get();
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            ((EditText) a.findViewById(R.id.edtCommon)).setText("我的视频");
            a.findViewById(R.id.btnSubmit).performClick();
            TestBackend.idleUntil(a::isFinishing);

            assertEquals(c[1], shadowOf(a).getResultCode());
            String key = uploads.getJSONObject(uploads.size() - 1).getString("fileKey");
            assertArrayEquals(bytes, Files.toByteArray(new File(b.home, "oss/mglive-vod/" + key)));
        }
        // the video post plays in its detail (after the warning that this is not wifi)
        DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("dynamic_id", b.list("dynamics").getJSONObject(0).getString("dynamicId"))).setup().get();
        DetailsView detail = (DetailsView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        IjkVideoView player = ReflectionHelpers.getField(detail.mDetails.mRight, "mVideoView");
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(player::isPlaying);
    }
}
