/*
 * Holds three text fields with getters and setters and no logic; review and alert are strings, so
 * callers compare them to "0" or "1" as text, and null or any other value matches neither.
 */
package com.rallerel.mglive.data.config;

/**
 * The upgrade-info answer: the package url, whether the version is under review ("0" no) and whether to prompt every time ("1").
 */
public class VersionModel {

    private String appUrl;
    private String review;
    private String alert;

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }
}
