/*
 * Bean for one payment mode in the list the server sends.
 */
package com.rallerel.mglive.data.user;

/**
 * A payment mode the server offers: pid is ali-sdk, weixin-sdk or baidu-sdk.
 */
public class PayModeData {

    private String pid;
    /**
     * The text for the mode; its pid is what picks the mode.
     */
    private String name;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
