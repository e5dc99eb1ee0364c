package com.valsaro.minebex.netlibrary;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request of the network library: subclasses set url, headers, method and body, build()
 * turns it into an okhttp Request, and NetRequestHelper runs it and hands the result to
 * deliverResponse or deliverError, then finish().
 */
public class BaseRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpMethod method = HttpMethod.GET;
    private Map<String, Object> formBody;
    private byte[] rawBody;
    private Object tag;
    /**
     * Seconds a cached response may be used instead of the network; 0 for none.
     */
    private int cacheTime;
    boolean cacheOnNetError;
    public boolean useMsgPack;
    public volatile boolean isFinished;

    public BaseRequest url(String url) {
        this.url = url;
        return this;
    }

    public BaseRequest addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public BaseRequest type(HttpMethod method) {
        this.method = method;
        return this;
    }

    public BaseRequest body(Map<String, Object> params) {
        this.formBody = params;
        return this;
    }

    public BaseRequest body(byte[] data) {
        this.rawBody = data;
        return this;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseRequest cacheTime(int seconds) {
        this.cacheTime = seconds;
        return this;
    }

    /**
     * A request that fails on the network is answered from the HTTP cache when it holds one.
     */
    public BaseRequest loadCacheIfNetError() {
        this.cacheOnNetError = true;
        return this;
    }

    /**
     * Whether a 304 answer is replaced by the cached response.
     */
    public boolean notModifiedCacheEnable() {
        return false;
    }

    public Request build() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (method != HttpMethod.GET) {
            RequestBody body;
            if (rawBody != null) {
                String type = headers.get("Content-Type");
                body = RequestBody.create(type == null ? null : MediaType.parse(type), rawBody);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (formBody != null) {
                    for (Map.Entry<String, Object> entry : formBody.entrySet()) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                body = form.build();
            }
            builder.method(method.name(), body);
        }
        if (cacheTime > 0) {
            builder.cacheControl(new CacheControl.Builder().maxStale(cacheTime, TimeUnit.SECONDS).build());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }

    public void deliverError(Exception error) {
    }

    public void deliverResponse(Response response, String body) {
    }

    public void finish() {
        isFinished = true;
    }

    public boolean isFinish() {
        return isFinished;
    }
}
