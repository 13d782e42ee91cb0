/*
 * One search hit, built either through setters or from a JSONObject. The JSON constructor uses the
 * opt getters, so a missing or mistyped key leaves 0 for numbers and an empty string for text
 * instead of throwing. type decides how cid is read: as an artist's uid for 1, as a video id for
 * 2.
 */
package com.rallerel.mglive.data;

import org.json.JSONObject;

/**
 * One global-search hit (URL_GLOBAL_SEARCH): type 1 is an artist, 2 a video. cid is the artist's
 * uid or the video's id; videotype 0 is live, 2 a replay.
 */
public class SearchResultModel {
    private int type;
    private String cid;
    private String title;
    private String cover;
    private long hots;
    private int videotype;
    private String time;
    private String date;

    public SearchResultModel() {
    }

    /**
     * jo must not be null, since the first optInt call would throw.
     */
    public SearchResultModel(JSONObject jo) {
        // A missing type gives 0, which is neither an artist nor a video.
        type = jo.optInt("type");
        cid = jo.optString("cid");
        title = jo.optString("title");
        cover = jo.optString("cover");
        // hots is a long, so counts above the int range still fit.
        hots = jo.optLong("hots");
        videotype = jo.optInt("videotype");
        time = jo.optString("time");
        date = jo.optString("date");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getVideotype() {
        return videotype;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
