/*
 * Base callback with empty bodies, so a caller overrides only the HttpRequest download events it
 * needs.
 */
package com.dj.djmshare.fileload;

/**
 * 下载回调, 都在主线程: 开始, 进度(百分比, 文件总字节数), 完成, 失败
 */
public class FileDownloadCallback {
    public void onStart() {
    }

    public void onProgress(int progress, long total) {
    }

    public void onDone() {
    }

    public void onFailure() {
    }
}
