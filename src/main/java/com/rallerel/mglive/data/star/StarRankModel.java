/*
 * Holds one ranking as a plain bean: a title, a list of StarModel entries, and cid and aid as
 * text.
 */
package com.rallerel.mglive.data.star;

import com.rallerel.mglive.data.StarModel;

import java.util.List;

/**
 * A zone ranking (URL_RANK_AND_TITLE): its title, the ranked stars, and the ids that open the
 * full ranking (aid, cid).
 */
public class StarRankModel {
    private String title;
    /**
     * Kept by reference in the order given to setArtistRanking; nothing here sorts it by rank.
     */
    private List<StarModel> artistRanking;
    private String cid;
    private String aid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<StarModel> getArtistRanking() {
        return artistRanking;
    }

    public void setArtistRanking(List<StarModel> artistRanking) {
        this.artistRanking = artistRanking;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
}
