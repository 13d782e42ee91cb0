/*
 * Holds the logged-in user, including its token, as plain fields with getters and setters and no
 * logic. Unlike most beans in this package it is not Serializable.
 */
package com.rallerel.mglive.data.login;

/**
 * The logged-in user as the login, register and user-info answers give it.
 */
public class UserInfoData {

    /**
     * Kept as text, like the uid fields of the other beans.
     */
    private String uid;
    private String token;
    private String nickName;
    private String photo;
    /**
     * role and sex are ints here, while StarModel keeps sex as text, so moving a value between the
     * two needs a parse.
     */
    private int role;
    private int sex;
    /**
     * Kept as text; nothing here parses it or derives an age from it.
     */
    private String birthday;
    private String province;
    private String city;
    private String intr;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public String getIntr() {
        return intr;
    }

    public void setIntr(String intr) {
        this.intr = intr;
    }
}
