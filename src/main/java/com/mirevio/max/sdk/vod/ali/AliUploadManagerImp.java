/*
 * Implements UploadManager by running one UploadOperation per upload on a new thread; cancel and
 * resume act on the most recent operation, so resuming keeps its upload ID and byte progress and
 * only swaps in a new token.
 */
package com.mirevio.max.sdk.vod.ali;

import android.content.Context;

import com.mirevio.max.sdk.vod.IUploadListener;
import com.mirevio.max.sdk.vod.UploadManager;

public class AliUploadManagerImp implements UploadManager {

	private UploadOperation upload;

	private Context context;

	public AliUploadManagerImp(Context context) {
		this.context = context;
	}

	@Override
	public void uploadFile(String uploadToken, String uploadFilePath, String objectName, String bucketName,
			IUploadListener listener) {
		upload = new UploadOperation(context, uploadToken, uploadFilePath, objectName, bucketName, listener);
		new Thread(upload).start();
	}

	@Override
	public void cancelUpload() {
		if (upload != null) {
			upload.cancel();
		}
	}

	@Override
	public void resumeUploadWithToken(String token) {
		upload.updateToken(token);
		new Thread(upload).start();
	}
}
