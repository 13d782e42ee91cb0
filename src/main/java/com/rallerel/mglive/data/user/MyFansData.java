/*
 * Bean for one fan row in the fans list, with no logic; String fields are null and the ints are 0
 * until their setters run.
 */
package com.rallerel.mglive.data.user;

/**
 * One fan of the user; isFollow 1 when the user follows them back.
 */
public class MyFansData {

    private String uid;
    private String nickName;
    private String photo;
    private int role;
    private String intr;
    /**
     * A plain int, so a missing value reads as 0.
     */
    private int isFollow;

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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getIntr() {
        return intr;
    }

    public void setIntr(String intr) {
        this.intr = intr;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }


}
