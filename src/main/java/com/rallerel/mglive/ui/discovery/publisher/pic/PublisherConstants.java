/*
 * Shared constants for photo publishing: the selection limit, activity request codes and extra
 * keys, and storage paths built from the external storage directory.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.os.Environment;

public class PublisherConstants
{
    public static final int MAX_SELECT_PIC_COUNT = 6;

    /**
     * Request code that doTakePhoto passes to startActivityForResult, so the camera result can be
     * recognised.
     */
    public static final int REQ_CAMERA_DATA = 1;

    public static final String Activity_From = "activity_from"; // 被谁调用
    public static final String Activity_Result_value = "result_value";
    public static final int RequestCode_Jump = 0;

    //目录定义
    public static String ROOT_APP_PATH="/data/data/com.rallerel.mglive/";

    /**
     * Read once when the class loads.
     */
    public static final String ROOT_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String ROOT_SDCARD_DATA_PATH = ROOT_SDCARD + "/mglivedata/";

    public static final String APP_SETTING_ID = "circle_app_setting";

    public static final String SETTING_ENVIRONMENT = "release_server";

    /**
     * 拍照保存路径
     */
    public static final String PHOTO_DIR_Path = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
}
