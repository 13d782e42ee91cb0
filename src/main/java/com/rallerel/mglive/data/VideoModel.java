/*
 * Holds two plain text fields with getters and setters and no checks; being Serializable lets it
 * travel inside a serialized StarVideoModel.
 */
package com.rallerel.mglive.data;

import java.io.Serializable;

/**
 * A video of a post: url holds its media id (URL_GET_VIDEO_URL gives the play URL), image its
 * poster.
 */
public class VideoModel implements Serializable {

    private String url;
    private String image;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
