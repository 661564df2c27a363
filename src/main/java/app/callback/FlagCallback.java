/*
 * Callback that receives three integers and a boolean flag in one call.
 */
package app.callback;

/**
 * 标志位
 */
public interface FlagCallback {
    void onChanged(int first, int second, int third, boolean flag);
}
