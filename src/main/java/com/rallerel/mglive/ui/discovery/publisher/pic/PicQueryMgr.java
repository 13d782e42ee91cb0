/*
 * Loads image lists from the external MediaStore images table. queryPicList posts a task to
 * ImgWorkThread. The task calls queryPicListOfAlbum, which runs either a recent-photos query or a
 * per-bucket query, then hands the list to the caller's IPicQueryFinished. Both queries share
 * getColumns and getOrderBy, so the newest _ID comes first. Each passes its cursor to
 * getImageList, which keeps only paths that exist on disk and stops at the requested count. The
 * single instance from getInstance holds the application ContentResolver that init sets.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.rallerel.mglive.common.MaxApplication;

import java.util.ArrayList;

public class PicQueryMgr implements IPicQuery
{

    private final static String TAG = PicQueryMgr.class.getSimpleName();

    private static PicQueryMgr mQuery = null;
    protected    Context mContext;
    private ContentResolver mResolver;
    private Uri URI_MEDIA = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Uri URI_THUMBNAILS = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

    /**
     * The first call creates the instance and runs init, so mResolver is set before any query.
     * Later calls reuse the same resolver.
     */
    public  static PicQueryMgr getInstance()
    {
        if(mQuery==null)
        {
            mQuery = new PicQueryMgr();
            mQuery.init();
        }

        return mQuery;
    }

    public void init(){
        mContext = MaxApplication.getApp().getApplicationContext();
        mResolver = mContext.getContentResolver();
    }

    @Override
    public void queryPicList(String aAlbumId,IPicQueryFinished aIPicQueryFinished) {
        // Returns at once. The query runs in QueryPicListOfAlbumRunnable on the work thread, and
        // the result arrives only through the callback.
        ImgWorkThread.getInstance().postToWorkThread(new QueryPicListOfAlbumRunnable(aAlbumId, aIPicQueryFinished));
    }


    private String[] getColumns() {
        return new String[] { ImageColumns._ID,
                ImageColumns.DATA,
                ImageColumns.DATE_MODIFIED,
                ImageColumns.ORIENTATION,
                ImageColumns.SIZE,};
    }

    /**
     * 查询指定相册的照片列表
     * @param aAlbumId
     * @return
     */
    public ArrayList<PicItem> queryPicListOfAlbum(String aAlbumId ) {
        ArrayList<PicItem> aryPicList=null;
        // A null id or RECENT_ALBUM_ID selects recent photos, capped at 100. Any other id is
        // treated as a bucket id, capped at 800.
        if(aAlbumId!=null && !PicQueryConstants.RECENT_ALBUM_ID.equals(aAlbumId))
        {
            //查询指定相册
            aryPicList = queryAlbumPics( aAlbumId, PicQueryConstants.RECENT_PHOTO_MIN_WIDTH, PicQueryConstants.MAX_SINGLE_PHOTO_NUM, false);
        }else
        {
            //最近照片
            aryPicList = queryRecentPics( PicQueryConstants.RECENT_PHOTO_MIN_WIDTH, PicQueryConstants.MAX_RECENT_PHOTO_NUM, false);
        }

        return aryPicList;
    }


    /**
     * 查询最近照片
     * @param aMinWidth 最近照片最小宽度
     * @param aNumOfReq 需求数
     * @param aIsContainGif 是否包含Gif图片
     * @return
     */
    private ArrayList<PicItem> queryRecentPics( int aMinWidth, int aNumOfReq, boolean aIsContainGif) {
        ArrayList<PicItem> aryPicList = new ArrayList<PicItem>();

        //在selection中拼接 GROUP BY，按路径去重
        String selection = MediaStore.Images.Media.SIZE + ">10000"
                +" ) GROUP BY (" + "_data";

            Uri.Builder uriBuilder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
            uriBuilder.appendQueryParameter("limit", String.valueOf(aNumOfReq));
            Uri uri = uriBuilder.build();

            // The selection keeps rows with SIZE over 10000. It then closes a parenthesis and
            // opens one, so that, placed inside the provider's parenthesised WHERE clause, it adds
            // GROUP BY _data and rows sharing a path collapse to one. The count cap is applied by
            // getImageList, not by this query.
            Cursor cursor = mResolver.query(URI_MEDIA,
                    getColumns(),
                    selection,
                    null,
                    getOrderBy());

        if (cursor != null) {
            try {
                getImageList(cursor,aryPicList,aMinWidth, aNumOfReq,aIsContainGif);
            } catch (Exception e)
            {
                Log.d(TAG, e.getMessage());
            }finally {
                if(cursor!=null)
                {
                    cursor.close();
                }
            }
        }


        return aryPicList;
    }


    /**
     *   查询指定相册的照片
     * @param aAlbumId
     * @param aMinWidth 最近照片最小宽度
     * @param aNumOfReq 需求数
     * @param aIsContainGif 是否包含Gif图片
     * @return
     */
    private ArrayList<PicItem> queryAlbumPics(String aAlbumId, int aMinWidth, int aNumOfReq, boolean aIsContainGif) {
        ArrayList<PicItem> aryPicList = new ArrayList<PicItem>();

        String selection = null;
        // Matches rows whose BUCKET_ID equals aAlbumId, passed as a bind argument.
        selection = MediaStore.Images.Media.BUCKET_ID + "=?";


        Cursor cursor = mResolver.query(URI_MEDIA,
                getColumns(),
                selection,
                new String[] { aAlbumId },
                getOrderBy());

        if (cursor != null) {
            try {
                getImageList(cursor,aryPicList, aMinWidth, aNumOfReq, aIsContainGif);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }finally{
                if(cursor!=null)
                {
                    cursor.close();
                }
            }
        }

        return aryPicList;
    }

    /**
     * 解析cursor的图片
     * @param aCursor
     * @param aryPicList
     * @param aMinWidth 最近照片最小宽度
     * @param aNumOfReq 需求数
     * @param aIsContainGif 是否包含Gif图片
     */
    private static void getImageList(Cursor aCursor,ArrayList<PicItem> aryPicList,int aMinWidth, int aNumOfReq, boolean aIsContainGif) {
        // Only paths that exist on disk are added (a .gif only with aIsContainGif), and rows left
        // out do not count toward aNumOfReq.
        int num = aCursor.getCount();

        if (num > 0) {
            int inc = 0;

            if (aCursor.moveToFirst()) {
                // The count is checked only after a row has been examined, and the loop stops once
                // inc reaches aNumOfReq or the rows run out. For example, if 3 of the first 103
                // rows point to deleted files, it reads 103 rows to collect 100 items.
                do {
                    String path = aCursor.getString(aCursor.getColumnIndexOrThrow(ImageColumns.DATA));
                    Long orientation = aCursor.getLong(aCursor.getColumnIndexOrThrow(ImageColumns.ORIENTATION));

                    if(Utils.fileExists(path) && (aIsContainGif || !path.toLowerCase().endsWith(".gif"))){//如果文件存在
                        PicItem item = new PicItem(orientation,path,null);
                        aryPicList.add(item);
                        inc++;
                    }
                }while (inc < aNumOfReq && aCursor.moveToNext());
            }
            // The cursor is closed here, so callers must not read from it after this returns.
            aCursor.close();
        }
    }


    /**
     * Looks up the thumbnail file path for an image id. Returns the first matching DATA value, or
     * null when there is no cursor or no row.
     */
    private String queryMediaThumbPath(String id)
    {
        String path = null;
        Cursor cursor = mResolver.query(URI_THUMBNAILS,
                new String[] { MediaStore.Images.Thumbnails.DATA },
                MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                new String[] { id },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Descending _ID puts the most recently inserted rows first, which is what makes the first
     * rows the recent ones.
     */
    private String getOrderBy(){

        return ImageColumns._ID + " desc"; //mediaId排序
    }

    /**
     * 查询指定相册的照片-的任务
     */
    private class QueryPicListOfAlbumRunnable implements Runnable {
        String mAlbumId;
        IPicQueryFinished mCallback;


        public QueryPicListOfAlbumRunnable(String aAlbumId, IPicQueryFinished aIPicQueryFinished ) {
            mAlbumId = aAlbumId;
            mCallback = aIPicQueryFinished;
        }

        @Override
        public void run() {
            ArrayList<PicItem> aryPicList=queryPicListOfAlbum(mAlbumId);

            // The callback is called directly from run, on the thread executing this task. A UI
            // callback must switch threads itself, and a null callback throws here.
            mCallback.onQueryPicFinished(aryPicList);
        }
    }

}
