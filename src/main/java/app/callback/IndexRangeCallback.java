/*
 * Callback that passes an index, a value and an int payload on each change.
 */
package app.callback;

/**
 * 范围回调
 */
public interface IndexRangeCallback {
    void onChanged(int index, int value, int changePayload);
}
