/*
 * Constants PicQueryMgr uses to choose recent-photo mode by album id and to cap result counts at
 * 100 recent photos or 800 per album.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

public class PicQueryConstants
{
    /**
     * 最近照片相册ID
     */
    public final static String RECENT_ALBUM_ID = "$RecentAlbumId";

    /**
     * 最近照片相册名
     */
    public final static String RECENT_ALBUM_NAME = "最近照片";

    /**
     * 最大照片显示数量
     */
    public final static int MAX_RECENT_PHOTO_NUM = 100;

    /**
     * 最大相册照片显示数量
     */
    public final static int MAX_SINGLE_PHOTO_NUM = 800;

    /**
     * 最近照片最小显示长宽
     */
    public final static int RECENT_PHOTO_MIN_WIDTH = 100;

}
