/*
 * Queries the device's external MediaStore image table for recent photos and per-bucket albums,
 * turning cursor rows into LocalPhotoInfo and QQAlbumInfo objects, and keeps process-wide static
 * state around them. Public queries build a cursor through the private queryImages or a direct
 * ContentResolver query, then pass it to getImageList, which drops rows whose file is missing and,
 * when a minimum size is given, checks pixel sizes through getWHByPath and its packed-int cache.
 * Results feed static caches (albumCache, cacheRecentImages, lastModify) that getCacheBuckets,
 * getCacheRecentBucket and getCacheLastModify return without querying, so those give null or 0
 * until the matching query has run. The class also carries the last-viewed album through static
 * fields, intent extras and SharedPreferences, and applies activity transition animations.
 */
package com.rallerel.mglive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.rallerel.mglive.R;
import com.rallerel.mglive.ui.discovery.publisher.pic.LocalPhotoInfo;
import com.rallerel.mglive.ui.discovery.publisher.pic.QQAlbumInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumUtil {
    public static final String ALBUM_FILE_NAME = "album_file";
    public static final String ALBUM_KEY_ID = "album_key_id";
    public static final String ALBUM_KEY_NAME = "album_key_name";
    public static final String IS_RECODE_LAST_ALBUMPATH = "PhotoConst.IS_RECODE_LAST_ALBUMPATH";
    public static final String ALBUM_ID = "ALBUM_ID";
    public static final String LAST_ALBUMPATH = "PhotoConst.LAST_ALBUMPATH";
    public static final long PHOTO_SLOT_TIME = 300000;// 5分钟
    public static final int PHOTO_SELECT_ITEM_MAX = 20;
    public static final int PHOTO_WIDTH = 170;
    public static final int PHOTO_HEIGHT = 170;
    /**
     * Orders rows by _ID descending, newest insert first; in queryBuckets the grouped rows expose
     * MAX(_id) under that same name.
     */
    private static final String BUCKET_ORDER_BY = MediaStore.Images.Media._ID + " DESC";
    private static final String BUCKET_COUNT_WHERE = "_size>0";
    /**
     * With the selection placed inside the parentheses of a WHERE clause, this text closes that
     * clause and appends GROUP BY (1), grouping rows by the first projected column, the bucket id;
     * the provider's own closing parenthesis completes "(1".
     */
    private static final String BUCKET_SELECTION = "_size>0"
            + ") GROUP BY (1";
    public static final String[] PROJECTION_THUMB = {
            MediaStore.Images.Media.DATA};
    /**
     * Bucket id comes first so GROUP BY (1) groups per bucket, and MAX(_id) gives each group the
     * id of its newest image.
     */
    private static final String[] PROJECTION_BUCKET = {
            ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
            "MAX(" + ImageColumns._ID + ") as " + ImageColumns._ID,
            ImageColumns.DATE_MODIFIED, ImageColumns.DATA, ImageColumns._ID, ImageColumns.ORIENTATION};
    /**
     * Single-column count; queryNumEntries reads it as column 0 of the first row.
     */
    private static final String[] PROJECTION_BUCKET_COUNT = {"count( " + ImageColumns.DATA + ") as count"};
    private static final String TAG = AlbumUtil.class.getSimpleName();
    /**
     * Largest side that fits the 16 bits each dimension gets in the packed value built by
     * getWHByPath.
     */
    private static final int MAX_PHOTO_WIDTH_OF_CACHE = 0xffff;
    private static final int MAX_PHOTO_HEIGHT_OF_CACHE = 0xffff;
    private static final String IMAGE_ORDER_BY = MediaStore.Images.Media._ID + " DESC";
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    public static int albumListFirstVisiblePos = 0;
    /**
     * Last list stored by queryRecentImages and read by getCacheRecentBucket; it is replaced only
     * when that query gets through without an exception.
     */
    static List<LocalPhotoInfo> cacheRecentImages;
    /**
     * Chosen once in the static block; getImageList expects the WIDTH column to be present exactly
     * when its isHighVer argument is true.
     */
    static String[] columns;
    private static List<QQAlbumInfo> albumCache;
    /**
     * Largest DATE_MODIFIED (MediaStore seconds) seen by getImageList or queryBuckets; it is
     * raised, never lowered.
     */
    private static long lastModify=0;
    /**
     * Path to packed width/height, filled by getWHByPath; this class never removes entries.
     */
    private static Map<String, Integer> pathWHMap = new HashMap<String, Integer>();
    public static String sLastAlbumPath = "";
    public static String sLastAlbumId;
    public static String sLastAlbumName;
    public static HashMap<String, Integer> sLastAlbumPhotoCountMap = new HashMap<String, Integer>();
    public static long sLastAlbumRecordTime = 0;
    public static HashMap<String, Pair<String, String>> sSelectItemAlbum = new HashMap<>();
    public static HashMap<String, LinkedHashMap<String, Integer>> sSelectItemPosMap = new HashMap<String, LinkedHashMap<String, Integer>>();
    static {
        dateFormatter.applyPattern("yyyy-MM-dd:HH:mm:ss:SSS");
        // The WIDTH column exists only from API 16 (JELLY_BEAN), so older versions query without
        // it and getImageList decodes image bounds instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            columns = new String[]{
                    ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_MODIFIED, ImageColumns.ORIENTATION, ImageColumns.SIZE, ImageColumns.WIDTH
            };
        } else {
            columns = new String[]{
                    ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_MODIFIED, ImageColumns.ORIENTATION, ImageColumns.SIZE
            };
        }
    }

    /**
     * 查询最后添加的图片 返回：{@link LocalPhotoInfo}
     */
    public static List<LocalPhotoInfo> queryImages(Context ctx, String selection, int limit, boolean isContainGif) {
        List<LocalPhotoInfo> imageList = new ArrayList<LocalPhotoInfo>();
        Cursor imageCursor = null;
        try {
            // limit caps both the rows the query returns and the items kept; limitWidth -1 turns
            // off size filtering, so each row with an existing file is kept.
            imageCursor = queryImages(ctx, selection, null, limit);
            getImageList(imageCursor, imageList, -1, isContainGif, limit, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        } catch (Exception e) {
            // A failing query or cursor read returns whatever was collected so far; finally still
            // closes the cursor.
            return imageList;
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }

        return imageList;
    }

    /**
     * Appends one LocalPhotoInfo per row whose DATA path is an existing file, stopping once
     * maxCount items were added when maxCount > 0. With limitWidth > 0 a row is kept only if its
     * width or height reaches limitWidth; on isHighVer the decode is done only for rows whose
     * WIDTH reads 0, since the high-version selections already filter size in SQL. isHighVer must
     * match whether columns includes WIDTH, or getColumnIndexOrThrow throws.
     */
    private static void getImageList(Cursor imageCursor, List<LocalPhotoInfo> imageList, int limitWidth, boolean isContainGif, int maxCount, boolean isHighVer) {
        final int count = imageCursor.getCount();
        if (count > 0) {
            final int columnData = imageCursor.getColumnIndexOrThrow(ImageColumns.DATA);
            final int orientationColumnId = imageCursor.getColumnIndexOrThrow(ImageColumns.ORIENTATION);
            final int modifiedColumnId = imageCursor.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);
            int widthId = 0;
            if (isHighVer) {
                widthId = imageCursor.getColumnIndexOrThrow(ImageColumns.WIDTH);
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth/outHeight for getWHByPath without allocating
            // pixel memory.
            options.inJustDecodeBounds = true;
            int[] whArray = new int[2];
            int tempCount = 0;
            boolean isWidthNull = false;
            while (imageCursor.moveToNext()) {
                String imagePath = imageCursor.getString(columnData);
                long modifiedTime = imageCursor.getLong(modifiedColumnId);
                // Runs for every row read, including rows later skipped or the row at which the
                // cap breaks the loop.
                if (lastModify < modifiedTime) {
                    lastModify = modifiedTime;
                }
                if (isHighVer) {
                    int width = imageCursor.getInt(widthId);
                    // A zero width, which is also what a NULL column reads as, marks the row for a
                    // bounds decode below.
                    if (width == 0) {
                        isWidthNull = true;
                    }
                }
                // Checked before the row is used: with maxCount 20, the row read after the 20th
                // add ends the loop.
                if (maxCount > 0 && tempCount >= maxCount) {
                    break;
                }
                if (imagePath != null) {
                    File f = new File(imagePath);
                    if (!f.exists()) {
                        continue;
                    }
                    // Decodes only when SQL gave no usable width: always below JELLY_BEAN, or for
                    // a zero-width row above it. Example: limitWidth 200 and a 150x300 image is
                    // kept because height 300 >= 200.
                    if (limitWidth > 0 && (!isHighVer || isWidthNull )) {
                        getWHByPath(imagePath, options, whArray);
                        if (whArray[0] >= limitWidth || whArray[1] >= limitWidth) {
                            LocalPhotoInfo photoInfo = new LocalPhotoInfo();
                            photoInfo.path = imagePath;
                            photoInfo.modifiedDate = modifiedTime;
                            photoInfo.orientation = imageCursor.getInt(orientationColumnId);
                            imageList.add(photoInfo);
                            tempCount++;
                        }
                    } else {
                        // Accepted without decoding: either no size limit was asked for, or the
                        // query's width filter already applied to this row.
                        LocalPhotoInfo photoInfo = new LocalPhotoInfo();
                        photoInfo.path = imagePath;
                        photoInfo.modifiedDate = imageCursor.getLong(modifiedColumnId);
                        photoInfo.orientation = imageCursor.getInt(orientationColumnId);
                        imageList.add(photoInfo);
                        tempCount++;
                    }
                }
                isWidthNull = false;
            }
        }
    }

    /**
     * With limit > 0 a "limit" query parameter is added to the URI for the provider to cap the row
     * count; otherwise the plain URI returns all matching rows, highest id first.
     */
    private static Cursor queryImages(Context context, String selection, String[] selectionArgs, int limit) {
        Uri uri = null;
        if (limit > 0) {
            final Uri.Builder builder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    .buildUpon();
            builder.appendQueryParameter("limit", String.valueOf(limit));
            uri = builder.build();
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        return context.getContentResolver().query(uri,
                columns, selection,
                selectionArgs, IMAGE_ORDER_BY);
    }

    /**
     * 查询最后添加的图片 返回： {@link LocalPhotoInfo}
     *
     * @param limitWidth 查询结果大于宽度为限制条件的
     * @param limit      需要查询的张数
     */
    public static List<LocalPhotoInfo> queryRecentImages(Context ctx, int limitWidth, int limit, boolean isContainGif) {
        // limit must be positive because it caps both the rows fetched and the items kept.
        if (limit <= 0) {
            throw new IllegalArgumentException("limit must be great than 0");
        }
        Cursor imageCursor = null;
        List<LocalPhotoInfo> imageList = new ArrayList<LocalPhotoInfo>();
        boolean isHighVer = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            isHighVer = true;
        }
        try {
            if (isHighVer) {
                // Keeps rows whose width or height reaches limitWidth plus rows with unknown size,
                // whose dimensions getImageList then decodes; the trailing ") GROUP BY (_data"
                // relies on the same parenthesis wrapping as BUCKET_SELECTION and groups rows
                // sharing a file path. The first argument binds "_size>?" to 0.
                String selector = "_size>?" + " and (width>=? or width IS NULL or height>=? or height IS NULL )"
                        + ") GROUP BY (_data";

                imageCursor = queryImages(ctx, selector, new String[]{String.valueOf(0), String.valueOf(limitWidth), String.valueOf(limitWidth)}, limit);
                getImageList(imageCursor, imageList, limitWidth, isContainGif, limit, isHighVer);
            } else {
                // Without a width column, six times the limit is fetched (limit 20 gives 120 rows)
                // of files over 10000 bytes, because decoded-size filtering may reject many;
                // getImageList still stops at limit kept items.
                String selection = "_size>10000 ) GROUP BY (_data";
                int realLimit = limit * 6;
                final Uri.Builder builder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        .buildUpon();
                builder.appendQueryParameter("limit", String.valueOf(realLimit));
                Uri uri = builder.build();
                imageCursor = ctx.getContentResolver().query(uri,
                        columns, selection,
                        null, IMAGE_ORDER_BY);
                getImageList(imageCursor, imageList, limitWidth, isContainGif, limit, isHighVer);
            }
            cacheRecentImages = imageList;
        } catch (Exception e) {
            return imageList;
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }

        return imageList;
    }

    /**
     * Writes width into whArray[0] and height into whArray[1], decoding the file only on a cache
     * miss. What that decode reads depends on the caller's options; getImageList sets
     * inJustDecodeBounds so only the header is read.
     */
    private static void getWHByPath(String imagePath, BitmapFactory.Options options, int[] whArray) {
        Integer whObj = pathWHMap.get(imagePath);
        int w;
        int h;
        if (whObj == null) {
            BitmapFactoryInstrumentation.decodeFile(imagePath, options);
            w = options.outWidth;
            h = options.outHeight;
            // width and height are packed into one int, so only sizes fitting 16 bits are cached
            if (options.outWidth <= MAX_PHOTO_WIDTH_OF_CACHE && options.outHeight <= MAX_PHOTO_HEIGHT_OF_CACHE) {
                // Example: 1080x1920 packs as 1080 << 16 = 70778880, OR 1920 = 70780800.
                int wh = ((options.outWidth << 16) & 0xffff0000) | (options.outHeight & 0xffff);
                whObj = wh;
                pathWHMap.put(imagePath, whObj);
            }
        } else {
            // Unpacks 70780800 to 70780800 >> 16 = 1080 and & 0xffff = 1920; masking after the
            // shift also drops sign bits when width is 32768 or more and the packed int is
            // negative.
            w =  ((whObj >> 16) & 0xffff);
            h = (whObj & 0xffff);
        }
        whArray[0] = w;
        whArray[1] = h;

    }

    /**
     * List from the last queryBuckets call that finished its first loop; null before that or after
     * clearCache.
     */
    public static List<QQAlbumInfo> getCacheBuckets() {
        return albumCache;
    }

    public static long getCacheLastModify() {
        return lastModify;
    }

    public static List<QQAlbumInfo> queryBuckets(Context context, int type, boolean isContainGif) {
        ArrayList<QQAlbumInfo> bucketList = new ArrayList<QQAlbumInfo>();
        Cursor cursor = null;
        try {
            // One row per bucket thanks to BUCKET_SELECTION's grouping, carrying that bucket's
            // cover data.
            cursor = context
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            PROJECTION_BUCKET, BUCKET_SELECTION, null,
                            BUCKET_ORDER_BY);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
                    String name = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                    // Rows with an empty bucket id or display name are skipped and yield no album.
                    if (TextUtils.isEmpty(bucketId) || TextUtils.isEmpty(name)) {
                        continue;
                    }
                    QQAlbumInfo bucketInfo = new QQAlbumInfo();
                    bucketInfo.name = name;
                    bucketInfo._id = bucketId;
                    // Guards against a bucket arriving in more than one row; the check relies on
                    // QQAlbumInfo's equals.
                    if (!bucketList.contains(bucketInfo)) {
                        String imagePath = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
                        long imageDate = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_MODIFIED));
                        long coverId = cursor.getLong(cursor.getColumnIndex(ImageColumns._ID));
                        bucketInfo.cover = new LocalPhotoInfo();
                        bucketInfo.coverDate = imageDate;
                        bucketInfo.cover.path = imagePath;
                        bucketInfo.cover._id = coverId;
                        bucketInfo.cover.modifiedDate = imageDate;

                        if (lastModify < imageDate) {
                            lastModify = imageDate;
                        }
                        bucketInfo.cover.orientation =cursor.getInt(cursor.getColumnIndex(ImageColumns.ORIENTATION));
                        bucketList.add(bucketInfo);
                    }
                }

                // The cache gets the list before counts are filled; the counts below are written
                // into the same objects, so the cache holds them once the loop ends.
                albumCache = bucketList;
                String selection;
                for (QQAlbumInfo bucketInfo : bucketList) {
                    // Example selection: bucket_id='12345' and _size>0; one count query runs per
                    // bucket, so n albums cost n + 1 queries.
                    selection = ImageColumns.BUCKET_ID + "='"
                            + bucketInfo._id + "' and " + "_size>0";

                    bucketInfo.imageCount = queryNumEntries(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            PROJECTION_BUCKET_COUNT, selection);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return bucketList;
    }

    /**
     * Returns info for the first row whose path is a non-empty existing file, reading no later
     * rows; with limitSize > 0 and that first file below the size, the result has no path set.
     * With no such row an empty LocalPhotoInfo is returned.
     */
    private static LocalPhotoInfo getFirstPhotoInfo(Cursor imageCursor, int limitSize) {
        final LocalPhotoInfo cover = new LocalPhotoInfo();
        final int columnData = imageCursor.getColumnIndexOrThrow(ImageColumns.DATA);
        final int columnId = imageCursor.getColumnIndexOrThrow(ImageColumns._ID);
        final int modifiedColumnId = imageCursor.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        int[] whArray = new int[2];
        while (imageCursor.moveToNext()) {
            String imagePath = imageCursor.getString(columnData);
            long id = imageCursor.getLong(columnId);
            if (imagePath == null || imagePath.length() <=0) {
                continue;
            }
            File file = new File(imagePath);
            if (!file.exists() || !file.isFile()) {
                continue;
            }
            if (limitSize > 0) {
                getWHByPath(imagePath, options, whArray);
                if (whArray[0]  >= limitSize || whArray[1] >= limitSize) {
                    cover._id = id;
                    cover.path = imagePath;
                    cover.modifiedDate = imageCursor.getLong(modifiedColumnId);
                }
            } else {
                cover._id = id;
                cover.path = imagePath;
                cover.modifiedDate = imageCursor.getLong(modifiedColumnId);
            }
            break;
        }
        return cover;
    }

    /**
     * Builds the recent album from the list stored by queryRecentImages; null until that list
     * exists and is non-empty. The id "$RecentAlbumId" matches the one queryRecentBucket uses.
     */
    public static QQAlbumInfo getCacheRecentBucket() {
        QQAlbumInfo albumInfo = null;
        if (cacheRecentImages != null && cacheRecentImages.size() > 0) {
            albumInfo = new QQAlbumInfo();
            albumInfo._id = "$RecentAlbumId";
            albumInfo.name = "最近照片";
            albumInfo.cover = cacheRecentImages.get(0);
            albumInfo.imageCount = cacheRecentImages.size();
        }
        return albumInfo;
    }

    public static QQAlbumInfo queryRecentBucket(Context ctx, int limitSize, int limit, boolean isContainGif) {
        if (limit <= 0) {
            throw new IllegalArgumentException("limit must be great than 0");
        }
        Cursor imageCursor = null;
        QQAlbumInfo albumInfo = new QQAlbumInfo();
        albumInfo._id = "$RecentAlbumId";
        albumInfo.name = "最近照片";
        albumInfo.cover = new LocalPhotoInfo();
        boolean isHighVer = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            isHighVer = true;
        }
        if (isHighVer) {
            // Unlike queryRecentImages, rows with NULL width or height are excluded here; the
            // doubled ")" closes both the width group and the provider's parentheses before GROUP
            // BY.
            String selection = "_size>?" + " and (width>=? or height>=? "
                    + ")) GROUP BY (_data";
            try {

                imageCursor = queryImages(ctx, selection, new String[]{String.valueOf(0), String.valueOf(limitSize), String.valueOf(limitSize)}, limit);
                // With gifs included, imageCount is the raw number of cursor rows, at most limit.
                int count = imageCursor.getCount();
                List<LocalPhotoInfo> imageList = new ArrayList<LocalPhotoInfo>();
                // When isContainGif is false, rows pass through getImageList and imageCount
                // becomes the number of kept items instead.
                if (!isContainGif) {
                    getImageList(imageCursor, imageList, limitSize, isContainGif, limit, isHighVer);
                    count = imageList.size();
                }
                albumInfo.imageCount = count;

                if (count > 0) {
                    if (!isContainGif) {
                        albumInfo.cover = imageList.get(0);
                    } else {
                        // getImageList did not move the cursor in this branch, so
                        // getFirstPhotoInfo scans from the first row with no size limit.
                        albumInfo.cover = getFirstPhotoInfo(imageCursor, -1);
                    }
                }

                albumInfo.imageCount = count;
            } catch (Exception e) {
                return albumInfo;
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
        } else {
            String selection = "_size>0" + ") GROUP BY (_data";
            // Same six-times overfetch as in queryRecentImages, for the same decode-based
            // filtering.
            int realLimit = limit * 6;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            List<LocalPhotoInfo> imageList = new ArrayList<LocalPhotoInfo>();
            try {
                final Uri.Builder builder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        .buildUpon();
                builder.appendQueryParameter("limit", String.valueOf(realLimit));
                Uri uri = builder.build();
                imageCursor = ctx.getContentResolver().query(uri,
                        columns, selection,
                        null, IMAGE_ORDER_BY);
                getImageList(imageCursor, imageList, limitSize, isContainGif, limit, isHighVer);
                // Counts kept items, so the recent album reports at most limit photos.
                albumInfo.imageCount = imageList.size();
                if (imageList.size() > 0) {
                    LocalPhotoInfo info = imageList.get(0);
                    albumInfo.cover = info;
                    albumInfo.coverDate = info.modifiedDate;
                }
            } catch (Exception e) {
                return albumInfo;
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
        }


        return albumInfo;
    }

    public static int queryNumEntries(Context context, Uri uri, String[] projection,
                                      String selection) {
        return queryNumEntries(context, uri, projection, selection, null);
    }


    /**
     * Returns the int in the first column of the first row, as produced by the count projection;
     * any Throwable, a null cursor or an empty result yields 0.
     */
    public static int queryNumEntries(Context context, Uri uri, String[] projection,
                                      String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * XOrY picks the horizontal or vertical animation pair and InOrOut picks entering or leaving;
     * overridePendingTransition affects the transition just started, so this belongs right after
     * startActivity or finish.
     */
    public static void anim(Activity activity, boolean XOrY, boolean InOrOut) {
        if (XOrY) {
            if (InOrOut) {
                XInAnim(activity);
            } else {
                XOutAnim(activity);
            }

        } else {
            if (InOrOut) {
                YInAnim(activity);
            } else {
                YOutAnim(activity);
            }

        }
    }

    private static void XInAnim(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_new,
                R.anim.activity_out);
    }

    private static void XOutAnim(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_back,
                R.anim.activity_finish);
    }

    private static void YInAnim(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_2_enter_in,
                R.anim.activity_2_enter_out);
    }

    private static void YOutAnim(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_2_back_in,
                R.anim.activity_2_back_out);
    }

    /**
     * 根据本地存储路径获取url地址
     */
    public static URL getFileURL(String path) {
        URL url = null;
        File file = new File(path);
        try {
            // Example: "/sdcard/a.jpg" becomes "file:/sdcard/a.jpg?thumb=true"; if either URL step
            // throws, null is returned.
            url = file.toURL();
            String urlStr = url.toString();
            urlStr += "?thumb=true";
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
        }
        return url;
    }

    public static void returnToInitActivity(Activity activity, Class<?> clazz, Intent intent) {
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of clazz to the front, finishing
        // activities above it and delivering the intent to it.
        intent.setClass(activity, clazz);
        intent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Runs after startActivity so the leaving animation applies to that transition.
        anim(activity, true, false);
    }

    public static int getAlbumListFirstVisiblePos() {
        return albumListFirstVisiblePos;
    }

    public static URL generateAlbumThumbURL(LocalPhotoInfo photoInfo, int gridWidth) {
        String protocol = "albumthumb";
        URL url = null;
        // Sets a square thumb size on photoInfo before getUrl reads it, so the order of these
        // steps matters; the caller's object is changed.
        photoInfo.thumbWidth = gridWidth;
        photoInfo.thumbHeight = gridWidth;
        String urlPath = LocalPhotoInfo.getUrl(photoInfo);
        try {
            // URL needs a registered handler for the "albumthumb" protocol; without one the
            // constructor throws and null is returned.
            url = new URL(protocol, "", urlPath);
        } catch (MalformedURLException e) {
        }
        return url;
    }

    /**
     * Only the bucket cache is dropped; cacheRecentImages, pathWHMap and lastModify keep their
     * values.
     */
    public static void clearCache() {
        albumCache = null;
    }
    /**
     * Leaves sLastAlbumPath null rather than its initial empty string, so readers must allow null.
     */
    public static void clearLastAlbumInfo() {
        sLastAlbumPhotoCountMap.clear();
        sLastAlbumPath = null;
        sLastAlbumRecordTime = 0;
        sLastAlbumId = null;
        sLastAlbumName = null;
    }
    public static void clearSelectItemInfo() {
        sSelectItemAlbum.clear();
        sSelectItemPosMap.clear();
    }

    /**
     * 将最后的相册id及路径存入intent
     */
    public static void putRecordLastPosData(Intent intent, String albumId, String path, boolean isRecord) {
        // When isRecord is false the intent is left untouched and RecordLastPosByIntent will
        // ignore it.
        if (isRecord) {
            intent.putExtra(IS_RECODE_LAST_ALBUMPATH,isRecord);//是否用intent传递当前展示位置信息
            intent.putExtra(ALBUM_ID,albumId);
            intent.putExtra(LAST_ALBUMPATH, path);
        }
    }

    public static void RecordLastPosByIntent(Intent intent) {
        // Reads the extras written by putRecordLastPosData; both id and path must be present, but
        // only the path and the current time are stored.
        boolean isRecordLastPos = intent.getBooleanExtra(AlbumUtil.IS_RECODE_LAST_ALBUMPATH, false);
        if (isRecordLastPos) {
            String lastAlbumId = intent.getStringExtra(ALBUM_ID);
            String lastPathString = intent.getStringExtra(LAST_ALBUMPATH);
            if (lastPathString != null && lastAlbumId != null) {
                AlbumUtil.sLastAlbumPath = lastPathString;
                sLastAlbumRecordTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Updates the static fields and persists them; commit writes synchronously on the calling
     * thread.
     */
    public static void putLastAlbumInfo(Context context, String id, String name) {
        SharedPreferences sp = context.getSharedPreferences(ALBUM_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        sLastAlbumId = id;
        sLastAlbumName = name;
        editor.putString(ALBUM_KEY_ID, sLastAlbumId);
        editor.putString(ALBUM_KEY_NAME, sLastAlbumName);
        editor.commit();
    }

    public static String getLastAlbumId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ALBUM_FILE_NAME, Context.MODE_PRIVATE);
        // Reads the stored preference, not sLastAlbumId; null until putLastAlbumInfo has run.
        return sp.getString(ALBUM_KEY_ID, null);
    }

    public static String getLastAlbumName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ALBUM_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(ALBUM_KEY_NAME, null);
    }
}
