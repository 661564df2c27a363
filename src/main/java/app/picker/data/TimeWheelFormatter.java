/*
 * Formats hour and minute wheel values as two-digit text; the long label consults the wrapped
 * layout to convert hours to 12-hour form.
 */
package app.picker.data;

import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout;

import app.callback.UnitLabelProvider;

/**
 * 时间&分钟格式化
 */
public class TimeWheelFormatter implements UnitLabelProvider {

    private final TimeWheelLayout wheelLayout;

    public TimeWheelFormatter(TimeWheelLayout wheelLayout) {
        this.wheelLayout = wheelLayout;
    }

    @Override
    public String getShortLabel(int item) {
        return item < 10 ? ("0" + item) : ("" + item);
    }

    @Override
    public String getLongLabel(int item) {
        // In 12-hour mode 0 first becomes 24 and then 12, 13 becomes 1 and 12 stays 12; e.g. 15 →
        // "03".
        if (wheelLayout.isHour12Mode()) {
            item = item == 0 ? 24 : item;
            item = item > 12 ? (item - 12) : item;
        }
        return item < 10 ? ("0" + item) : ("" + item);
    }

    @Override
    public String getHint(int item) {
        return item < 10 ? ("0" + item) : ("" + item);
    }
}
