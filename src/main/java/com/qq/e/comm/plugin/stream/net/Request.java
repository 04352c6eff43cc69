/*
 * Runs one HTTP call through a new DefaultHttpConnection and passes the response to the subclass's
 * decode. On status 200 the decoded value is stored in the inherited result and returned. Any
 * other status throws IllegalStateException holding the code. The connection is disconnected
 * whatever the outcome.
 */
package com.qq.e.comm.plugin.stream.net;

import android.text.TextUtils;

import com.qq.e.comm.plugin.stream.task.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Request<R> extends Task {
    private HttpConnection connection;
    private Map<String, String> headers;
    private String method;
    private Map<String, String> params;
    private int timeout;
    private String url;
    private String body;  //  内容

    @Override
    public Object execute(Object obj) throws Exception {
        return fetch((Void) obj);
    }

    Request(String url) {
        this.url = url;
        this.body = null;
        this.method = "GET";
        this.headers = new ConcurrentHashMap<>();
        this.params = new ConcurrentHashMap<>();
        this.timeout = 0;
    }

    public Request<R> setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public R fetch(Void param) throws Exception {
        try {
            // When an error callback is set, it receives an IllegalArgumentException for a null or
            // empty url.
            if (TextUtils.isEmpty(this.url) && this.errorCallback != null) {
                this.errorCallback.onError(new IllegalArgumentException("url is null or empty"));
            }
            this.connection = new DefaultHttpConnection();
            this.connection.setMethod(this.method);
            this.connection.setTimeout(this.timeout);
            this.connection.setHeaders(this.headers);
            this.connection.setBody(this.body);
            this.connection.setParams(this.params);
            this.connection.setUrl(this.url);
            Response response = this.connection.connect(); //  发起请求

            switch (response.code) {
                case 200:
                    this.result = decode(response);
                    break;

                default:
                    // A 404, for example, throws IllegalStateException("404"). The catch below
                    // rethrows it unchanged, so callers can read the status code from the message.
                    throw new IllegalStateException("" + response.code);
            }

        } catch (Exception e) {
            if (e instanceof IllegalStateException) {
                throw e;
            }
            // Any other failure, such as an IOException from connect, becomes new
            // Exception("IOException"), keeping only the class's simple name.
            throw new Exception(e.getClass().getSimpleName());
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }

        return (R) this.result;
    }

    abstract R decode(Response response);
}
