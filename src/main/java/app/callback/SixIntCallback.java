/*
 * Callback that delivers six int values, from model id through z, in one call.
 */
package app.callback;

/**
 * 六个整数参数的回调
 */
public interface SixIntCallback {
    void onChanged(int modelId, int position, int mid, int x, int y, int z);
}
