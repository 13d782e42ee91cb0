/*
 * Plain data record for one local photo, with two static helpers: one packs the photo's path,
 * thumbnail size and modified date into a '|'-separated string, and the other reads them back from
 * a URL's file part.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import java.net.URL;

public class LocalPhotoInfo {
    public int index;
    public long _id;
    public String path;
    public int thumbWidth;
    public int thumbHeight;
    public int orientation;
    public long modifiedDate;
    public int selectStatus;
    public long fileSize;
    /**
     * Values for selectStatus.
     */
    public static final int PHOTO_SELECTED = 1;
    public static final int PHOTO_UNSELECTED = 2;
    public static final int PHOTO_LAST_SELECTED = 3;
    
    /**
     * Joins six fields with '|': path, width, height, modifiedDate, a 0 and a fixed literal. For
     * path /a.jpg at 200x150, modified 1000, it gives /a.jpg|200|150|1000|0| followed by the
     * literal. index is not written.
     */
    public static String getUrl(LocalPhotoInfo aLocalPhotoInfo)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(aLocalPhotoInfo.path);
        sb.append("|");
        sb.append(aLocalPhotoInfo.thumbWidth);
        sb.append("|");
        sb.append(aLocalPhotoInfo.thumbHeight);
        sb.append("|");
        sb.append(aLocalPhotoInfo.modifiedDate);
        sb.append("|");
        sb.append(0);
        sb.append("|");
        sb.append("201403010");
        
        return sb.toString();
    }
    
    /*
     * Url格式：path|width|height|modified_date|...，第7段（如有）为index
     * 解析失败时返回null
     * */
    public static LocalPhotoInfo parseUrl(URL aUrl)
    {
        LocalPhotoInfo info=null;
        try
        {
            String[] params = aUrl.getFile().split("\\|");
            info = new LocalPhotoInfo();
            info.path = params[0];
            info.thumbWidth = Integer.parseInt(params[1]);
            info.thumbHeight = Integer.parseInt(params[2]);
            info.modifiedDate = Long.parseLong(params[3]);
            // A string from getUrl has only six segments, so index stays 0. A missing or
            // non-numeric segment among the first four throws, and the method returns null.
            if (params.length > 6) {
                info.index = Integer.parseInt(params[6]);
            }
        }catch(Exception e)
        {
            info = null;
        }
        return info;
    }
}
