/*
 * Bean for the chat registration answer, which holds all that is needed to connect to the broker
 * and join a room. The values are only stored; building the connection from them is left to the
 * caller.
 */
package com.rallerel.mglive.mqtt.data;

/**
 * The chat provider's answer to CHAT_REG_PATH: the broker (syringe_addr:syringe_port), the client
 * id, the room topic, the keepalive period in seconds (ping) and the broker login.
 */
public class MqttTokenData {

    private String syringe_addr;
    /**
     * A plain int, so a port missing from the answer reads as 0.
     */
    private int syringe_port;
    private String clientId;
    private String topic;
    /**
     * In seconds, as the class comment says; 0 when the answer has none.
     */
    private int ping;
    private String account;
    /**
     * Held as a plain String, the same as account.
     */
    private String password;

    public String getSyringe_addr() {
        return syringe_addr;
    }

    public void setSyringe_addr(String syringe_addr) {
        this.syringe_addr = syringe_addr;
    }

    public int getSyringe_port() {
        return syringe_port;
    }

    public void setSyringe_port(int syringe_port) {
        this.syringe_port = syringe_port;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getPing() {
        return ping;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
