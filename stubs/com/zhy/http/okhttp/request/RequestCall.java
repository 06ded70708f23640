/*
 * Replacement of okhttputils' RequestCall (com.zhy.http.okhttp): runs the request on OkHttp's
 * threads and hands the outcome to the callback on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(StringCallback callback) {
        final int id = 0;
        Call call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                OkHttpUtils.runOnMain(() -> callback.onError(c, e, id));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    long sent = request.body() == null ? 0 : request.body().contentLength();
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    String body = response.body().string();
                    OkHttpUtils.runOnMain(() -> {
                        // Progress comes only once, as complete, after the response, whereas
                        // okhttputils reports it while the body uploads.
                        if (sent > 0) callback.inProgress(1f, sent, id);
                        callback.onResponse(body, id);
                    });
                } catch (Exception e) {
                    OkHttpUtils.runOnMain(() -> callback.onError(c, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
