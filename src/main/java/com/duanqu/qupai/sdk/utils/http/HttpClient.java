/*
 * Performs a blocking GET through an instrumented Apache DefaultHttpClient, resolving relative
 * paths against a base URL. The result goes to LoadListenner and is also returned. On status 200
 * the body is read as a string and passed to onLoadEnd. Any other status, or an IOException, calls
 * onLoadError with Error_HTTP and an empty string, and the method returns an empty string.
 * setLoadListenner must be called before get, because the listener is used without a null check.
 */
package com.duanqu.qupai.sdk.utils.http;

import android.util.Log;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClient {
	/** 与网络相关的错误 */
	public static final int Error_HTTP = 10065;
	/**
	 * Relative paths are appended after the trailing "?", so they act as the query string.
	 */
	private static String BASE_URL = "http://cms.example/manager/sdk.do?";
	public LoadListenner loadListenner;

	public void setLoadListenner(LoadListenner loadListenner) {
		this.loadListenner = loadListenner;
	}

	/**
	 * 调用外部接口, 返回字符串
	 */
	public String get(String url) {
		String result = "";
		HttpGet get;
		try {
			// A new client is built for every call, so no connection state carries over between
			// requests.
			get = new HttpGet(getAbsoluteUrl(url));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
            if(httpClient instanceof org.apache.http.client.HttpClient){
                response = HttpInstrumentation.execute(httpClient,get);
            }else{
                  response = httpClient.execute(get);
            }
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d("appinfo", "url" + url);
				// EntityUtils.toString uses the charset from the response content type and falls
				// back to ISO-8859-1.
				result = EntityUtils.toString(response.getEntity());
				loadListenner.onLoadEnd(result, response.getStatusLine()
						.getStatusCode());

			} else {
				Log.d("appinfo", "url" + url);
				loadListenner.onLoadError(Error_HTTP, result);
			}
		} catch (IOException e) {
			loadListenner.onLoadError(Error_HTTP, result);
			e.printStackTrace();
		}
		return result;
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		if (!relativeUrl.trim().startsWith("http")) {
			return BASE_URL + relativeUrl.trim();
		} else {
			return relativeUrl;
		}
	}

	/**
	 * Both callbacks run on the thread that called get.
	 */
	public interface LoadListenner {
		public abstract void onLoadEnd(Object result, int statusCode);

		public abstract void onLoadError(int errorCode, Object strMsg);
	}

}
