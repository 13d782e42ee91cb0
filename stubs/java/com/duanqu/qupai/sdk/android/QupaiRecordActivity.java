/*
 * Stand-in for the qupai recorder's record page (camera + encoder): on start it "records" - writes
 * a recording (a placeholder file of about 100 KB per second of the duration limit) and a
 * thumbnail PNG in the app's cache - and finishes with RESULT_OK and
 * "qupai.edit.result" {path, thumbnail[]}, as the recorder hands back its result.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class QupaiRecordActivity extends Activity {

    static final String EXTRA_DURATION = "qupai.duration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            File dir = new File(getCacheDir(), "qupai");
            dir.mkdirs();
            long stamp = System.currentTimeMillis();
            File video = new File(dir, "rec_" + stamp + ".mp4");
            File thumb = new File(dir, "rec_" + stamp + ".png");
            float seconds = getIntent().getFloatExtra(EXTRA_DURATION, 8f);
            byte[] chunk = new byte[100 * 1024];
            Arrays.fill(chunk, (byte) 'q');
            FileOutputStream out = new FileOutputStream(video);
            for (int s = 0; s < Math.max(1, (int) seconds); s++) {
                out.write(chunk);
            }
            out.close();
            Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.DKGRAY);
            FileOutputStream tout = new FileOutputStream(thumb);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, tout);
            tout.close();

            Bundle result = new Bundle();
            result.putString("path", video.getAbsolutePath());
            result.putStringArray("thumbnail", new String[]{thumb.getAbsolutePath()});
            setResult(RESULT_OK, new Intent().putExtra("qupai.edit.result", result));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
