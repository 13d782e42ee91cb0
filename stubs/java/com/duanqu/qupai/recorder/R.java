/*
 * Stand-in for the qupai recorder library's resource ids (com.duanqu.qupai.recorder.R): its strings
 * are merged into the app's resources (res/values/qupai.xml), so the ids are the app's.
 */
package com.duanqu.qupai.recorder;

public final class R {

    public static final class string {
        public static final int qupai_camera_zoom_indicator = com.rallerel.mglive.R.string.qupai_camera_zoom_indicator;
        public static final int qupai_beautyskin_open = com.rallerel.mglive.R.string.qupai_beautyskin_open;
        public static final int qupai_beautyskin_close = com.rallerel.mglive.R.string.qupai_beautyskin_close;
    }
}
