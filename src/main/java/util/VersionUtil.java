/*
 * Looks up the app's own version name in the package manager.
 */
package util;

import com.dj.djmshare.app.BaseApplication;

/**
 * App 版本
 */
public class VersionUtil {

    /** 版本名, 取不到时为 "" */
    public static String getAppVersionName() {
        // Any exception during the lookup is printed and becomes the empty string instead of
        // reaching the caller.
        try {
            BaseApplication app = BaseApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
