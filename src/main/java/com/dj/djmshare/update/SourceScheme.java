/*
 * Classifies a resource string by its scheme prefix and strips that prefix before loading.
 */
package com.dj.djmshare.update;

/**
 * 资源链接的来源: file:// 文件, assets:// 应用内资源, 其余按普通路径处理
 */
enum SourceScheme {
    FILE("file"), ASSETS("assets"), UNKNOWN("");

    private final String prefix;

    SourceScheme(String scheme) {
        this.prefix = scheme + "://";
    }

    static SourceScheme ofUri(String uri) {
        for (SourceScheme scheme : values()) {
            // UNKNOWN is skipped in the loop, and null or unmatched input returns UNKNOWN.
            if (scheme != UNKNOWN && uri != null && uri.startsWith(scheme.prefix)) {
                return scheme;
            }
        }
        return UNKNOWN;
    }

    /** 去掉前缀, 如 "file:///a/b.bin" -> "/a/b.bin" */
    String crop(String uri) {
        return uri.substring(prefix.length());
    }
}
