/*
 * Each helper changes the Activity's window. The translucent setup makes the status bar
 * transparent and lets the layout run beneath it, while the dark setting flips one system-UI bit.
 * Both only OR in or mask out their own bits, so either can be applied first without undoing the
 * other.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏: 透明(沉浸), 内容延伸到状态栏下; 深色/浅色图标。
 * 各界面按各自的叫法调用, 单参数的都做透明状态栏。
 */
public class StatusBarHelper {

    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared first because, while it is set, the system draws its own
        // scrim and the colour set below does not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // ORed into the current flags so that a light status bar set earlier survives; the
        // fullscreen and stable layout flags put content under the bar and keep the insets fixed.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** dark: 状态栏图标与文字用深色(浅色背景时) */
    public static void setStatusBarDark(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; all other system-UI flags stay as they were.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setImmersive(Activity activity, boolean dark) {
        setTranslucentStatus(activity);
        setStatusBarDark(activity, dark);
    }

    public static void setImmersiveStatusBar(Activity activity, boolean dark) { setImmersive(activity, dark); }
    public static void setLightStatusBar(Activity activity, boolean dark) { setStatusBarDark(activity, dark); }

    /** 屏幕常亮并透明状态栏 */
    public static void applySecureWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTranslucentStatus(activity);
    }

    public static void applySecureFlag(Activity activity) { applySecureWindow(activity); }

    public static void apply(Activity activity) { setTranslucentStatus(activity); }
    public static void applyStatusBar(Activity activity) { setTranslucentStatus(activity); }
    public static void applyStyle(Activity activity) { setTranslucentStatus(activity); }
    public static void applyWindowFlags(Activity activity) { setTranslucentStatus(activity); }
    public static void init(Activity activity) { setTranslucentStatus(activity); }
    public static void setDefaultStatusBar(Activity activity) { setTranslucentStatus(activity); }
    public static void setStatusBar(Activity activity) { setTranslucentStatus(activity); }
    public static void setup(Activity activity) { setTranslucentStatus(activity); }
    public static void showStatusBar(Activity activity) { setTranslucentStatus(activity); }
}
