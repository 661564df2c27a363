/*
 * Callbacks of a YModem sender that leaves sending, resending and the error dialog to the caller.
 */
package com.dj.djmshare.update;

/**
 * YModem 发送过程的回调
 */
public interface YModemListener {
    /** 一包数据准备好, 由调用方发给设备 */
    void onDataReady(byte[] data);

    void onProgress(int current, int total);

    void onSuccess();

    void onFailed(String error);

    /** 设备没有回应, 调用方重发上一包 */
    void onReSend();

    /** 多次重发仍无回应 */
    void onShowExceptionDialog();
}
