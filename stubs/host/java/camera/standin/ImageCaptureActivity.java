/* Stand-in (stubs/host) for the phone's camera app: answers android.media.action.IMAGE_CAPTURE (as the
 * publisher's "拍照" asks) by writing a plain picture file to the EXTRA_OUTPUT file (or the album's
 * file behind a content uri) and handing back RESULT_OK, as the camera does after a shot. No camera
 * is used. Not part of the app: AppHost.installCameraAndGallery makes it known to the package manager. */
package camera.standin;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With no EXTRA_OUTPUT this answers RESULT_CANCELED, whereas camera apps answer RESULT_OK
        // with a small Bitmap in the "data" extra. With one, a flat JPEG is written at once, with
        // no shot.
        int result = RESULT_CANCELED;
        if (output != null && output.getPath() != null) {
            try {
                File file = new File(output.getPath());
                if (ContentResolver.SCHEME_CONTENT.equals(output.getScheme())) {
                    // the album's uri for the file (Android hands one over for a file output)
                    Cursor c = getContentResolver().query(output, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                    c.moveToFirst();
                    file = new File(c.getString(0));
                    c.close();
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.rgb(0x8d, 0x6e, 0x63));
                FileOutputStream out = new FileOutputStream(file);
                picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                result = RESULT_OK;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(result);
        finish();
    }
}
