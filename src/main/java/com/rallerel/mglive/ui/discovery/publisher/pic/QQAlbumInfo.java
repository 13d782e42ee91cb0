package com.rallerel.mglive.ui.discovery.publisher.pic;

/**
 * Plain mutable holder; nothing here requires cover or name to be set.
 */
public class QQAlbumInfo {
    public String _id; // 相册id
    public String name; // 相册名称
    public int imageCount;
    public long coverDate; // 封面修改时间
    public LocalPhotoInfo cover; // 封面
}
