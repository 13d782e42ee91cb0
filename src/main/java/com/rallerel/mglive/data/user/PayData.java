/*
 * Bean for the answer to a coin order, with two strings that are null until set.
 */
package com.rallerel.mglive.data.user;

/**
 * A coin order: the server's order id and the string handed to the pay SDK.
 */
public class PayData {

    private String oid;
    /**
     * Kept as it is received; nothing here reads or changes it.
     */
    private String paymentUrl;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }


}
