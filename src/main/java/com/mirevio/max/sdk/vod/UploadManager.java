/*
 * Drives a single upload: uploadFile starts it and hands its events to the listener, cancelUpload
 * stops it, and resumeUploadWithToken continues it after the token runs out.
 */
package com.mirevio.max.sdk.vod;

/**
 * Uploads one video file to a cloud's object store.
 */
public interface UploadManager {

    void uploadFile(String uploadToken, String uploadFilePath, String objectName, String bucketName,
            IUploadListener listener);

    void cancelUpload();

    void resumeUploadWithToken(String token);
}
