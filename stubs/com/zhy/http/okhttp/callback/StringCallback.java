/*
 * Replacement of okhttputils' StringCallback (com.zhy.http.okhttp): the response body as text,
 * delivered on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);

    /** Upload progress of the request body. */
    public void inProgress(float progress, long total, int id) {
    }
}
