/*
 * Delivers the outcome of an HTTP POST: the reply text on success, or a failure code with a
 * message.
 */
package com.duanqu.qupai.http;

/**
 * The answer to HttpClient.doPost: the body of a 200 reply, or the status code of any other.
 */
public interface HttpCallback {

    void onSuccess(String result);

    void onFailed(int code, String msg);
}
