/*
 * Holds the request code for showing the recording screen.
 */
package com.rallerel.mglive.ui.record.common;

public class RequestCode {

    public static int RECORDE_SHOW = 10001; //显示录制页面

}
