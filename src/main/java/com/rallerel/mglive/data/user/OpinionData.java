/*
 * Bean for one feedback chat line. feedbackType and type are plain ints that start at 0, so an
 * unset line counts as the user's own text line. The other fields are strings that stay null until
 * set.
 */
package com.rallerel.mglive.data.user;

/**
 * One line of the feedback chat: feedbackType 0 the user's, 1 the staff's; type 0 text, 1 image. fileKey is the uploaded image's "$key:bucket" (kept on the client for a resend).
 */
public class OpinionData {

    private int feedbackType;
    /**
     * Tells a reader which of content and image carries the line. Both fields can be set at once;
     * nothing here clears the other.
     */
    private int type;
    private String content;
    private String image;
    private String dateTime;
    /**
     * Stays null until set.
     */
    private String feedbackId;
    /**
     * A plain String; nothing here splits it into its key and bucket.
     */
    private String fileKey;

    public int getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }


}
