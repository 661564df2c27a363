/*
 * Callback that delivers three untyped Object values in a single notification.
 */
package app.callback;

public interface ThreeObjectCallback {
    void onChanged(Object value1, Object value2, Object value3);
}
