/*
 * Bean for a pass-through push message, with three String fields named u, t and c. Each stays null
 * until set, and nothing here checks or parses them.
 */
package com.rallerel.mglive.getui;

/**
 * 透传消息内容：u 打开的网页地址(可为空)，t 标题，c 内容
 */
public class PushData {
    private String u;
    private String t;
    private String c;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
