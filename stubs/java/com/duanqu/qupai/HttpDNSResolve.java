/*
 * Stand-in for the qupai live SDK's HTTP-DNS client (com.duanqu.qupai.HttpDNSResolve), a network
 * client: resolves the domain with the platform resolver on a worker thread and answers on the
 * main thread, one DomainInfo with all its addresses (port 1935, the push port).
 */
package com.duanqu.qupai;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpDNSResolve {

    private static final int PUSH_PORT = 1935;

    public static void domainResolve(final String domain, final DomainResolveCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("HttpDNSResolve") {
            @Override
            public void run() {
                try {
                    List<IpInfo> ips = new ArrayList<IpInfo>();
                    for (InetAddress a : InetAddress.getAllByName(domain)) {
                        ips.add(new IpInfo(a.getHostAddress()));
                    }
                    final DomainResolveResponse r = new DomainResolveResponse(
                            Collections.singletonList(new DomainInfo(domain, ips, PUSH_PORT)));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(r);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        }.start();
    }
}
