/*
 * Serializable bean for a granted live room, so it can be passed between screens as an extra.
 * pushUrl is where the star's stream is sent, and the other fields describe the star and the room.
 */
package com.rallerel.mglive.data;

import java.io.Serializable;

/**
 * A granted live room (URL_APPLY_LIVE_SHOW): the star, the room title and the push URL.
 */
public class StarLiveDataModel implements Serializable {

    /**
     * Fixed, so a serialized copy stays readable after rebuilds as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String nickName;
    private String title;
    private String photo;
    private String pushUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }
}
