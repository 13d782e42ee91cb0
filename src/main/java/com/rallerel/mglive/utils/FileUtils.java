/*
 * Returns a temp directory path under the app's cache, preferring the external cache and falling
 * back to the internal one when the external cache is null. Also reports file sizes in bytes.
 */
package com.rallerel.mglive.utils;

import com.rallerel.mglive.common.MaxApplication;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /** 临时文件目录(应用缓存目录下的 temp/，以 / 结尾) */
    public static String getTempPath() {
        File dir = new File(MaxApplication.getAppContext().getExternalCacheDir() != null
                ? MaxApplication.getAppContext().getExternalCacheDir() : MaxApplication.getAppContext().getCacheDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** 文件大小(字节)，文件不存在为 0 */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // A directory or a missing path gives 0, because only regular files count.
        return file.isFile() ? file.length() : 0;
    }
}
