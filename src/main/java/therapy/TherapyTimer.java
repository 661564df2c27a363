/*
 * Splits timing into a ticker and a running flag: once started, the ticker reposts itself every
 * second on the main looper until release, and the flag decides whether a tick counts down.
 * Callers set the seconds, start the ticker, then start or stop the therapy as often as needed.
 */
package therapy;

import android.os.Handler;
import android.os.Looper;

import ui.callback.IndexCallback;

/**
 * Counts a therapy session down by the second on the main looper. While the therapy runs each
 * tick reports the seconds left, and the therapy stops once that reaches zero or less; stopping a
 * running therapy reports -1, so the caller can close its record.
 */
public class TherapyTimer {
    private final IndexCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int remaining;
    private boolean running;
    private boolean ticking;

    /**
     * Decrements and reports before checking the end: from 2, two ticks report 1 and then 0, and
     * the 0 clears running, so later ticks only repost.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                remaining--;
                callback.onIndexChanged(remaining);
                if (remaining <= 0) {
                    running = false;
                }
            }
            // Reposting depends only on ticking, so the ticker keeps going between therapies and a
            // later startTherapy counts again without a new post.
            if (ticking) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TherapyTimer(IndexCallback callback) {
        this.callback = callback;
    }

    public void setRemaining(int seconds) {
        remaining = seconds;
    }

    public int getRemaining() {
        return remaining;
    }

    /**
     * Time is left only after a verified start has set it.
     */
    public boolean isReady() {
        // Zero or less counts as not ready, so after a countdown reaches 0, setRemaining must be
        // called again.
        return remaining > 0;
    }

    public void startTicker() {
        // The guard stops a second call from posting another copy of tick, which would count twice
        // a second.
        if (!ticking) {
            ticking = true;
            handler.postDelayed(tick, 1000);
        }
    }

    public void startTherapy() {
        running = true;
    }

    public void stopTherapy() {
        // Only a running therapy reports -1, so a repeated stop, or a stop after the countdown
        // ended by itself, reports nothing.
        if (running) {
            running = false;
            callback.onIndexChanged(-1);
        }
    }

    public void release() {
        running = false;
        ticking = false;
        // Removes the pending tick; if one still ran, both flags are already false, so it would
        // neither count nor repost.
        handler.removeCallbacks(tick);
    }
}
