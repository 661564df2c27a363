/*
 * Callback that reports a position as an index, a page and a size.
 */
package app.callback;

/**
 * 位置
 */
public interface PositionCallback {
    void onChanged(int index, int page, int size);
}
