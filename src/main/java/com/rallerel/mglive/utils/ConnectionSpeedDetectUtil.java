/*
 * Wraps an HTTP DNS lookup and an IP speed test, each raced against a delayed Handler timeout. The
 * IpInfo list handed to resolveSucceed has the type that detectSpeed accepts. Each operation posts
 * a timeout message before starting its asynchronous work. A result that arrives inside the limit
 * removes that message and is reported. A later result is dropped, because onTimeout has already
 * fired. Both operations use the same message code, so removing it clears a pending timeout for
 * either one.
 */
package com.rallerel.mglive.utils;

import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.ConnectSpeedDetect;
import com.duanqu.qupai.DomainInfo;
import com.duanqu.qupai.DomainResolveCallback;
import com.duanqu.qupai.DomainResolveResponse;
import com.duanqu.qupai.HttpDNSResolve;
import com.duanqu.qupai.IpInfo;
import com.duanqu.qupai.SpeedDetectCallback;

import java.util.List;
import java.util.Map;

public class ConnectionSpeedDetectUtil {

    /**
     * resolveSucceed and resolveFailure answer resolveDomain, detectSucceed and detectFailure
     * answer detectSpeed, and onTimeout answers whichever one reaches its limit first.
     */
    public interface onCSDUtilCallBack{
        public void resolveSucceed(String host,List<IpInfo> infos, int port);
        public void resolveFailure();
        public void detectSucceed(Map<String, Long> ips, String fastIp, String lowIp, int bufferSize);
        public void detectFailure();
        public void onTimeout();
    }

    private final String TAG =  this.getClass().getSimpleName();

    private onCSDUtilCallBack mCallBack;

    private final int WHAT_TIME_OUT = 1;

    /**
     * Millisecond limit for the speed test. It stays at 25000 unless the constructor receives a
     * positive ipTime.
     */
    private int TEST_IP_TIME = 25000;
    /**
     * Millisecond limit for domain resolution, 5000 unless overridden.
     */
    private int DO_DOMAN_TIME = 5000;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object, and timeouts are delivered there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == WHAT_TIME_OUT){
                mCallBack.onTimeout();
            }
        }
    };

    public ConnectionSpeedDetectUtil(onCSDUtilCallBack callBack, int ipTime,int paseTime){
        this.mCallBack = callBack;
        // Zero or negative arguments keep the defaults. For example, new
        // ConnectionSpeedDetectUtil(cb, 0, 3000) tests for up to 25000 ms and resolves for up to
        // 3000 ms.
        if(ipTime > 0){
            TEST_IP_TIME = ipTime;
        }
        if(paseTime > 0){
            DO_DOMAN_TIME = paseTime;
        }
    }

    /**
     * 对域名进行解析
     * @param url 域名
     */
    public void resolveDomain(String url) {
        final long timeStart = System.currentTimeMillis();
        // The timeout is posted before the lookup starts, so it also covers a lookup that never
        // calls back.
        mHandler.sendEmptyMessageDelayed(WHAT_TIME_OUT,DO_DOMAN_TIME);

        HttpDNSResolve.domainResolve(url, new DomainResolveCallback() {
            @Override
            public void onSuccess(DomainResolveResponse domainResolveResponse) {
                if (domainResolveResponse != null) {
                    long timeStop = System.currentTimeMillis();
                    long timeOffest = timeStop - timeStart;
                    // Example: with the 5000 ms limit, a response after 4200 ms cancels the
                    // timeout and is reported, while one after 6000 ms is ignored because
                    // onTimeout already ran. A null response reports nothing, which leaves the
                    // timeout to fire.
                    if(timeOffest < DO_DOMAN_TIME){
                        mHandler.removeMessages(WHAT_TIME_OUT);

                        List<DomainInfo> domainInfos = domainResolveResponse.getDns();
                        if (domainInfos != null && domainInfos.size() > 0) {
                            // 域名只有一个
                            DomainInfo domainInfo = domainInfos.get(0);
                            if(mCallBack != null){
                                mCallBack.resolveSucceed(domainInfo.getHost(),domainInfo.getIps(),domainInfo.getPort());
                            }
                        } else {
                            if(mCallBack != null){
                                mCallBack.resolveFailure();
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailed(Throwable throwable) {
                L.e(TAG,throwable);
                long timeStop = System.currentTimeMillis();
                long timeOffest = timeStop - timeStart;

                // Same cutoff as in onSuccess, so a late failure is not reported after onTimeout.
                if(timeOffest < DO_DOMAN_TIME){
                    mHandler.removeMessages(WHAT_TIME_OUT);

                    if(mCallBack != null){
                        mCallBack.resolveFailure();
                    }

                    L.d(TAG,"resolve domain name failed");
                }
            }
        });
    }

    /**
     * 对 ip 列表进行测试
     *
     * @param ips 待测试的 ip 列表，最多测试两个
     * @param pkgType 传给测速接口的包参数
     */
    public void detectSpeed(final List<IpInfo> ips, final int pkgType) {

        if (ips != null) {
            final String[] ipArray;
            // Caps the test at two addresses. A list of five yields an array of its first two IPs,
            // and a list of one yields an array of one.
            ipArray = new String[ips.size() > 2 ? 2 : ips.size()];
            int count = ips.size() > 2 ? 2 : ips.size();
            for (int i = 0; i < count; i++) {
                IpInfo ipInfo = ips.get(i);
                ipArray[i] = ipInfo.getIp();
            }

            // An empty list still starts the timer and runs the test with an empty array.
            mHandler.sendEmptyMessageDelayed(WHAT_TIME_OUT,TEST_IP_TIME);
            final long timeStart = System.currentTimeMillis();

            ConnectSpeedDetect.detectSpeed(ipArray, pkgType, new SpeedDetectCallback() {
                @Override
                public void onDetectResult(Map<String, Long> result, String fastIp, String lowIp) {

                    long timeStop = System.currentTimeMillis();
                    long timeOffest = timeStop - timeStart;
                    if(timeOffest < TEST_IP_TIME){
                        mHandler.removeMessages(WHAT_TIME_OUT);
                        if(mCallBack != null){
                            // pkgType is forwarded as the bufferSize argument of detectSucceed.
                            mCallBack.detectSucceed(result,fastIp,lowIp,pkgType);
                        }
                    }

                }

                @Override
                public void onError(Throwable throwable) {
                    L.e(TAG,throwable);
                    long timeStop = System.currentTimeMillis();
                    long timeOffest = timeStop - timeStart;

                    if(timeOffest < TEST_IP_TIME){
                        mHandler.removeMessages(WHAT_TIME_OUT);

                        if(mCallBack != null){
                            mCallBack.detectFailure();
                        }
                    }
                }
            });
        } else {
            // A null list fails at once, without posting a timeout.
            if(mCallBack != null){
                mCallBack.detectFailure();
            }
        }
    }
}
