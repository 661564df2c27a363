/*
 * Returns true when called within 1000 ms of the previous call; every call resets the timestamp,
 * so calls at 0, 800 and 1600 ms give false, true, true.
 */
package app.util;

/**
 * Describe: 点击防抖
 */
public class ClickDebounce {
    private static long lastClickTime = 0;
    private static boolean isFast = false;

    public synchronized static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            isFast = true;
        } else {
            isFast = false;
        }
        lastClickTime = now;
        return isFast;
    }
}
