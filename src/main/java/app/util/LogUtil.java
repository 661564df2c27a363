/*
 * Wraps android.util.Log so nothing is written unless DeviceConfig.isFlagA is true; every entry
 * uses the fixed tag TAG, with the caller's tag prepended to the message without a separator, so
 * infoDetail("a", "b") logs ab.
 */
package app.util;

import android.util.Log;

import app.core.DeviceConfig;

/**
 * Describe:  log工具类
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        if (DeviceConfig.isFlagA) {
            Log.d("TAG", tag + msg);
        }
    }

    /**
     * Passes an empty prefix, so the message is logged unchanged at debug level.
     */
    public static void debug(String msg) {
        debug("", msg);
    }

    public static void errorDetail(String str, String msg) {
        if (DeviceConfig.isFlagA) {
            Log.e("TAG", str + msg);
        }
    }

    public static void infoDetail(String str, String msg) {
        if (DeviceConfig.isFlagA) {
            Log.i("TAG", str + msg);
        }
    }

    public static void error(String msg) {
        if (DeviceConfig.isFlagA) {
            Log.e("TAG", msg);
        }
    }

    public static void info(String msg) {
        if (DeviceConfig.isFlagA) {
            Log.i("TAG", msg);
        }
    }

    public static void d(String msg) {
        if (DeviceConfig.isFlagA) {
            Log.d("TAG", msg);
        }
    }

    /**
     * e and iDetail only forward to errorDetail and infoDetail, so they share the same flag check.
     */
    public static void e(String tag, String msg) {
        errorDetail(tag, msg);
    }

    public static void iDetail(String tag, String msg) {
        infoDetail(tag, msg);
    }

}
