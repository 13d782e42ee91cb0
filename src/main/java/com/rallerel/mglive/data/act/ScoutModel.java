/*
 * Holds one scout row as a plain Serializable bean with getters and setters and no logic.
 */
package com.rallerel.mglive.data.act;

import java.io.Serializable;

/**
 * A scout's place in a contest: scout value and rank (a number as text).
 */
public class ScoutModel implements Serializable {

    private String uid;
    private String photo;
    private String nickName;
    /**
     * A long that stays 0 when absent; formatting it for display is left to callers.
     */
    private long value;
    /**
     * Text, so sorting it as a string puts "10" before "2"; parse it before ordering rows.
     */
    private String rank;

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

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
