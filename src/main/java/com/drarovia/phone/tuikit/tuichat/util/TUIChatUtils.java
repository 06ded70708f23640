/*
 * Holds the chat download helper and a lookup for local original images. download fetches a url
 * asynchronously with the OkHttp client shared by OkHttpUtils, streams the body to a file, and
 * reports progress, errors and success through DownloadCallback. Every callback is posted to the
 * main looper, so callers may touch views inside them.
 */
package com.drarovia.phone.tuikit.tuichat.util;

import android.os.Handler;
import android.os.Looper;

import com.drarovia.phone.tuicore.util.ImageUtil;
import com.drarovia.phone.tuikit.tuichat.bean.message.ImageMessageBean;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class TUIChatUtils {

    public interface DownloadCallback {
        void onProgress(long currentSize, long totalSize);

        void onError(int code, String desc);

        void onSuccess();
    }

    /**
     * 本地已有的原图路径，没有时为 null
     */
    public static String getOriginImagePath(ImageMessageBean msg) {
        // A null list is treated as having no local image.
        if (msg.getImageBeanList() == null) return null;
        for (ImageMessageBean.ImageBean img : msg.getImageBeanList()) {
            // Only type 0 entries are checked, and the first whose file exists is returned.
            if (img.getType() == 0) {
                String path = ImageUtil.generateImagePath(img.getUUID(), 0);
                if (new File(path).exists()) return path;
            }
        }
        return null;
    }

    /**
     * 把 url 下载到 path，回调在主线程
     */
    public static void download(String url, String path, DownloadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code -1 marks a network or I/O failure, as opposed to an HTTP status code.
                main.post(() -> callback.onError(-1, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response here releases the connection on every path, including the
                // early return.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        main.post(() -> callback.onError(r.code(), r.message()));
                        return;
                    }
                    File file = new File(path);
                    // Creates missing directories so that FileOutputStream can open the file.
                    file.getParentFile().mkdirs();
                    // Can be -1 when the server sends no length, and progress then reports -1 as
                    // the total.
                    long total = r.body().contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Copied into an effectively final local because the posted lambda
                            // runs later and cannot read the changing done.
                            long current = done;
                            main.post(() -> callback.onProgress(current, total));
                        }
                    }
                    // Posted to the same handler after all the progress posts, so success arrives
                    // last.
                    main.post(callback::onSuccess);
                } catch (IOException e) {
                    // Covers read and write failures after the response was accepted.
                    main.post(() -> callback.onError(-1, e.toString()));
                }
            }
        });
    }
}
