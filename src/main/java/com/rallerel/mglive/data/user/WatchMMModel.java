/*
 * A plain data bean for one star card, with each field set and read through its own getter and
 * setter, and no checks or derived values. Until a setter runs, reference fields stay null, hots
 * and role stay 0, and tags stays null rather than an empty list.
 */
package com.rallerel.mglive.data.user;

import java.util.List;

/**
 * A star card of "watch videos, find girls" (URL_WATCH_MM): who she is, her cover and video (a media
 * id), hots, fans and up to a few tags. WatchMMData is this model under the name the screens use.
 */
public class WatchMMModel {

    private String uid;
    private String photo;
    private String nickName;
    private String intr;
    private String cover;
    /**
     * Hots is a numeric long, while fansCount below is kept as a String, so callers format or
     * parse the fan count themselves.
     */
    private long hots;
    private int role;
    private String video;
    private String fansCount;
    /**
     * May be null when never set; readers should check before iterating.
     */
    private List<Tag> tags;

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

    public String getIntr() {
        return intr;
    }

    public void setIntr(String intr) {
        this.intr = intr;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getHots() {
        return hots;
    }

    public void setHots(long hots) {
        this.hots = hots;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        // Keeps the list reference as given, so later changes to that list show through getTags.
        this.tags = tags;
    }

    /**
     * Each tag holds only a name string.
     */
    public static class Tag {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
