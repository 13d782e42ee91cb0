/*
 * Stand-in for the qupai live SDK's HTTP-DNS callback (com.duanqu.qupai.DomainResolveCallback).
 */
package com.duanqu.qupai;

public interface DomainResolveCallback {

    void onSuccess(DomainResolveResponse response);

    void onFailed(Throwable throwable);
}
