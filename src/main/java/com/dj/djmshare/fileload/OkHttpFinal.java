/*
 * Process-wide holder of the download client. init stores a configuration, and each
 * getOkHttpClient call returns that configuration's client, or the shared OkHttpUtils client when
 * there is none.
 */
package com.dj.djmshare.fileload;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

/**
 * 文件下载的网络入口, 由登录页 init 一次
 */
public class OkHttpFinal {
    private static final OkHttpFinal instance = new OkHttpFinal();
    private OkHttpFinalConfiguration configuration;

    public static OkHttpFinal getInstance() {
        return instance;
    }

    public void init(OkHttpFinalConfiguration configuration) {
        this.configuration = configuration;
    }

    public OkHttpClient getOkHttpClient() {
        // Checked on every call, so a later init changes only downloads started after it.
        if (configuration != null && configuration.client != null) {
            return configuration.client;
        }
        return OkHttpUtils.getInstance().getOkHttpClient();
    }
}
