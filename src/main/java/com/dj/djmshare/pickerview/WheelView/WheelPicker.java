/*
 * Wraps NumberPicker so that a list of strings can be shown, and the choice read or set as a
 * zero-based index into that list.
 */
package com.dj.djmshare.pickerview.WheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚轮选择器: 选项为一组文字, 选中项以下标读写; 基于系统 NumberPicker。
 */
public class WheelPicker extends NumberPicker {
    private boolean cyclic;

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        // Cleared first, so the old label array never has to cover the new range while min and max
        // change.
        setDisplayedValues(null);
        setMinValue(0);
        // Three items give the range 0..2. An empty list gives 0..0 with no labels, so the plain
        // number shows.
        setMaxValue(Math.max(0, data.size() - 1));
        if (!data.isEmpty()) {
            setDisplayedValues(data.toArray(new String[0]));
        }
        // Applied again because NumberPicker recomputes wrapping itself when its range changes.
        setWrapSelectorWheel(cyclic);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    /** 系统滚轮总是显示选中框与三项, 这两个设置不另做处理 */
    public void setIndicator(boolean indicator) {
    }

    public void setVisibleItemCount(int count) {
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
