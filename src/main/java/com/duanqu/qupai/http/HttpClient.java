/*
 * Sends a byte body by HTTP POST through an instrumented HttpURLConnection, adds any caller
 * headers, and reports the outcome to an optional callback. On status 200 the whole response is
 * read into memory, decoded as UTF-8, trimmed and passed to onSuccess. Any other status goes to
 * onFailed with the code and a null message. I/O errors are thrown to the caller rather than
 * reported through the callback.
 */
package com.duanqu.qupai.http;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpClient {



    public static void doPost(String urlStr, byte[] body, HttpCallback callback, Map<String,String> headers) throws IOException {
        URL url = new URL(urlStr);
        //建立连接
        HttpURLConnection urlConn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
        //设置连接参数
        urlConn.setDoOutput(true);
        // The no-cache header and setUseCaches(false) keep each POST from being answered out of a
        // cache.
        urlConn.addRequestProperty( "cache-control", "no-cache");
        urlConn.setUseCaches(false);

        //添加header
        if(headers != null){
            // addRequestProperty appends rather than replaces, so a caller header named
            // cache-control is sent alongside the one above.
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = headers.get(key);
                urlConn.addRequestProperty(key,value);
            }
        }

        //提交数据
        BufferedOutputStream bo = new BufferedOutputStream(urlConn.getOutputStream());
        bo.write(body);
        bo.flush();

        //获取返回值
        int responseCode = urlConn.getResponseCode();
        if(responseCode == HttpURLConnection.HTTP_OK) {
            BufferedInputStream bi = new BufferedInputStream(urlConn.getInputStream());
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream callbackMsg = new ByteArrayOutputStream();
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = bi.read(buffer)) > 0) {
                // The bytes are decoded once at the end, so a character split between two reads
                // stays whole.
                callbackMsg.write(buffer, 0, len);
            }
            bi.close();
            bo.close();
            // The callback is optional, so a null callback just drops the result.
            if (null != callback)
                callback.onSuccess(callbackMsg.toString("UTF-8").trim());
        } else if (null != callback) {
            callback.onFailed(responseCode, null);
        }
    }
}
