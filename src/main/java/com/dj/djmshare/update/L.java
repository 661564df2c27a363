package com.dj.djmshare.update;

import android.util.Log;

import app.core.DeviceConfig;

/**
 * describe：良好的框架需要自己控制打印输出,使用专属Log.xx,方便控制输出
 * 全局添加TAG
 */
public class L {
    /**
     * 全局统一配置Tag
     */
    private static final String TAG = "test";

    /**
     * log开关 true为打印日志
     */
    private static final boolean DEBUGGING = DeviceConfig.isFlagA;

    /**
     * 禁止实例化
     */
    private L() {
        // Only static members are used, so creating an instance, even by reflection, fails.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * log with debug.
     */
    public static void d(String msg) {
        // This one-argument call resolves to the two-argument overload, which checks DEBUGGING
        // again.
        if (DEBUGGING)
            d(TAG, msg);
    }

    /**
     * log with error.
     */
    public static void e(String msg) {
        if (DEBUGGING)
            e(TAG, msg);
    }

    /**
     * log with error.
     */
    public static void f(String msg) {
        // f logs at error level, the same as e.
        if (DEBUGGING)
            e(TAG, msg);
    }

    /**
     * log with info.
     */
    public static void i(String msg) {
        if (DEBUGGING)
            i(TAG, msg);
    }

    /**
     * log with verbose.
     */
    public static void v(String msg) {
        if (DEBUGGING)
            v(TAG, msg);
    }

    /**
     * log with warn.
     */
    public static void w(String msg) {
        if (DEBUGGING)
            w(TAG, msg);
    }

    /**
     * log with wtf.
     */
    public static void wtf(String tag, String msg) {
        // wtf has no overload that supplies the tag, so callers always pass one.
        if (DEBUGGING)
            Log.wtf(tag, msg);
    }

    /**
     * log with debug.
     */
    public static void d(String tag, String msg) {
        if (DEBUGGING)
            Log.d(tag, msg);
    }

    /**
     * log with error.
     */
    public static void e(String tag, String msg) {
        if (DEBUGGING)
            Log.e(tag, msg);
    }

    /**
     * log with info.
     */
    public static void i(String tag, String msg) {
        if (DEBUGGING)
            Log.i(tag, msg);
    }

    /**
     * log with verbose.
     */
    public static void v(String tag, String msg) {
        if (DEBUGGING)
            Log.v(tag, msg);
    }

    /**
     * log with warn.
     */
    public static void w(String tag, String msg) {
        if (DEBUGGING)
            Log.w(tag, msg);
    }

    /**
     * log with error.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (DEBUGGING)
            Log.e(tag, msg, throwable);
    }



}
