/*
 * Stand-in (stubs/host) for the phone's album as MediaStore serves it, registered by AppHost under
 * MediaStore's authority: a few plain pictures and one video in DCIM/Camera of the mounted external
 * storage, listed in an in-memory database that answers the app's queries (content://media/external/
 * images/media, .../images/thumbnails, .../video/media, each also with a row id).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

public class Album extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER,"
                + " orientation INTEGER, bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, title TEXT,"
                + " mime_type TEXT, duration INTEGER)");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Color[][] colours = {{Color.ORANGE, Color.RED}, {Color.CYAN, Color.BLUE}, {Color.GREEN, Color.DARK_GRAY}};
        try {
            for (int i = 0; i < colours.length; i++) {
                File picture = new File(dir, "IMG_" + (i + 1) + ".jpg");
                BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setPaint(new GradientPaint(0, 0, colours[i][0], 640, 480, colours[i][1]));
                g.fillRect(0, 0, 640, 480);
                g.dispose();
                ImageIO.write(image, "jpg", picture);
                db.execSQL("INSERT INTO images (_data, _size, date_modified, orientation, bucket_id, bucket_display_name,"
                        + " mime_type, width, height) VALUES (?, ?, ?, 0, 'camera', 'Camera', 'image/jpeg', 640, 480)",
                        new Object[]{picture.getPath(), picture.length(), picture.lastModified() / 1000});
            }
            File video = new File(dir, "VID_1.mp4");
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[64 * 1024]);
            }
            db.execSQL("INSERT INTO video (_data, _size, title, mime_type, duration) VALUES (?, ?, 'VID_1', 'video/mp4', 10000)",
                    new Object[]{video.getPath(), video.length()});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        SQLiteQueryBuilder q = new SQLiteQueryBuilder();
        q.setTables(path.contains("video") ? "video" : path.contains("thumbnails") ? "thumbnails" : "images");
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

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
