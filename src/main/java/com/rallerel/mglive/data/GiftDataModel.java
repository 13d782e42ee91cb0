/*
 * Plain bean for one gift, filled through its getters and setters: gid identifies it, while price
 * and hots are whole numbers.
 */
package com.rallerel.mglive.data;

/**
 * A gift: its id, name, picture and the hots it adds.
 */
public class GiftDataModel {

    private int gid;
    private String name;
    private String photo;
    private int hots;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getHots() {
        return hots;
    }

    public void setHots(int hots) {
        this.hots = hots;
    }

    /**
     * Price in coins (gift panel).
     */
    private int price;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
