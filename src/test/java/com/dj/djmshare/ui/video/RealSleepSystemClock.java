/*
 * Overrides only SystemClock.sleep in Robolectric's paused clock, so other clock calls keep the
 * shadow's time.
 */
package com.dj.djmshare.ui.video;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock whose sleep really waits: the player's progress ticker and the test countdown sleep
 * on their own threads, which under Robolectric's clock would spin without pause.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the sleeping thread can still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
