/*
 * Streams an HTTP GET body into a local file, using the OkHttpClient that OkHttpFinal returns, and
 * reports to a FileDownloadCallback. onStart runs straight away on the caller's thread. The
 * request then runs on OkHttp's worker threads, and every later callback is posted to the main
 * looper through one shared Handler. Each path through the network callbacks ends by posting a
 * single onDone or onFailure, after any onProgress posts.
 */
package com.dj.djmshare.fileload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载: 把 url 的内容写进 target, 经 callback 在主线程报告开始、进度、完成或失败
 */
public class HttpRequest {
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread in the order it was
     * posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void download(String url, final File target, final FileDownloadCallback callback) {
        // Called directly, before the request is queued, so it runs on whatever thread called
        // download and not through the handler.
        callback.onStart();
        // enqueue returns at once. onFailure or onResponse then runs on an OkHttp worker thread,
        // and the body is read and written there, off the main thread.
        OkHttpFinal.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays false unless the copy loop finishes, so a non-2xx status or an IOException
                // while reading or writing ends in onFailure.
                boolean ok = false;
                try {
                    if (response.isSuccessful()) {
                        // contentLength is -1 when the server sends no length. The percent
                        // expression then reports 0 throughout.
                        final long total = response.body().contentLength();
                        File dir = target.getParentFile();
                        // Missing parent folders are created first. If that fails, opening the
                        // output stream throws and the run ends in failure.
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(target);
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // done is a long, so done * 100 cannot overflow for large files.
                            // Example: with total 20000, 8192 bytes give 819200 / 20000 = 40,
                            // 16384 bytes give 81, and 20000 bytes give 100.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posts only when the integer percent changes. That limits progress
                            // posts to 101 per download, or to one post of 0 when the length is
                            // unknown.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(percent, total);
                                    }
                                });
                            }
                        }
                        out.close();
                        ok = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                final boolean success = ok;
                // Posted after every progress Runnable on the same handler, so on the main thread
                // the final callback follows the last onProgress.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onDone();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
