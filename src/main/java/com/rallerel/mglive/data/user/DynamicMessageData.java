/*
 * Plain bean for one comment on a post, with no logic. Every String field starts null and role
 * starts 0, and each is filled only through its setter, so a screen that reads nickName, photo or
 * dateTime must allow for a value that never came.
 */
package com.rallerel.mglive.data.user;

/**
 * A comment on one of the user's posts: who wrote it (uid, role, nickName, photo), what and when, and the post (dynamicId).
 */
public class DynamicMessageData {

    /**
     * The id of this record itself, kept apart from dynamicId, which ties it to the post.
     */
    private String id;
    private String dynamicId;
    private String uid;
    /**
     * A plain int, so a role missing from the answer reads as 0.
     */
    private int role;
    private String nickName;
    private String photo;
    private String content;
    /**
     * Kept as the text received; nothing here parses or checks it.
     */
    private String dateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }


}
