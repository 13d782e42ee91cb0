/*
 * Drives the caption-and-submit screen and the publish screen against the in-process TestBackend.
 * The first test writes a seeded random video to the cache directory and runs
 * UpLoadVideoAddCommentActivity once per "from" case: log in, start with intent extras, type a
 * caption, submit and wait for the screen to finish. It then checks the result code and compares
 * the stored object with the original bytes. It ends by opening DetailsActivity and waiting for
 * its player. The second test swaps each screen's private "upload" field for a manager that
 * throws, but only after that screen has loaded "uploadData".
 */
package com.rallerel.mglive.ui.user.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.Files;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.ui.record.PublishActivity;
import com.rallerel.mglive.ui.discovery.DetailsActivity;
import com.rallerel.mglive.ui.discovery.DetailsView;
import com.rallerel.mglive.widget.media.IjkVideoView;
import com.mirevio.max.sdk.vod.IUploadListener;
import com.mirevio.max.sdk.vod.UploadManager;
import com.mirevio.max.sdk.vod.ali.AliUploadManagerImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/** A video goes to the object store in parts and is saved, then posted (from 0: 10, it plays), a fan's application (1: 11) or a star's contest entry (2: 100). */
@RunWith(RobolectricTestRunner.class)
public class UpLoadVideoAddCommentActivityTest {

    @Test
    public void uploadsThenPostsByFrom() throws Exception {
        // One backend holds users, the "uploads" and "dynamics" lists and the object store under
        // b.home for the whole test, so all three cases write into the same data.
        Backend b = TestBackend.backend();
        // 600 * 1024 = 614,400 bytes. Seed 7 gives the same contents on every run, so a failing
        // comparison can be reproduced.
        byte[] bytes = new byte[600 * 1024];
        new Random(7).nextBytes(bytes);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "entry.mp4");
        Files.write(bytes, video);
        // Fetched once before the loop and read again after each submit without fetching again, so
        // its last entry is taken as the upload that case just made.
        JSONArray uploads = b.list("uploads");
        // Each pair is {value of the "from" extra, expected result code}: 0 expects 10, 1 expects
        // 11 and 2 expects 100.
        for (int[] c : new int[][]{{0, 10}, {1, 11}, {2, 100}}) {
            // Only the application case (from 1) signs in as uid 1001. Posts and contest entries
            // sign in as 2001.
            TestBackend.login(c[0] == 1 ? "1001" : "2001"); // an application comes from a fan (role 0)
            // The extra names must match the activity's keys exactly. columnId is "11" only for
            // the contest entry and "15" otherwise.
            Intent i = new Intent().putExtra("KEY_VEDIO_FILE", video.getPath()).putExtra("from", c[0])
                    .putExtra("aId", "1").putExtra("columnId", c[0] == 2 ? "11" : "15");
            UpLoadVideoAddCommentActivity a = Robolectric.buildActivity(UpLoadVideoAddCommentActivity.class, i).setup().get();
            // Gives work begun during setup 300 ms, then runs whatever it posted to the main
            // looper before the caption is typed.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            ((EditText) a.findViewById(R.id.edtCommon)).setText("我的视频");
            a.findViewById(R.id.btnSubmit).performClick();
            // Polls until the activity calls finish, which is when its result code is set and
            // readable.
            TestBackend.idleUntil(a::isFinishing);

            assertEquals(c[1], shadowOf(a).getResultCode());
            String key = uploads.getJSONObject(uploads.size() - 1).getString("fileKey");
            // The object under the new record's fileKey must equal the source byte for byte, so
            // however the video was sent, the stored result is whole and in order.
            assertArrayEquals(bytes, Files.toByteArray(new File(b.home, "oss/mglive-vod/" + key)));
        }
        // the video post plays in its detail (after the warning that this is not wifi)
        DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("dynamic_id", b.list("dynamics").getJSONObject(0).getString("dynamicId"))).setup().get();
        // The content view's first child is taken to be the DetailsView. Its nested video view is
        // private, so it is read by reflection.
        DetailsView detail = (DetailsView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        IjkVideoView player = ReflectionHelpers.getField(detail.mDetails.mRight, "mVideoView");
        // The positive button is clicked only after the dialog exists. Playback is then awaited,
        // not asserted at once.
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(player::isPlaying);
    }

    /** The publish screen asks again for credentials that were refused; a start that throws is a failed upload on either screen. */
    @Test
    public void aFailedStartLetsTheUserTryAgain() throws Exception {
        Backend b = TestBackend.backend();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // 1024 zero bytes suffice because neither upload ever gets past the throwing start.
        Files.write(new byte[1024], video);
        // Logging in gives the session that the backend's "users" record holds, so editing that
        // record's token changes what the next request sees.
        JSONObject u = b.find("users", "uid", TestBackend.login("2001").getUid());
        AtomicInteger starts = new AtomicInteger();
        // Counts each start and throws at once, never calling the listener, so any recovery must
        // come from the screen's own catch of the exception.
        UploadManager throwing = new AliUploadManagerImp(RuntimeEnvironment.getApplication()) {
            @Override
            public void uploadFile(String token, String path, String key, String bucket, IUploadListener listener) {
                starts.incrementAndGet();
                throw new IllegalStateException("bad token");
            }
        };
        String token = u.getString("token");
        // With the stored token changed, the publish screen's first request made with the app's
        // token is refused. The original is kept to restore it.
        u.put("token", "expired");
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putExtra(PublishActivity.KEY_VIDEO_PATH, video.getPath())).setup().get();
        // The toast is the only sign waited for that the refusal arrived.
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null); // the refusal
        u.put("token", token);
        // After the token is restored, a click makes the screen ask again, and it then fills
        // "uploadData".
        p.findViewById(R.id.btn_publish).performClick();
        TestBackend.idleUntil(() -> ReflectionHelpers.getField(p, "uploadData") != null);
        // Swapped only after uploadData is set, so the screen's own loading has finished before
        // the throwing manager goes in.
        ReflectionHelpers.setField(p, "upload", throwing);
        p.findViewById(R.id.btn_publish).performClick();
        // The first start must be counted and isUpload must be back to false, meaning the screen
        // no longer treats an upload as running.
        TestBackend.idleUntil(() -> starts.get() == 1 && !(boolean) ReflectionHelpers.getField(p, "isUpload"));
        p.findViewById(R.id.btn_publish).performClick();
        // A second click reaching uploadFile again shows that the failed start left the button
        // usable.
        TestBackend.idleUntil(() -> starts.get() == 2);

        UpLoadVideoAddCommentActivity a = Robolectric.buildActivity(UpLoadVideoAddCommentActivity.class,
                new Intent().putExtra("KEY_VEDIO_FILE", video.getPath()).putExtra("from", 0)).setup().get();
        TestBackend.idleUntil(() -> ReflectionHelpers.getField(a, "uploadData") != null);
        ReflectionHelpers.setField(a, "upload", throwing);
        ((EditText) a.findViewById(R.id.edtCommon)).setText("我的视频");
        a.findViewById(R.id.btnSubmit).performClick();
        // Waits for the failure toast text itself rather than any toast, since earlier toasts from
        // this test may still be the latest.
        TestBackend.idleUntil(() -> "很抱歉上传失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, the one the submit showed, must have been dismissed after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
