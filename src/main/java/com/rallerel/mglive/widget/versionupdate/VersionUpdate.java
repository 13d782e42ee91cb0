/*
 * Asks the user whether to update, then downloads the package from the model's app URL on a plain
 * worker thread while a progress dialog shows the percentage. The worker touches the UI only
 * through mHandler, which posts to the main looper. It posts progress updates, then either
 * dismisses the dialog and opens the system installer, or dismisses it and shows a failure toast.
 * The file is written under a fixed name in the external cache directory, or the internal cache
 * when there is none, so each download overwrites the previous one.
 */
package com.rallerel.mglive.widget.versionupdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.rallerel.mglive.data.config.VersionModel;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示有新版本；确定后下载 appUrl 的安装包(显示进度)，下载完交给系统安装程序。
 */
public class VersionUpdate {
    private static final String TAG = "VersionUpdate";
    private static final String APK_NAME = "mglive_update.apk";

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by each download; it is only touched on the main thread, from here and from the
     * worker's posted runnables.
     */
    private ProgressDialog mProgressDialog;

    public VersionUpdate(Context context) {
        mContext = context;
    }

    public void updateApp(final VersionModel model) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage("有新版本可以更新，是否现在下载？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The download runs only after confirmation; the negative button just
                        // closes the dialog.
                        download(model.getAppUrl());
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(final String appUrl) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("正在下载新版本...");
        mProgressDialog.setMax(100);
        // Not cancelable, so the dialog stays until the worker posts success or failure.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getExternalCacheDir returns null when shared storage isn't available, hence the
                // fallback to the internal cache.
                File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
                final File apk = new File(dir, APK_NAME);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(appUrl).openConnection();
                    conn.connect();
                    // Any response other than 200 is turned into an exception so it takes the same
                    // failure path as a network error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when the server sends no length; then no progress is posted and
                    // the bar stays at 0 until the download ends.
                    final int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(apk);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        long count = 0;
                        while ((n = is.read(buf)) > 0) {
                            os.write(buf, 0, n);
                            count += n;
                            if (length > 0) {
                                // Percentage of bytes so far: 4000000 of 8000000 gives 50. count
                                // is a long, so count * 100 can't overflow for large files, and
                                // the final copy lets each posted runnable keep its own chunk's
                                // value.
                                final int progress = (int) (count * 100 / length);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.setProgress(progress);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Closed in finally so the file is released even when a read or write
                        // fails; the exception then reaches the catch below.
                        os.close();
                        is.close();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // Installation starts only after the whole body has been written and
                            // both streams closed.
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            Toast.makeText(mContext, "下载新版本失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /** 交给系统安装程序 */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes the system route the file to its installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // mContext is any Context, and starting an activity from a context that isn't an activity
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
