/*
 * Callback-based contract for loading photos: queryPicList takes an album id and later delivers
 * that album's PicItem list through IPicQueryFinished, while IPicQueryAlbumFinished delivers album
 * lists.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import java.util.ArrayList;

/**
 * 主要接口：
 * 1. 返回全部照片列表
 */
public interface IPicQuery {

    /**
     * 返回相册列表
     */
     interface IPicQueryAlbumFinished
     {
         public void onQueryAlbumFinished(ArrayList<AlbumItem> aryAlbums);
     }


    /**
     * 返回全部照片列表
     */
    interface  IPicQueryFinished
    {
        public void onQueryPicFinished(ArrayList<PicItem> aryPicList);
    }

    public void queryPicList(String aAlbumId,IPicQueryFinished aIPicQueryFinished);
}
