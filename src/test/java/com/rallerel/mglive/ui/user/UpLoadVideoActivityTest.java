/*
 * Registers a content provider under the authority "gallery" that answers every query with one
 * video row. It then has UpLoadVideoActivity pick that video and pass its path to the upload
 * screen. The first click on the local upload button starts the pick and the second forwards the
 * chosen file, so both clicks and the result between them are needed.
 */
package com.rallerel.mglive.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.rallerel.mglive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A video picked from the gallery (its path in the _data column, wherever that is) goes to the upload screen. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadVideoActivityTest {

    /**
     * Ignores the uri, projection, selection and order, always returning the same one-row cursor.
     * Writes change nothing.
     */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "_data", "_size"});
            c.addRow(new Object[]{1, "clip", "/sdcard/DCIM/clip.mp4", 3});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picksFromGalleryThenUploads() {
        // Registered before the activity opens, so the activity's resolver can reach it when the
        // pick result arrives.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        UpLoadVideoActivity a = Robolectric.setupActivity(UpLoadVideoActivity.class);
        a.findViewById(R.id.btnLocalUpload).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any uri under the "gallery" authority works, since the provider ignores the path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/video/1")));
        a.findViewById(R.id.btnLocalUpload).performClick();
        // The upload screen receives the _data value of the provider's row.
        assertEquals("/sdcard/DCIM/clip.mp4", shadowOf(a).getNextStartedActivity().getStringExtra("KEY_VEDIO_FILE"));
    }
}
