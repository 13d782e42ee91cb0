/*
 * Holds fixed recorder settings and output paths; loading the class also creates the video folder
 * under external storage.
 */
package com.rallerel.mglive.ui.record.common;

import android.os.Environment;

import java.io.File;

/**
 * The recorder's settings and where a recording is kept.
 */
public class Contant {

    /** Longest recording, seconds. */
    public static final float DEFAULT_DURATION_LIMIT = 8;

    /** Video bit rate, bit/s. */
    public static final int DEFAULT_BITRATE = 800 * 1000;

    /** No watermark. */
    public static final String WATER_MARK_PATH = null;

    /** The app's video folder. */
    public static final String VIDEODIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mglive/video";

    /** The recording handed to the upload screen; each recording replaces the last. */
    public static final String VIDEOPATH = VIDEODIR + "/record.mp4";

    static {
        // Runs once, when the class is first used; the boolean result of mkdirs is not checked.
        new File(VIDEODIR).mkdirs();
    }
}
