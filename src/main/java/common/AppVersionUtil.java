/*
 * Looks up this app's package in the PackageManager and returns its versionName.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version, as the manifest gives it.
 */
public class AppVersionUtil {

    /**
     * The versionName of this package, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, so callers must expect the empty string.
            e.printStackTrace();
            return "";
        }
    }
}
