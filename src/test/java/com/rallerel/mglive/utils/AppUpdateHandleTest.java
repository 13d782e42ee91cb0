/*
 * Runs AppUpdateHandle.checkUpdate on a bare Activity against the TestBackend and waits for its
 * prompt. After accepting, it waits for the installer intent and checks it. The intent must be
 * ACTION_VIEW with the package-archive MIME type. Its data path must name a file holding exactly
 * the body the backend served for the package.
 */
package com.rallerel.mglive.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.common.io.Files;
import com.rallerel.mglive.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** An upgrade answer with an appUrl prompts, downloads the package and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateHandleTest {

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        TestBackend.backend();
        Activity activity = Robolectric.setupActivity(Activity.class);
        new AppUpdateHandle(activity).checkUpdate();
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the one found is kept in a
        // one-element array, which a lambda may write to where a local variable could not be.
        TestBackend.idleUntil(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The downloaded package is read back as UTF-8 text because the backend serves a short
        // text body as the package.
        String apk = Files.asCharSource(new File(started[0].getData().getPath()), StandardCharsets.UTF_8).read();
        assertEquals("mglive 1.1.0", apk);
    }
}
