/*
 * Sends HTTP requests through OkHttp on a shared thread pool for a caller-supplied callBack and
 * turns each JSON reply into a ResultModel. Each public get or post first claims its URL in
 * mRequestLit under a lock, returning false if that URL is still pending. It then builds an OkHttp
 * Request and starts an HttpAsync task. The task calls processRequest on a worker thread, which
 * runs the call, parses the body and lets asyncExecute attach extra data. onPostExecute then hands
 * the model to processResult, which routes it to onSucceed, onFailure or onError, and afterwards
 * releases the URL.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.data.ResultModel;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * okhttp请求的mediatype,json类型
     */
    public static final MediaType TYPE_JSON = MediaType
            .parse("application/json; charset=utf-8");

    /** http请求的数量限制执行器 */
    private static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(7);

    /**
     * 缓存请求列表
     */
    private final HashMap<String, Object> mRequestLit = new HashMap<String, Object>();
    /**
     * okhttp实例
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * 请求回调接口
     */
    public interface callBack {

        /**
         * Called on the worker thread right after parsing and before any other callback; its
         * return value is stored as the model's data model.
         */
        public Object asyncExecute(String url, ResultModel resultModel);

        /**
         * 请求正常结束回调
         *
         * @param resultModel
         * @throws JSONException
         */
        public void onSucceed(String url, ResultModel resultModel)
                throws JSONException, RemoteException;

        /**
         * 请求返回失败码回调
         *
         * @param resultModel
         */
        public void onFailure(String url, ResultModel resultModel);

        /**
         * 请求异常回调
         */
        public void onError(String url, Exception e);

        /**
         * 设置get请求参数
         *
         * @param url    请求的url
         */
        public default boolean get(String url) {
            // HttpUtils never calls these default get/post methods; it only calls asyncExecute,
            // onSucceed, onFailure and onError.
            return false;
        }

        /**
         * @param url
         *            请求的url
         * @param json
         *            请求的json参数
         */
        public default boolean post(String url, String json) {
            return false;
        }

        /**
         * @param url
         *            请求的url
         */
        public default boolean post(String url, RequestBody requestBody) {
            return false;
        }


        public default boolean post(String url, Request request) {
            return false;
        }

        /**
         * @param url   请求的url
         * @param param 请求的参数
         */
        public default boolean get(String url, Map<String, String> param) {
            return false;
        }

        public default boolean post(String url, Map<String, String> param) {
            return false;
        }

    }

    /**
     * 请求的url和参数, handed to HttpShowMessageMannager with the result.
     */
    public static class RequestModel {
        private String url;
        private Map<String, String> param;

        public RequestModel(String url, Map<String, String> param) {
            this.url = url;
            this.param = param;
        }

        public String getUrl() {
            return url;
        }

        public Map<String, String> getParam() {
            return param;
        }
    }

    /**
     * 请求回调实例
     */
    private callBack mCall;

    /**
     * mContext stays null here, so processResult never shows the "1509" dialog for this instance.
     */
    public HttpUtils(callBack call) {
        this.mCall = call;
    }

    /** For the "1509" message dialog. */
    private Context mContext;

    public HttpUtils(Context context, callBack call) {
        this.mContext = context;
        this.mCall = call;
    }


    /**
     * 添加get请求
     *
     * @param url    请求的url
     */
    public boolean get(String url) {
        // The check and the insert share one lock, so two threads cannot both start the same URL.
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }

            mRequestLit.put(url, null);
        }
        Request request = new Request.Builder().url(url).build();

        // No parameter map is passed, so the result's param is null.
        HttpAsync async = new HttpAsync(url, null);
        async.executeOnExecutor(LIMITED_TASK_EXECUTOR, request);
        return true;
    }


    /**
     * 添加post请求
     *
     * @param url   请求的url地址
     * @param json  请求的json参数
     */
    public boolean post(String url, String json) {
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }

            mRequestLit.put(url, json);
        }
        RequestBody body = RequestBody.create(TYPE_JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();

        HttpAsync async = new HttpAsync(url, null);
        async.executeOnExecutor(LIMITED_TASK_EXECUTOR, request);
        return true;
    }


    /**
     * 添加post请求
     *
     * @param url         请求的url地址
     * @param requestBody 请求的参数
     */
    public boolean post(String url, RequestBody requestBody) {
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }

            mRequestLit.put(url, requestBody);
        }
        Request request = new Request.Builder().url(url).post(requestBody).build();

        HttpAsync async = new HttpAsync(url, null);
        async.executeOnExecutor(LIMITED_TASK_EXECUTOR, request);
        return true;
    }


    /**
     * 添加post请求
     *
     * @param url         请求的url地址
     * @param request 请求的参数
     */
    public boolean post(String url, Request request) {
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }

            mRequestLit.put(url, request);
        }

        // The caller's Request is sent as it is; the url argument only names the pending entry and
        // the callbacks, and need not match the request's own URL.
        HttpAsync async = new HttpAsync(url, null);
        async.executeOnExecutor(LIMITED_TASK_EXECUTOR, request);
        return true;
    }

    /**
     * 添加get请求, the parameters go in the query string
     */
    public boolean get(String url, Map<String, String> param) {
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }

            mRequestLit.put(url, param);
        }
        String query = encode(param);
        Request request = new Request.Builder().url(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query).build();

        HttpAsync async = new HttpAsync(url, param);
        async.executeOnExecutor(LIMITED_TASK_EXECUTOR, request);
        return true;
    }

    /**
     * 添加post请求, the parameters form-encoded
     */
    public boolean post(String url, Map<String, String> param) {
        // Same as the three-argument form with no extra headers.
        return post(url, param, null);
    }

    /**
     * 添加post请求 with extra request headers
     */
    public boolean post(String url, Map<String, String> param, Map<String, String> header) {
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }

            mRequestLit.put(url, param);
        }
        RequestBody body = param instanceof RequestBody ? (RequestBody) param
                : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), encode(param));
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (header != null) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                // header() replaces any earlier value of the same name.
                builder.header(e.getKey(), e.getValue());
            }
        }

        HttpAsync async = new HttpAsync(url, param);
        async.executeOnExecutor(LIMITED_TASK_EXECUTOR, builder.build());
        return true;
    }

    /** k1=v1&k2=v2, UTF-8 url-encoded */
    public static String encode(Map<String, String> param) {
        // For {a:"x y", b:null} this gives "a=x+y&b=", with pairs in the map's iteration order; a
        // null or empty map gives "".
        StringBuilder sb = new StringBuilder();
        if (param != null) {
            try {
                for (Map.Entry<String, String> e : param.entrySet()) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this only wraps a checked exception.
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        synchronized (mRequestLit) {
            // Clearing lets every URL be requested again at once, even while earlier tasks are
            // still running.
            mRequestLit.clear();
        }
        // Cancels the OkHttp calls tagged in processRequest; tasks still queued in the executor
        // stay queued and will run.
        if (client != null)
            client.cancel(client);
    }


    /**
     * 处理异步请求
     */
    class HttpAsync extends AsyncTask<Request, Integer, ResultModel> {

        /** The caller's url: the pending key and the url every callback gets. */
        private final String url;
        private final Map<String, String> param;

        HttpAsync(String url, Map<String, String> param) {
            this.url = url;
            this.param = param;
        }

        @Override
        protected ResultModel doInBackground(Request... params) {
            if (mCall==null||params==null||params.length==0){
                return null;
            }
            // Only the first request passed to the task is executed.
            return processRequest(params[0], url, param);
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            // Callbacks run before the URL is released, so a callback that asks for the same URL
            // again gets false.
            processResult(result);
            synchronized (mRequestLit) {
                // The key removed is the URL stored in the result: the caller's url.
                if (result!=null)
                    mRequestLit.remove(result.getUrl());
            }
        }
    }


    /***
     * 执行请求
     */
    private ResultModel processRequest(Request request, String url, Map<String, String> param) {
        ResultModel resultModel = null;
        try {
            // Tagged with the client, so cancelAll's client.cancel(client) reaches it.
            Response response = client.newCall(request.newBuilder().tag(client).build()).execute();
            if (response == null) {
                // This onError runs on the worker thread, unlike the other callbacks, which run
                // from onPostExecute.
                mCall.onError(url, new Exception("网络异常，请检查网络连接"));
            } else {
                String resultjson = response.body().string();
                L.d(TAG, "processRequest-response  " + response.request().urlString() + "   __RESULT:  " + resultjson);
                resultModel = JSON.parseObject(resultjson, ResultModel.class);
                resultModel.setUrl(url);
                resultModel.setParam(param);
                // When the reply has no code, err_code and err_msg fill in code and msg, so
                // processResult can check either style of reply.
                if (StringUtil.isNullorEmpty(resultModel.getCode())) {
                    resultModel.setCode(resultModel.getErr_code());
                    resultModel.setMsg(resultModel.getErr_msg());
                }
                resultModel.setDataModel(mCall.asyncExecute(url, resultModel));
            }
        } catch (Exception e) {
            L.e(TAG, e);
            // A model already parsed is kept without an exception, so a throw from asyncExecute
            // still reaches onSucceed or onFailure by its code; only failures before parsing
            // become onError.
            if (resultModel == null) {
                resultModel = new ResultModel();
                resultModel.setUrl(url);
                resultModel.setParam(param);
                resultModel.setException(new Exception("网络异常，请检查网络连接"));
            }
        }

        return resultModel;
    }


    /**
     * 处理请求结果
     *
     * @param resultModel json数据解析模型
     */
    private void processResult(ResultModel resultModel) {
        if (resultModel.getException() != null) {
            mCall.onError(resultModel.getUrl(), resultModel.getException());
            return;
        }
        try {

            // Only "0" and "200" count as success; any other code, including an empty one, goes to
            // onFailure.
            if ("0".equals(resultModel.getCode())
                    || "200".equals(resultModel.getCode())) {
                mCall.onSucceed(resultModel.getUrl(), resultModel);
            } else {
                // "1509" (gift spending limit) also asks the user to confirm.
                if ("1509".equals(resultModel.getCode()) && mContext != null) {
                    // The dialog is shown before onFailure runs, and only for instances built with
                    // a Context.
                    HttpShowMessageMannager.getInstance().doMessageShow(mContext, new RequestModel(resultModel.getUrl(), resultModel.getParam()), resultModel);
                }
                mCall.onFailure(resultModel.getUrl(), resultModel);
            }

        } catch (Exception e) {
            // Exceptions thrown by onSucceed or onFailure land here and are reported as onError
            // with a generic message, so a caller may see onSucceed and then onError for the same
            // reply.
            L.e(TAG, e);
            e.printStackTrace();
            if (mCall != null)
                mCall.onError(resultModel.getUrl(), new Exception("网络异常，请检查网络连接"));
        }
    }
}
