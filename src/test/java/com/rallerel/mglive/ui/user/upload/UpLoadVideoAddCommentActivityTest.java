package com.rallerel.mglive.ui.user.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.common.io.Files;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.widget.button.ProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Random;

import backend.Backend;

/** A star's video goes to the object store in parts, is saved and entered in the contest column; the caller gets 11. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadVideoAddCommentActivityTest {

    @Test
    public void uploadsAndEntersContest() throws Exception {
        Backend b = TestBackend.backend();
        TestBackend.login("2001");
        byte[] bytes = new byte[600 * 1024];
        new Random(7).nextBytes(bytes);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "entry.mp4");
        Files.write(bytes, video);
        Intent i = new Intent().putExtra("KEY_VEDIO_FILE", video.getPath()).putExtra("from", 1)
                .putExtra("columnId", "15").putExtra("aId", "1");
        UpLoadVideoAddCommentActivity a = Robolectric.buildActivity(UpLoadVideoAddCommentActivity.class, i).setup().get();
        TestBackend.idleUntil(() -> b.data.getJSONObject("ossKeys") != null);
        TestBackend.idleUntil(() -> true);

        ((EditText) a.findViewById(R.id.edtCommon)).setText("我的参赛视频");
        a.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(a::isFinishing);

        assertEquals(11, shadowOf(a).getResultCode());
        assertEquals("true", shadowOf(a).getResultIntent().getStringExtra("return"));
        String key = b.find("entries", "uid", "2001").getString("video");
        assertArrayEquals(bytes, Files.toByteArray(new File(b.home, "oss/mglive-vod/" + key)));
    }
}
