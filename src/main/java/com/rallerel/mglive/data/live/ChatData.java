/*
 * Holds one chat-room message as a single flat bean whose type field decides which other fields
 * carry meaning; fields a type does not use stay null or 0. Nothing here checks that type is in
 * range or that its fields are filled, so readers switch on getType and read only the fields of
 * that case.
 */
package com.rallerel.mglive.data.live;

/**
 * A chat-room message (the "datas" of an MQTT message). type 0 and 1 are user messages whose
 * barrageContent scrolls as a comment, 2 a gift sent (productId, photo, number, combo, hots), 3 a
 * shout gift whose tip is shown, 4 the online count.
 */
public class ChatData {

    /**
     * An int with no guard here; a message that lacks type reads as 0, the same as a user message.
     */
    private int type;
    private String nickName;
    private String barrageContent;
    /**
     * A long that stays 0 when absent, as for any type other than a gift.
     */
    private long productId;
    private String photo;
    private String animId;
    private int number;
    private int combo;
    /**
     * hots is a long while online is text, so the online count must be parsed before it is used as
     * a number.
     */
    private long hots;
    private String online;
    private String tip;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBarrageContent() {
        return barrageContent;
    }

    public void setBarrageContent(String barrageContent) {
        this.barrageContent = barrageContent;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAnimId() {
        return animId;
    }

    public void setAnimId(String animId) {
        this.animId = animId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public long getHots() {
        return hots;
    }

    public void setHots(long hots) {
        this.hots = hots;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
