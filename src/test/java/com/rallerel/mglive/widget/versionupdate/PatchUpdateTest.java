/*
 * Runs PatchUpdate.update against the TestBackend and waits for the newest patch file,
 * apatch/patch_2.apatch under the app's files directory. It checks that the "patch_version"
 * preferences hold "2" under "patch" and that the file holds the served text. The wait keys on the
 * file existing, so the preference is checked only once that file is in place.
 */
package com.rallerel.mglive.widget.versionupdate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.google.common.io.Files;
import com.rallerel.mglive.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** The patch answer's newest patch is downloaded, its version stored and the app takes it. */
@RunWith(RobolectricTestRunner.class)
public class PatchUpdateTest {

    @Test
    public void newestPatchIsDownloadedStoredAndAdded() throws Exception {
        TestBackend.backend();
        Application app = RuntimeEnvironment.getApplication();
        new PatchUpdate(app).update();
        File added = new File(app.getFilesDir(), "apatch/patch_2.apatch");
        TestBackend.idleUntil(added::exists);
        assertEquals("2", app.getSharedPreferences("patch_version", Context.MODE_PRIVATE).getString("patch", ""));
        assertEquals("apatch 1.0.0 2", Files.asCharSource(added, StandardCharsets.UTF_8).read());
    }
}
