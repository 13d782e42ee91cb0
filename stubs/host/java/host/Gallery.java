/*
 * Stand-in (stubs/host) for the phone's gallery app: answers ACTION_PICK for image/* with the
 * content uri of the album's first picture (Album), as the gallery does once a person picks one.
 * Not part of the app: AppHost.installCameraAndGallery makes it known to the package manager.
 */
package host;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class Gallery extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID)) {
            if (c != null && c.moveToFirst()) {
                setResult(RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0))));
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
