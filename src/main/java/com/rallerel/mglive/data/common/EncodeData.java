/*
 * Holds three strings fixed at construction; with only getters, one signature and the time and
 * salt it was made with stay together and cannot be changed apart.
 */
package com.rallerel.mglive.data.common;

/**
 * A request signature from MgEncodUtil.getEncodeHeader: the signature (sent as the mgtv-max-sig
 * header) and the timestamp and salt it was made with (sent as form fields).
 */
public class EncodeData {

    private String encode;
    private String time;
    private String salt;

    /**
     * Takes the values in the order encode, time, salt; swapping two arguments would still compile
     * but pair them with the wrong getters.
     */
    public EncodeData(String encode, String time, String salt) {
        this.encode = encode;
        this.time = time;
        this.salt = salt;
    }

    public String getEncode() {
        return encode;
    }

    public String getTime() {
        return time;
    }

    public String getSalt() {
        return salt;
    }
}
