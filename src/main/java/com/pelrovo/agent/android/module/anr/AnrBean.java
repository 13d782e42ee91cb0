/*
 * Holds one ANR report as plain fields with getters and setters, plus one check that decides
 * whether the report is complete enough to send. Whoever collects the report fills the fields.
 * AnrDataSender writes lists of these beans out as JSON, and the JSON library reads the getters to
 * do so.
 */
package com.pelrovo.agent.android.module.anr;

import android.text.TextUtils;

/**
 * One ANR report: the process error state, the device's sizes and the stacks.
 */
public class AnrBean {
    private String describe;
    private String occurPackage;
    private String occurLocation;
    private String message;
    private long timestamp;
    private boolean root;
    /**
     * No unit or range is enforced on the size fields; DeviceInfoUtils' readings are in bytes,
     * with 0 meaning unknown.
     */
    private long sdcardAvai;
    private long sdcardTotal;
    private long freeSpace;
    private long totalSpace;
    private long freeMemory;
    private long totalMemory;
    private String stackTrace;
    private String trace;
    /**
     * otherThreads plays no part in isFieldValidate, so a report may be sent without it.
     */
    private String otherThreads;

    /**
     * A report is sent only when it names the package and time and carries a stack (the main
     * thread's or the trace).
     */
    public boolean isFieldValidate() {
        // TextUtils.isEmpty treats null and "" alike, so a freshly made bean fails: it has no
        // package and its timestamp is 0. Example: package set, timestamp 1, stackTrace null and
        // trace set gives true. The same bean with timestamp 0 gives false, and so does one with
        // both stacks empty.
        return !TextUtils.isEmpty(occurPackage) && timestamp > 0
                && (!TextUtils.isEmpty(stackTrace) || !TextUtils.isEmpty(trace));
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getOccurPackage() {
        return occurPackage;
    }

    public void setOccurPackage(String occurPackage) {
        this.occurPackage = occurPackage;
    }

    public String getOccurLocation() {
        return occurLocation;
    }

    public void setOccurLocation(String occurLocation) {
        this.occurLocation = occurLocation;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public long getSdcardAvai() {
        return sdcardAvai;
    }

    public void setSdcardAvai(long sdcardAvai) {
        this.sdcardAvai = sdcardAvai;
    }

    public long getSdcardTotal() {
        return sdcardTotal;
    }

    public void setSdcardTotal(long sdcardTotal) {
        this.sdcardTotal = sdcardTotal;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getOtherThreads() {
        return otherThreads;
    }

    public void setOtherThreads(String otherThreads) {
        this.otherThreads = otherThreads;
    }
}
