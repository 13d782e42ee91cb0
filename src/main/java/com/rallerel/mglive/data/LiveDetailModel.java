/*
 * Serializable bean for one show's details, so it can travel in an Intent extra or a Bundle. Every
 * field is a String, type included, so checks compare against "0" and "1" as text. What url holds
 * depends on type: a play URL for a live show, a media id for a video.
 */
package com.rallerel.mglive.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A live show or video as URL_GET_DETAIL returns it. type "0" is a live show, "1" a video (VOD).
 * For a live show url is the stream's play URL; for a video it is the media id that
 * URL_GET_VIDEO_URL turns into one. flag and key name its chat room.
 */
public class LiveDetailModel implements Serializable {

    private String lId;
    private String type;
    private String title;
    private String image;
    private String url;
    private String flag;
    private String key;
    /**
     * Kept as text, so it must be parsed before any arithmetic.
     */
    private String online;
    /**
     * Starts as an empty list, so getUsers never returns null unless setUsers stores a null.
     */
    private List<StarModel> users = new ArrayList<StarModel>();

    public String getlId() {
        return lId;
    }

    public void setlId(String lId) {
        this.lId = lId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public List<StarModel> getUsers() {
        return users;
    }

    public void setUsers(List<StarModel> users) {
        this.users = users;
    }
}
