/*
 * Callback that delivers an int paired with an Object on each change.
 */
package app.callback;

/**
 * 自定义回调
 */
public interface IntObjectCallback {
    void onChanged(int value1, Object value2);
}
