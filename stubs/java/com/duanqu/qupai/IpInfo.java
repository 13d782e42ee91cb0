/*
 * Stand-in for the qupai live SDK's HTTP-DNS answer (com.duanqu.qupai.IpInfo): one address of a
 * resolved domain. Plain holder; no registry serves the SDK.
 */
package com.duanqu.qupai;

public class IpInfo {

    private final String ip;

    public IpInfo(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return ip;
    }
}
