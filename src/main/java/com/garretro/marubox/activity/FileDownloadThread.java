package com.garretro.marubox.activity;

import app.download.MultiCallback;
import device.FileListCache;
import http.HttpCall;
import http.HttpCallExecutor;
import http.HttpClientBuilder;
import http.HttpClientConfig;
import logging.HttpLogger;
import request.HttpRequestBuilder;

import java.util.concurrent.TimeUnit;

public final class FileDownloadThread extends Thread {
    public final DownLoadFileActivity activity;
    public final String url;
    public final String fileName;
    public final String savePath;

    public FileDownloadThread(DownLoadFileActivity downLoadFileActivity, String str, String str2) {
        this.activity = downLoadFileActivity;
        this.url = str;
        // fileName replaces every "/" with "_", so "a/b.mp4" becomes "a_b.mp4". savePath receives
        // the broadcast topic from DownLoadReceiver.
        this.fileName = str.replace("/", "_");
        this.savePath = str2;
    }

    @Override
    public final void run() {
        super.run();
        String resolveUrl = FileListCache.resolveUrl(this.url);
        MultiCallback delayRunnable = new MultiCallback(22, this);

        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        requestBuilder.url(resolveUrl);

        HttpCall request = requestBuilder.build();
        HttpLogger logger = new HttpLogger();
        logger.value = 1;
        logger.value = 4;

        HttpClientBuilder baseClient = new HttpClientBuilder();
        HttpClientConfig config = new HttpClientConfig(baseClient);

        // 20-second timeout with retry on failure. The result goes to the MultiCallback built with
        // code 22 above.
        config.timeout = HttpClientConfig.timeoutOf(20L, TimeUnit.SECONDS);
        config.retryOnFailure = true;
        config.interceptors.add(logger);
        HttpClientBuilder client = new HttpClientBuilder(config);

        new HttpCallExecutor(client, request).execute(delayRunnable);
    }
}
