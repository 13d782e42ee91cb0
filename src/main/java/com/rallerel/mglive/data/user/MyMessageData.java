/*
 * Bean for one row of the user's message list; the values are set only through setters.
 */
package com.rallerel.mglive.data.user;

/**
 * A message to the user: type 0 system, 1 order.
 */
public class MyMessageData {

    private int type;
    /**
     * Kept as the received text, with no parsing.
     */
    private String date;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


}
