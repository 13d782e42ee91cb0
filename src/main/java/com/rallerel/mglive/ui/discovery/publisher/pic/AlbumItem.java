package com.rallerel.mglive.ui.discovery.publisher.pic;

/**
 * An album of the device: QQAlbumInfo under the name the picture queries use.
 */
public class AlbumItem extends QQAlbumInfo {
}
