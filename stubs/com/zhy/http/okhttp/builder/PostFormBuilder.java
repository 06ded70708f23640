/*
 * Replacement of okhttputils' POST form builder (com.zhy.http.okhttp): a url-encoded form, or a
 * multipart form when files are added.
 */
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            for (Object[] f : files) {
                // Every file goes as application/octet-stream here, whereas okhttputils guesses
                // the type from the file name.
                multipart.addFormDataPart((String) f[0], (String) f[1],
                        RequestBody.create((File) f[2], MediaType.parse("application/octet-stream")));
            }
            body = multipart.build();
        }
        return builder.url(url).post(body).build();
    }
}
