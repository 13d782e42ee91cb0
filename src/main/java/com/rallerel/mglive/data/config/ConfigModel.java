/*
 * Holds the app's global config as a plain bean: a map of bucket names keyed by use, two text
 * tips, and int settings for domain parsing, IP testing, video and audio encoding and live
 * reporting. Callers read one bucket through the one-argument getBuckets, which guards a missing
 * map, while every other getter returns its raw field. Each int stays 0 when the answer lacks it,
 * so 0 also stands for a missing value.
 */
package com.rallerel.mglive.data.config;

import java.util.Map;

/**
 * The app's global config (URL_COMMON_CONFIG), loaded at start by MaxApplication: the OSS
 * buckets by use ("user", "timeline"...), the Baidu wallet tips and the live push settings.
 */
public class ConfigModel {

    /**
     * Keyed by use name; setBuckets keeps the map it is given rather than a copy.
     */
    private Map<String, String> buckets;
    private String baiduPayBarTipimg;
    private String baiduPayTopTip;
    private int parseDomainTime;
    private int testIpTime;
    private int videoFPS;
    private int videoBitRate;
    /**
     * The minimum and maximum are not checked against videoBitRate here, so nothing keeps min at
     * or below videoBitRate at or below max.
     */
    private int minVideoBitRate;
    private int maxVideoBitRate;
    private int audioBitRate;
    private int audioSampleRate;
    /**
     * Its getter and setter are named getiFrameInterval and setiFrameInterval, keeping the field's
     * lower-case i.
     */
    private int iFrameInterval;
    private int liveReportCycle;

    public Map<String, String> getBuckets() {
        return buckets;
    }

    /** The bucket for one use, or null. */
    public String getBuckets(String name) {
        // Returns null both when no map was ever set and when the map has no entry for name; for
        // example getBuckets("user") with buckets null gives null instead of throwing.
        return buckets == null ? null : buckets.get(name);
    }

    /**
     * Stores the caller's map itself, so later changes to it show through both getBuckets methods.
     */
    public void setBuckets(Map<String, String> buckets) {
        this.buckets = buckets;
    }

    public String getBaiduPayBarTipimg() {
        return baiduPayBarTipimg;
    }

    public void setBaiduPayBarTipimg(String baiduPayBarTipimg) {
        this.baiduPayBarTipimg = baiduPayBarTipimg;
    }

    public String getBaiduPayTopTip() {
        return baiduPayTopTip;
    }

    public void setBaiduPayTopTip(String baiduPayTopTip) {
        this.baiduPayTopTip = baiduPayTopTip;
    }

    public int getParseDomainTime() {
        return parseDomainTime;
    }

    public void setParseDomainTime(int parseDomainTime) {
        this.parseDomainTime = parseDomainTime;
    }

    public int getTestIpTime() {
        return testIpTime;
    }

    public void setTestIpTime(int testIpTime) {
        this.testIpTime = testIpTime;
    }

    public int getVideoFPS() {
        return videoFPS;
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public int getMinVideoBitRate() {
        return minVideoBitRate;
    }

    public void setMinVideoBitRate(int minVideoBitRate) {
        this.minVideoBitRate = minVideoBitRate;
    }

    public int getMaxVideoBitRate() {
        return maxVideoBitRate;
    }

    public void setMaxVideoBitRate(int maxVideoBitRate) {
        this.maxVideoBitRate = maxVideoBitRate;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getiFrameInterval() {
        return iFrameInterval;
    }

    public void setiFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    public int getLiveReportCycle() {
        return liveReportCycle;
    }

    public void setLiveReportCycle(int liveReportCycle) {
        this.liveReportCycle = liveReportCycle;
    }
}
