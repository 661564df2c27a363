/*
 * Position 0 shows minValue and each step adds one, so (5, 10) gives six items, "5" to "10".
 */
package app.wheel;

import com.dj.djmshare.ui.dzzjy.view.widget.WheelView;

/**
 * Wheel items for the whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter extends WheelView.WheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    protected int getItemCount() {
        // Both ends count, hence the +1; with maxValue below minValue the count is zero or
        // negative.
        return maxValue - minValue + 1;
    }

    @Override
    protected String getItemText(int position) {
        return String.valueOf(minValue + position);
    }
}
