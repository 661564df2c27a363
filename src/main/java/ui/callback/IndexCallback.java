package ui.callback;

/**
 * Reports a change of the selected index.
 */
public interface IndexCallback {
    /**
     * @param position 当前位置
     */
    void onIndexChanged(int position);
}
