/*
 * Static helpers that set an activity's requested orientation and read the framework's navigation
 * bar resources by name.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

/**
 * 屏幕方向与系统虚拟按键（导航栏）
 */
public class OrientationHelper {

    public static void setLandscape(Activity activity, boolean landscape) {
        // The sensor landscape value allows either landscape side; the false branch fixes
        // portrait.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, so this falls back to
        // false, and to 0 height below, instead of throwing.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
