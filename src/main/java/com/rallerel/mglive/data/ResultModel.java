/*
 * Envelope for one backend answer plus the client-side context of its request. The server fields
 * code, msg, err_code, err_msg and data arrive as strings. data stays raw JSON so that each
 * callback's asyncExecute can parse it into the type its url needs. That result is stored in
 * dataModel for onSucceed to cast back. url and param let a shared callback tell its requests
 * apart.
 */
package com.rallerel.mglive.data;

import java.util.Map;

/**
 * One answer of the backend: {code, msg, data} (or err_code/err_msg). data is kept as JSON text;
 * url, exception, dataModel and param are filled on the client by HttpUtils.
 */
public class ResultModel {

    private String code;
    private String msg;
    private String err_code;
    private String err_msg;
    /**
     * Raw JSON text, which MaxApplication parses with JSON.parseObject or parseArray depending on
     * the url.
     */
    private String data;

    /** The url the request was made to (the caller's url). */
    private String url;
    /** Set when the request failed without an answer. */
    private Exception exception;
    /** What the callback's asyncExecute returned. */
    private Object dataModel;
    /** The request's parameters. */
    private Map<String, String> param;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErr_code() {
        return err_code;
    }

    public void setErr_code(String err_code) {
        this.err_code = err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Object getDataModel() {
        return dataModel;
    }

    public void setDataModel(Object dataModel) {
        this.dataModel = dataModel;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }
}
