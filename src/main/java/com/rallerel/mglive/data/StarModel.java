/*
 * Holds one star as a plain bean in which every field is private and is read or written only
 * through its matching getter and setter, with no checks. Any field may be null, or 0 for role,
 * until it is set. Counts such as hots, fans and rank are kept as text, so callers must parse them
 * before sorting or adding. Being java.io.Serializable, every field type must stay serializable
 * for a whole star to go through Java serialization.
 */
package com.rallerel.mglive.data;

/**
 * A star (an artist account) as the star, rank, tag and follow lists give it.
 */
public class StarModel implements java.io.Serializable {

    private String uid;
    private String nickName;
    private String photo;
    /**
     * Kept as text, not a number; getHotValue reads this same field.
     */
    private String hots;
    private String fans;
    private String rank;
    private String intr;
    /**
     * An int that stays 0 when never set, unlike the text fields, which stay null.
     */
    private int role;
    private java.util.List<String> tags;
    private String xingzuo;
    private String age;
    private String sex;
    private String province;
    private String city;
    private String video;
    /**
     * Held as text rather than a boolean, so callers compare its value as a string.
     */
    private String isfans;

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getHots() {
        return hots;
    }

    public void setHots(String hots) {
        this.hots = hots;
    }

    /** The hots value, as the text shown. */
    public String getHotValue() {
        // Returns the very field getHots returns, with no formatting, so setHots changes what both
        // getters give.
        return hots;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getIntr() {
        return intr;
    }

    public void setIntr(String intr) {
        this.intr = intr;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public java.util.List<String> getTags() {
        return tags;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getTags.
     */
    public void setTags(java.util.List<String> tags) {
        this.tags = tags;
    }

    public String getXingzuo() {
        return xingzuo;
    }

    public void setXingzuo(String xingzuo) {
        this.xingzuo = xingzuo;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getIsfans() {
        return isfans;
    }

    public void setIsfans(String isfans) {
        this.isfans = isfans;
    }
}
