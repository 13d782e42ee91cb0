/*
 * Formats a millisecond count as H:MM:SS, or MM:SS under an hour, and shows any positive time
 * under one second as one second.
 */
package com.rallerel.mglive.ui.live.search;

/**
 * 聚合搜索工具类
 *
 */
public class SearchUtil {

    /**
     * 将时长转为00:00:00格式
     *
     * @param mDuration 毫秒时间
     */
    public static String getDuration(int mDuration) {

        String result = "";
        long total = mDuration / 1000;
        long s = total % 60;
        long m = (total / 60) % 60;
        // Hours wrap at 24: 90,000,000 ms is 90000 s, giving h = 25 % 24 = 1 and the text 1:00:00.
        long h = (total / 3600) % 24;
        if (h > 0) {
            result = String.format("%d:%02d:%02d", h, m, s);
        } else {
            // For 500 ms the total is 0 s, so s is forced to 1 and the text is 00:01 rather than
            // 00:00.
            if(mDuration < 1000 && mDuration > 0) {
                s = 1;
            }
            result = String.format("%02d:%02d", m, s);
        }
        return result;
    }
}
