/*
 * Holds one entrant row of a contest stage as a plain Serializable bean, the element type of
 * ActDetailModel's artArray, with no logic.
 */
package com.rallerel.mglive.data.act;

import java.io.Serializable;

/**
 * A star's entry in a contest: votes, rank (a number as text) and the link type of the row.
 */
public class StarActModel implements Serializable {

    private String uid;
    private String photo;
    private String nickName;
    /**
     * A long that stays 0 when absent.
     */
    private long vote;
    /**
     * Text: compared as strings, "10" sorts before "9", so parse it before ordering entrants.
     */
    private String rank;
    /**
     * Plain text; callers choose the row's link from its value, and an unknown value or null
     * matches no case.
     */
    private String linkType;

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

    public long getVote() {
        return vote;
    }

    public void setVote(long vote) {
        this.vote = vote;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
}
