/*
 * Stand-in for the qupai live SDK's HTTP-DNS answer (com.duanqu.qupai.DomainInfo): one domain,
 * its addresses and port. Plain holder.
 */
package com.duanqu.qupai;

import java.util.List;

public class DomainInfo {

    private final String host;
    private final List<IpInfo> ips;
    private final int port;

    public DomainInfo(String host, List<IpInfo> ips, int port) {
        this.host = host;
        this.ips = ips;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public List<IpInfo> getIps() {
        return ips;
    }

    public int getPort() {
        return port;
    }
}
