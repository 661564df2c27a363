/*
 * The context argument is never read; the value is the release string exactly as the system
 * reports it.
 */
package app.util;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

    /** 系统版本号, 如 "14" */
    public static String getAndroidVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
