/*
 * Simulates a finger dragging a dial view clockwise in a circle around its centre, for screen
 * tests that need a dial to send a level. One call draws the view, then dispatches a down, a
 * series of moves and an up along that arc.
 */
package com.dj.djmshare.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/** A finger on a level dial. */
public final class Dial {
    private Dial() {
    }

    /**
     * Turns dial clockwise by degrees from 12 o'clock, 97 px from its centre (the dials take drags
     * between 90 px and half their dial picture's width less 5), in 3-degree moves, then lifts.
     * The dial is drawn before and after each event, as the screen would (the dials measure their
     * picture, and send, while drawing).
     */
    public static void turn(View dial, float degrees) {
        // An offscreen bitmap the size of the view stands in for the screen, so draw() runs the
        // view's own measuring and sending.
        Canvas screen = new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        dial.draw(screen);
        // Worked example for 157 degrees: a=0 is the down; 3 to 156 are moves; a=159 is the up,
        // placed at 157; 162 exceeds 160 and ends the loop.
        for (float a = 0; a <= degrees + 3; a += 3) {
            double r = Math.toRadians(Math.min(a, degrees));
            // The last step uses the clamped angle, so the lift happens on the target point.
            int action = a == 0 ? MotionEvent.ACTION_DOWN : a > degrees ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // 0 degrees is straight above centre, and screen y grows downward, so rising angles
            // move clockwise.
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    (float) (dial.getWidth() / 2 + 97 * Math.sin(r)), (float) (dial.getHeight() / 2 - 97 * Math.cos(r)), 0));
            // Main-looper work posted by the touch runs before the next draw.
            ShadowLooper.idleMainLooper();
            dial.draw(screen);
        }
    }
}
