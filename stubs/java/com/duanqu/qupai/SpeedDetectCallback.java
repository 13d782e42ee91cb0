/*
 * Stand-in for the qupai live SDK's speed-test callback (com.duanqu.qupai.SpeedDetectCallback).
 */
package com.duanqu.qupai;

import java.util.Map;

public interface SpeedDetectCallback {

    /** result: ip to milliseconds taken; fastIp / lowIp: the quickest and the slowest. */
    void onDetectResult(Map<String, Long> result, String fastIp, String lowIp);

    void onError(Throwable throwable);
}
