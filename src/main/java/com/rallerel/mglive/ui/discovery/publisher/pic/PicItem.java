/*
 * Builds a photo record from query values: a null orientation becomes 0, and the thumbnail path is
 * kept next to the inherited path.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

/**
 * A photo found on the device: LocalPhotoInfo as the picture queries make it (orientation, path,
 * and a thumbnail path when there is one).
 */
public class PicItem extends LocalPhotoInfo {

    public String thumbPath;

    public PicItem(Long orientation, String path, String thumbPath) {
        this.orientation = orientation == null ? 0 : orientation.intValue();
        this.path = path;
        this.thumbPath = thumbPath;
    }
}
