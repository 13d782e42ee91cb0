/*
 * Stand-in (stubs/host) for the phone's album as MediaStore serves it, registered by AppHost under
 * MediaStore's authority: a few plain pictures and one video in DCIM/Camera of the mounted external
 * storage, listed in an in-memory database that answers the app's queries and inserts (content://media/
 * external/images/media, .../images/thumbnails, .../video/media, each also with a row id), a
 * file scan, and opens a row's file.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Album extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, orientation INTEGER DEFAULT 0, bucket_id TEXT, bucket_display_name TEXT,"
                + " mime_type TEXT, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, title TEXT,"
                + " mime_type TEXT, duration INTEGER)");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Color[][] colours = {{Color.ORANGE, Color.RED}, {Color.CYAN, Color.BLUE}, {Color.GREEN, Color.DARK_GRAY}};
        try {
            for (int i = 0; i < colours.length; i++) {
                File picture = new File(dir, "IMG_" + (i + 1) + ".jpg");
                BufferedImage image = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setPaint(new GradientPaint(0, 0, colours[i][0], 1280, 960, colours[i][1]));
                g.fillRect(0, 0, 1280, 960);
                g.dispose();
                ImageIO.write(image, "jpg", picture);
                ContentValues v = file(picture, "image/jpeg");
                v.put("bucket_id", "camera");
                v.put("bucket_display_name", "Camera");
                v.put("width", 1280);
                v.put("height", 960);
                db.insert("images", null, v);
            }
            File video = new File(dir, "VID_1.mp4");
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[64 * 1024]);
            }
            ContentValues v = file(video, "video/mp4");
            v.put("title", "VID_1");
            v.put("duration", 10000);
            db.insert("video", null, v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static ContentValues file(File f, String mimeType) {
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_size", f.length());
        v.put("mime_type", mimeType);
        return v;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video" : uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        SQLiteQueryBuilder q = new SQLiteQueryBuilder();
        q.setTables(table(uri));
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            q.appendWhere("_id = ?");
            String[] withId = new String[args == null ? 1 : args.length + 1];
            withId[0] = last;
            if (args != null) {
                System.arraycopy(args, 0, withId, 1, args.length);
            }
            args = withId;
        }
        return q.query(db, projection, selection, args, null, null, order);
    }

    /**
     * A scan (Android asks for one when an app hands a camera a file to write) lists the file as a
     * picture and answers its content uri, which the camera then writes to.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name and extras are ignored here, so every call lists arg as a JPEG picture.
        // MediaStore's provider instead acts on the method it is given.
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file(new File(arg), "image/jpeg")));
        return out;
    }

    /** A picture's or video's file, opened by its content uri (a picked picture, say). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        // The type here depends only on the table. MediaStore answers the row's own MIME type for
        // a single item and a vnd.android.cursor.dir type for a whole collection.
        return table(uri).equals("video") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is deleted here and update likewise changes nothing, both answering 0 rows,
        // whereas MediaStore changes the matching rows and returns their count.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
