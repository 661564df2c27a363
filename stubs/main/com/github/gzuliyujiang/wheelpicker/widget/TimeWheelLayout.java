// Stands in for AndroidPicker's TimeWheelLayout (com.github.gzu-liyujiang:WheelPicker), which no
// registry serves. The app only asks whether it shows hours on a 12-hour clock; nothing sets its
// mode, so it follows the device's clock setting.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TimeWheelLayout extends LinearLayout {

    public TimeWheelLayout(Context context) {
        super(context);
    }

    public TimeWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHour12Mode() {
        return !DateFormat.is24HourFormat(getContext());
    }
}
