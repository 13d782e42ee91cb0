/*
 * Runs RecordMainActivity through the recording SDK's screen and on to the upload screen.
 * Robolectric does not pass results between these activities, so the test takes the recording
 * screen's result code and intent and hands them back with receiveResult. It then reads the next
 * intent the activity started. The second test deletes the recorded file first, so the recording
 * cannot reach Contant.VIDEOPATH and no upload screen may open.
 */
package com.rallerel.mglive.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.duanqu.qupai.sdk.android.QupaiRecordActivity;
import com.rallerel.mglive.ui.record.common.Contant;
import com.rallerel.mglive.ui.record.result.RecordResult;
import com.rallerel.mglive.ui.user.upload.UpLoadVideoAddCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A contest entry: the recording goes to the app's video folder and the upload screen with the topic; its 100 goes back. */
@RunWith(RobolectricTestRunner.class)
public class RecordMainActivityTest {

    @Test
    public void recordsThenHandsUploadResultBack() {
        // A contest entry: from=2 plus the aId, columnId and topic extras, of which the upload
        // screen must receive topic and from.
        Intent i = new Intent().putExtra("from", 2).putExtra("aId", "1").putExtra("columnId", "15").putExtra("topic", "夏日");
        RecordMainActivity a = Robolectric.buildActivity(RecordMainActivity.class, i).setup().get();
        Intent rec = shadowOf(a).getNextStartedActivityForResult().intent;
        // The recording screen is built from the exact intent RecordMainActivity asked for, so it
        // sees the same extras.
        Activity page = Robolectric.buildActivity(QupaiRecordActivity.class, rec).setup().get();
        shadowOf(a).receiveResult(rec, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        Intent up = shadowOf(a).getNextStartedActivity();
        assertEquals(UpLoadVideoAddCommentActivity.class.getName(), up.getComponent().getClassName());
        // The upload screen gets the fixed path Contant.VIDEOPATH. A non-empty file there shows
        // the recording was actually put in place.
        assertEquals(Contant.VIDEOPATH, up.getStringExtra("KEY_VEDIO_FILE"));
        assertTrue(new File(Contant.VIDEOPATH).length() > 0);
        assertEquals("夏日", up.getStringExtra("topic"));
        assertEquals(2, up.getIntExtra("from", 0));

        // The upload screen answering 100 with return="true" makes the activity finish and pass
        // 100 on as its own result.
        shadowOf(a).receiveResult(up, 100, new Intent().putExtra("return", "true"));
        assertTrue(a.isFinishing());
        assertEquals(100, shadowOf(a).getResultCode());
    }

    @Test
    public void aRecordingThatCannotBeMovedOpensNoUploadScreen() {
        // An intent with no extras: no topic or from is needed to reach the recording step.
        RecordMainActivity a = Robolectric.buildActivity(RecordMainActivity.class, new Intent()).setup().get();
        Intent rec = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(QupaiRecordActivity.class, rec).setup().get();
        // Removes the recorded file at the path RecordResult reads from the result intent, before
        // the result is delivered.
        new File(new RecordResult(shadowOf(page).getResultIntent()).getPath()).delete();
        shadowOf(a).receiveResult(rec, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Drains every started intent; none of them may be the upload screen.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertNotEquals(UpLoadVideoAddCommentActivity.class.getName(), i.getComponent().getClassName());
        }
        assertTrue(a.isFinishing());
    }
}
