/*
 * Starts one asynchronous download of a camera file named by a path. run resolves the path to a
 * URL through FileListCache, builds a request and a client, and hands the call to OkHttp. OkHttp
 * reports back through a MultiCallback that is given this object. run itself returns as soon as
 * the call is queued.
 */
package com.garretro.marubox.activity;

import app.download.MultiCallback;
import app.dvr.FileListCache;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public final class FileDownloadThread extends Thread {
    public final DownLoadFileActivity activity;
    public final String url;
    public final String fileName;
    public final String topic;

    public FileDownloadThread(DownLoadFileActivity downLoadFileActivity, String url, String topic) {
        this.activity = downLoadFileActivity;
        this.url = url;
        // fileName replaces every "/" with "_", so "a/b.mp4" becomes "a_b.mp4". topic is the
        // broadcast topic from DownLoadReceiver.
        this.fileName = url.replace("/", "_");
        this.topic = topic;
    }

    @Override
    public final void run() {
        super.run();
        String resolveUrl = FileListCache.lookup(this.url);
        MultiCallback callback = new MultiCallback(22, this);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(resolveUrl);

        Request request = requestBuilder.build();
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The second setLevel replaces the first, so bodies are logged.
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Each thread builds its own client, so these settings apply to this download only.
        OkHttpClient.Builder config = new OkHttpClient.Builder();

        config.connectTimeout(20L, TimeUnit.SECONDS);
        config.retryOnConnectionFailure(true);
        config.addInterceptor(logger);
        OkHttpClient client = config.build();

        client.newCall(request).enqueue(callback);
    }
}
