/*
 * Bean holding the Me tab's eight counters as plain ints. Each one starts at 0 and changes only
 * through its setter, so a counter missing from the answer reads as zero rather than unknown.
 */
package com.rallerel.mglive.data.user;

/**
 * The counters of the Me tab (URL_MESSAGE_MYNOTICE).
 */
public class NoticeMessage {

    private int fansCount;
    /**
     * Held beside fansCount; the two are separate values and neither is worked out from the other.
     */
    private int newFansCount;
    private int msgCount;
    /**
     * A separate counter from msgCount; the two are never summed here.
     */
    private int dyMsgCount;
    private int feedbackCount;
    private int followCount;
    private int dyCount;
    private int cardCount;

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getNewFansCount() {
        return newFansCount;
    }

    public void setNewFansCount(int newFansCount) {
        this.newFansCount = newFansCount;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getDyMsgCount() {
        return dyMsgCount;
    }

    public void setDyMsgCount(int dyMsgCount) {
        this.dyMsgCount = dyMsgCount;
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public void setFeedbackCount(int feedbackCount) {
        this.feedbackCount = feedbackCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getDyCount() {
        return dyCount;
    }

    public void setDyCount(int dyCount) {
        this.dyCount = dyCount;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }
}
