/*
 * Holds an order id and its status as text; callers compare status to the four names in the class
 * comment, and null or any other value matches none.
 */
package com.rallerel.mglive.data.pay;

/**
 * The server's word on an order: status Finish (paid), Ready (not paid yet), None (no such order) or Bad.
 */
public class PayResultModel {

    private String oid;
    private String status;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
