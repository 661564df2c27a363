/*
 * Multiplies dp by the display density and adds 0.5 before the int cast, so positive values round
 * to nearest: 3 dp at density 1.5 gives 5.
 */
package app.util;

import android.content.Context;

/**
 * dp 转 px
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) { return dp2px(context, dp); }
    public static int dipToPx(Context context, float dp) { return dp2px(context, dp); }
    public static int toPx(Context context, float dp) { return dp2px(context, dp); }
}
