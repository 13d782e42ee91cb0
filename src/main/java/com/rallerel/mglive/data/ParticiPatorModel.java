/*
 * Serializable bean for one side of a PK pair, carried inside ActInfoDateModel. uid names the
 * star, photo and nickName are used to show her, and videoUrl points to her entry video.
 */
package com.rallerel.mglive.data;

import java.io.Serializable;

/**
 * One entry of a PK pair: the star and the address of her entry video.
 */
public class ParticiPatorModel implements Serializable {

    private String uid;
    private String photo;
    private String nickName;
    private String videoUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
