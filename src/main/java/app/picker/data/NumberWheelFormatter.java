/*
 * Turns wheel integers into text: labels and hints zero-pad single digits (7 → "07"), while
 * getUnit adds 1000 below 1000 (5 → "1005").
 */
package app.picker.data;

import app.callback.LabelProvider;

public class NumberWheelFormatter implements LabelProvider {

    @Override
    public String getLabel(int item) {
        return item < 10 ? ("0" + item) : ("" + item);
    }

    @Override
    public String getUnit(int item) {
        item = item < 1000 ? (item + 1000) : item;
        return "" + item;
    }

    @Override
    public String getHint(int item) {
        return item < 10 ? ("0" + item) : ("" + item);
    }
}
