/*
 * Stand-in for the qupai live SDK's HTTP-DNS response (com.duanqu.qupai.DomainResolveResponse).
 */
package com.duanqu.qupai;

import java.util.List;

public class DomainResolveResponse {

    private final List<DomainInfo> dns;

    public DomainResolveResponse(List<DomainInfo> dns) {
        this.dns = dns;
    }

    public List<DomainInfo> getDns() {
        return dns;
    }
}
