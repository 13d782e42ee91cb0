/*
 * Bean for one hot patch: where to download it and the version it carries, both as strings that
 * are null until set.
 */
package com.rallerel.mglive.data.version;

/**
 * 热补丁：补丁包的下载地址和补丁版本
 */
public class PatchModel {
    private String downloadUrl;
    /**
     * Kept as text, so any comparison with another version is left to the caller.
     */
    private String patchVersion;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }
}
