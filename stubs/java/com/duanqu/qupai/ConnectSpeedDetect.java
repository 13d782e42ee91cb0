/*
 * Stand-in for the qupai live SDK's upload speed test (com.duanqu.qupai.ConnectSpeedDetect), a
 * network client: times how long each address takes to answer (InetAddress.isReachable, at most
 * 3 s each) on a worker thread, and answers on the main thread with ip -> milliseconds and the
 * quickest and slowest address. No address answering is an error.
 */
package com.duanqu.qupai;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectSpeedDetect {

    private static final int TIMEOUT_MS = 3000;

    public static void detectSpeed(final String[] ips, final int pkgLen, final SpeedDetectCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("ConnectSpeedDetect") {
            @Override
            public void run() {
                final Map<String, Long> result = new LinkedHashMap<String, Long>();
                String fast = null, slow = null;
                Exception error = null;
                for (String ip : ips) {
                    try {
                        long start = System.currentTimeMillis();
                        if (InetAddress.getByName(ip).isReachable(TIMEOUT_MS)) {
                            long ms = System.currentTimeMillis() - start;
                            result.put(ip, ms);
                            if (fast == null || ms < result.get(fast)) fast = ip;
                            if (slow == null || ms >= result.get(slow)) slow = ip;
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                }
                final String fastIp = fast, lowIp = slow;
                final Exception err = error != null ? error : new Exception("no address answered");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isEmpty()) {
                            callback.onError(err);
                        } else {
                            callback.onDetectResult(result, fastIp, lowIp);
                        }
                    }
                });
            }
        }.start();
    }
}
