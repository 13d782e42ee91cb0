/*
 * Holds the three text fields of an upload address with plain getters and setters and no checks.
 */
package com.rallerel.mglive.data.discovery;

/**
 * Where a video goes (URL_UPLOAD_ADDRESS): the upload token (for Ali, Base64 of
 * {accessKeyId, accessKeySecret, securityToken, expireTime}), the bucket, and the cloud (sdkFlag
 * "0" Ali, "1" Tencent).
 */
public class VideoUploadData {

    /**
     * Kept exactly as received; decoding it is left to callers.
     */
    private String token;
    private String bucket;
    /**
     * Compared as text, so null or any value other than the two in the class comment matches
     * neither case.
     */
    private String sdkFlag;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getSdkFlag() {
        return sdkFlag;
    }

    public void setSdkFlag(String sdkFlag) {
        this.sdkFlag = sdkFlag;
    }
}
