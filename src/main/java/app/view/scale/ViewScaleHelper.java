/*
 * Sets a view's horizontal or vertical scale. It goes through AnimationCompat's animator proxy
 * when the useAnimator flag is set, and straight to the View otherwise.
 */
package app.view.scale;

import android.view.View;

import app.animation.AnimationCompat;

/**
 * Provides a compatibility layer to call view.setScaleX() and view.setScaleY()
 */
public final class ViewScaleHelper {

    public static void setScaleX(View view, float value) {
        // The flag is read on each call, so the route can change from one call to the next.
        if (AnimationCompat.useAnimator) {
            AnimationCompat.animatorFor(view).setScaleX(value);
        } else {
            DirectViewScale.setScaleX(view, value);
        }
    }

    public static void setScaleY(View view, float value) {
        if (AnimationCompat.useAnimator) {
            AnimationCompat.animatorFor(view).setScaleY(value);
        } else {
            DirectViewScale.setScaleY(view, value);
        }
    }

    // Sets the scale directly on the view
    private static final class DirectViewScale {
        static void setScaleX(View view, float value) {
            view.setScaleX(value);
        }

        static void setScaleY(View view, float value) {
            view.setScaleY(value);
        }
    }
}
