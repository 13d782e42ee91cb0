/*
 * Inserts a media-store row describing an existing image file, then broadcasts a scan request for
 * the same file. A null path or a missing file stops before either step.
 */
package com.rallerel.mglive.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Image helpers of the publisher.
 */
public class ImageUtilsEx {

    /**
     * Puts a photo taken into the phone's album, so that the gallery (and the picture chooser) shows
     * it. A missing file is left alone.
     */
    public static void savePhotoToSysAlbum(Context context, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds, hence the division of milliseconds by 1000. The MIME
        // type is always image/jpeg, whatever the file actually holds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // A failed insert is only logged; the scan broadcast below is still sent for the file.
            L.e("ImageUtilsEx", e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
