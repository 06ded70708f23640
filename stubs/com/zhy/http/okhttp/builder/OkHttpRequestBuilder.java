/*
 * Replacement of okhttputils' request builder (com.zhy.http.okhttp), on OkHttp: the URL, the
 * parameters and the headers of one request.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** Replaces every header set so far. */
    public T headers(Map<String, String> headers) {
        // Copies the map, so a null map throws here and later edits to it are not seen;
        // okhttputils stores the caller's map as given.
        this.headers = new LinkedHashMap<>(headers);
        return (T) this;
    }

    public T addHeader(String key, String value) {
        headers.put(key, value);
        return (T) this;
    }

    public T params(Map<String, String> params) {
        this.params = new LinkedHashMap<>(params);
        return (T) this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().headers(Headers.of(headers));
        return new RequestCall(buildRequest(builder));
    }

    protected abstract Request buildRequest(Request.Builder builder);
}
