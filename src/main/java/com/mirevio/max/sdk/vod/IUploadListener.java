/*
 * Receives the events of one file upload as they happen: success or a coded failure at the end,
 * bytes sent along the way, and a request for a fresh token.
 */
package com.mirevio.max.sdk.vod;

/**
 * What an upload reports, on the upload's own thread.
 */
public interface IUploadListener {

    void onUploadSucceed();

    void onUploadFailed(long code, String message);

    /** uploadedSize of totalSize bytes are sent. */
    void onUploadProgress(long uploadedSize, long totalSize);

    /** The token no longer works; resumeUploadWithToken continues with a new one. */
    void onUploadTokenExpired();
}
