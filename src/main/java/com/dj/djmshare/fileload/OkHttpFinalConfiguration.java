/*
 * Immutable settings built through Builder. The only setting is an optional client that
 * OkHttpFinal uses in place of its fallback.
 */
package com.dj.djmshare.fileload;

import okhttp3.OkHttpClient;

/**
 * 下载用的网络配置; 不给 client 时用应用的 OkHttpUtils 的 client
 */
public class OkHttpFinalConfiguration {
    /**
     * Null when the builder was never given a client, which makes OkHttpFinal fall back to the
     * OkHttpUtils client.
     */
    final OkHttpClient client;

    private OkHttpFinalConfiguration(Builder builder) {
        this.client = builder.client;
    }

    public static class Builder {
        private OkHttpClient client;

        public Builder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
