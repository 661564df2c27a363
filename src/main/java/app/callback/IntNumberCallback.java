/*
 * Callback that delivers an int and a Number together on each change.
 */
package app.callback;

/**
 * 回调
 */
public interface IntNumberCallback {
    void onChanged(int value1, Number value2);
}
