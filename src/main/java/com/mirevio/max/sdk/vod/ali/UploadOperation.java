/*
 * Uploads a local file to an object storage bucket as a multipart upload, reporting progress,
 * success and coded failures to an IUploadListener. The constructor builds the client with a
 * placeholder credential provider; run decodes the Base64 JSON token into federation credentials,
 * initiates the upload once, then reads and sends the file part by part before completing it.
 * Upload ID, part count, byte offset and collected ETags survive between runs, so a rerun after a
 * retryable error or a new token continues from the last finished part. cancel only raises a flag
 * that run checks between steps.
 */
package com.mirevio.max.sdk.vod.ali;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.AbortMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.mirevio.max.sdk.vod.IUploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UploadOperation implements Runnable {

	private static final long FILE_NOT_EXIST = -1001;

	private static final long IO_EXCEPTION = -1002;

	private static final long CLIENT_EXCEPTION = -1003;

	private static final long OSS_EXCEPTION = -1004;

	private static final long CANCEL = -1005;

	private static final long TOKEN_INVALID = -1006;

	/**
	 * Read by handleException: the counter starts at 0 and grows by one per retry, so the first
	 * and second IO or client failures rerun the upload and the third is reported.
	 */
	private static final int MAX_RETRY_COUNT = 2;

	/**
	 * Part size for files under 128 MiB; a 1 MiB file therefore goes up in four parts.
	 */
	private static final int SMALL_BLOCK_SIZE = 256 * 1024;

	private static final int LARGE_BLOCK_SIZE = 512 * 1024;

	private int currentRetryCount;

	private String uploadFilePath;

	private String bucketName;

	private String objectKey;

	private String token;

	/**
	 * Null until the multipart upload is initiated; kept afterwards so reruns reuse the same
	 * server-side upload instead of starting a new one.
	 */
	private String uploadId;

	/**
	 * Number of parts already sent; the next part number is this plus one, so parts are numbered
	 * from 1.
	 */
	private int lastUploadedBlockIndex;

	/**
	 * Bytes confirmed uploaded; used both as the offset to skip to when a run starts again and as
	 * the base for progress reports.
	 */
	private long currentSize;

	private OSS oss;

	/**
	 * ETags of finished parts in part order, handed to the completion request.
	 */
	List<PartETag> uploadedPart = new ArrayList<PartETag>();

	private IUploadListener listener;

	/**
	 * Set by cancel from any thread and polled by run on the upload thread, hence atomic.
	 */
	private AtomicBoolean cancelled = new AtomicBoolean(false);

	/**
	 * Credentials decoded from token; null makes run decode token again, which updateToken relies
	 * on.
	 */
	private OSSFederationToken federationToken;

	public UploadOperation(Context context, String uploadToken, String uploadFilePath, String objectName,
			String bucketName, IUploadListener listener) {
		this.token = uploadToken;
		this.uploadFilePath = uploadFilePath;
		this.objectKey = objectName;
		this.bucketName = bucketName;
		this.listener = listener;

		ClientConfiguration conf = new ClientConfiguration();
		// The client itself makes no retries; retrying is done by handleException calling run
		// again.
		conf.setMaxErrorRetry(0);

		// The endpoint can be overridden through a system property; otherwise a fixed default is
		// used.
		String endpoint = System.getProperty("mglive.host", "https://oss-cn-hangzhou.aliyuncs.com");

		// Placeholder provider returning null; run replaces it with one serving the decoded token
		// before any request is sent.
		oss = new OSSClient(context, endpoint, new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {
				return null;
			}
		}, conf);

		uploadedPart.clear();
	}

	@Override
	public void run() {
		OSSLog.logDebug("[UploadOperation] - run");

		// Cancelled before anything is sent: report CANCEL and abort any upload an earlier run
		// already initiated.
		if (cancelled.get()) {
			listener.onUploadFailed(CANCEL, "This task is cancelled!");
			abortUpload();
			return;
		}

		if (federationToken == null) {
			OSSLog.logError("[getFederationToken] ------------------------ ");
			try {

				// The token is Base64 text of a JSON object with accessKeyId, accessKeySecret,
				// securityToken and expireTime; a decode error or missing key is reported as
				// TOKEN_INVALID without retry.
				byte[] bytes = Base64.decode(token.getBytes(), Base64.NO_WRAP);
				String json = new String(bytes);

				JSONObject jsonObj = JSONObjectInstrumentation.init(json);
				String ak = jsonObj.getString("accessKeyId");
				String sk = jsonObj.getString("accessKeySecret");
				String tak = jsonObj.getString("securityToken");
				String et = jsonObj.getString("expireTime");
				OSSLog.logDebug("[UploadOperation] - new federation token: " + ak + " " + et);
				federationToken = new OSSFederationToken(ak, sk, tak, et);
			} catch (Exception e) {
				listener.onUploadFailed(TOKEN_INVALID, e.toString());
				return;
			}
		}

		// Installed on every run; the provider returns the field on each call, so a token
		// refreshed through updateToken reaches the reused client.
		oss.updateCredentialProvider(new OSSFederationCredentialProvider() {

			@Override
			public OSSFederationToken getFederationToken() {
				OSSLog.logDebug("[getFederationToken] ------------------------ " + federationToken);
				return federationToken;
			}
		});

		OSSLog.logDebug("[UploadOperation] - init");

		// 开始分块上传
		final InitiateMultipartUploadRequest init = new InitiateMultipartUploadRequest(bucketName, objectKey);

		// 待上传的本地文件
		final File file = new File(uploadFilePath);

		// Initiated only on the first run; failures go through handleException, which may retry by
		// calling run again.
		if (uploadId == null) {
			try {
				uploadId = oss.initMultipartUpload(init).getUploadId();
			} catch (Exception e) {
				handleException(e);
				return;
			}
		}

		if (cancelled.get()) {
			listener.onUploadFailed(CANCEL, "This task is cancelled!");
			abortUpload();
			return;
		}

		InputStream in = null;
		try {
			// A missing file gives length 0 here, then FileInputStream throws
			// FileNotFoundException, which is reported as FILE_NOT_EXIST.
			final long fileLength = file.length();

			int blockSize;
			if (fileLength < 128 * 1024 * 1024) {
				blockSize = SMALL_BLOCK_SIZE;
			} else {
				blockSize = LARGE_BLOCK_SIZE;
			}

			in = new FileInputStream(file);
			// On a rerun, skip the bytes already uploaded so the next read lines up with part
			// lastUploadedBlockIndex + 1; skip may move fewer bytes than asked, hence the loop.
			long skiped = currentSize;
			while (skiped > 0) {
				long thisSkip = in.skip(skiped);
				if (thisSkip == -1) {
					listener.onUploadFailed(IO_EXCEPTION, file + ": unexpected EOF!");
					return;
				}
				skiped -= thisSkip;
			}
			do {
				// Reached once every byte is sent; a zero-length file gets here on the first pass
				// with no parts.
				if (currentSize >= fileLength) {
					// All parts are uploaded, complete the multipart upload
					CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(bucketName, objectKey,
							uploadId, uploadedPart);
					oss.completeMultipartUpload(complete);
					listener.onUploadSucceed();
					break;
				}

				UploadPartRequest uploadPart = new UploadPartRequest(bucketName, objectKey, uploadId,
						(lastUploadedBlockIndex + 1));
				// The last part takes the remainder: a 300 KiB file sends 256 KiB, then min(256
				// KiB, 44 KiB) = 44 KiB.
				int part = (int) Math.min(blockSize, (fileLength - currentSize));

				uploadPart.setPartContent(IOUtils.readStreamAsBytesArray(in, part));

				uploadPart.setProgressCallback(new OSSProgressCallback<UploadPartRequest>() {
					@Override
					public void onProgress(UploadPartRequest uploadPartRequest, long current, long total) {
						// Overall progress is bytes from finished parts plus bytes sent of this
						// part, out of the file length.
						listener.onUploadProgress(currentSize + current, fileLength);
					}

				});

				UploadPartResult uploadPartResult = oss.uploadPart(uploadPart);
				// State advances only after the part succeeds, so a failure mid-part leaves offset
				// and index at that part's start for the rerun.
				uploadedPart.add(new PartETag((lastUploadedBlockIndex + 1), uploadPartResult.getETag()));
				currentSize += part;
				lastUploadedBlockIndex++;

				// user pause
				if (cancelled.get()) {
					listener.onUploadFailed(CANCEL, "This task is cancelled!");
					abortUpload();
					break;
				}

			} while (true);
		} catch (Exception e) {
			OSSLog.logError("encounter exception: " + e.toString());
			// Since handleException may call run again from here, this run's stream is closed only
			// after that nested run returns.
			handleException(e);
		} finally {
			IOUtils.safeClose(in);
		}
	}

	/**
	 * Skipped when no upload was initiated, and any error from the abort request is dropped.
	 */
	private void abortUpload() {
		if (uploadId != null) {
			try {
				AbortMultipartUploadRequest abort = new AbortMultipartUploadRequest(bucketName, objectKey, uploadId);
				oss.abortMultipartUpload(abort);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Only raises the flag; run notices it before init, after init and after each finished part,
	 * so a part already being sent still completes.
	 */
	public void cancel() {
		cancelled.set(true);
	}

	public void handleException(Exception e) {
		if (OSSLog.isEnableLog()) {
			e.printStackTrace();
		}

		// FileNotFoundException is tested before IOException because it is a subclass and would
		// otherwise be retried.
		if (e instanceof FileNotFoundException) {
			listener.onUploadFailed(FILE_NOT_EXIST, "The upload file doesn't not exist!");
		} else if (e instanceof IOException) {
			if (currentRetryCount >= MAX_RETRY_COUNT) {
				listener.onUploadFailed(IO_EXCEPTION, e.toString());
			} else {
				currentRetryCount++;
				run();
			}
		} else if (e instanceof ClientException) {
			if (currentRetryCount >= MAX_RETRY_COUNT) {
				listener.onUploadFailed(CLIENT_EXCEPTION, e.toString());
			} else {
				currentRetryCount++;
				run();
			}
		} else if (e instanceof ServiceException) {
			ServiceException se = (ServiceException) e;
			// A 403 with error code InvalidAccessKeyId is reported as token expiry rather than
			// failure; other service errors are reported without retry.
			if (se.getErrorCode() != null && se.getStatusCode() == 403
					&& "InvalidAccessKeyId".equalsIgnoreCase(se.getErrorCode())) {
				listener.onUploadTokenExpired();
			} else {
				listener.onUploadFailed(OSS_EXCEPTION, se.toString());
			}
		}
	}

	/**
	 * Clears the decoded credentials so the next run decodes this token; upload ID and offset
	 * stay, so that run resumes rather than restarts.
	 */
	public void updateToken(String token) {
		OSSLog.logDebug("[UploadOperation] - update token");
		this.token = token;
		federationToken = null;
	}
}
