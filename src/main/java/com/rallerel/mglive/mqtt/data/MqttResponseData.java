/*
 * Wraps one room message. The payload stays as JSON text, so the reader has to parse it a second
 * time.
 */
package com.rallerel.mglive.mqtt.data;

/**
 * One chat-room message as published on the room topic; datas is the message itself (ChatData) as
 * JSON text.
 */
public class MqttResponseData {

    /**
     * Null until set; nothing here parses it.
     */
    private String datas;

    public String getDatas() {
        return datas;
    }

    public void setDatas(String datas) {
        this.datas = datas;
    }
}
