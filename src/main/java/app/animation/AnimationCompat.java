/*
 * useAnimator is true only below API level 11, and animatorFor returns the view it is given
 * unchanged.
 */
package app.animation;

import android.os.Build;
import android.view.View;

/**
 * 3.0 以前的系统没有 View.setScaleX/setScaleY, 要经动画代理设置; 之后的系统由 View 自己设置。
 */
public final class AnimationCompat {
    public static final boolean useAnimator = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    public static View animatorFor(View view) {
        return view;
    }
}
