/*
 * Holds one video post as plain fields, with did and content as text and the video as a nested
 * VideoModel, which must also be Serializable for a whole post to serialize.
 */
package com.rallerel.mglive.data;

import java.io.Serializable;

/**
 * One of a star's video posts from URL_STAR_VIDEO: its text and its video.
 */
public class StarVideoModel implements Serializable {

    private String did;
    private String content;
    /**
     * Stays null until set, so callers check it before reading url or image.
     */
    private VideoModel video;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public VideoModel getVideo() {
        return video;
    }

    public void setVideo(VideoModel video) {
        this.video = video;
    }
}
