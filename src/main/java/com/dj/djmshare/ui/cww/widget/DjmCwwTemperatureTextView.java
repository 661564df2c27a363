/*
 * TextView that, while its flashing flag is set, switches its text color between two fixed values
 * on every draw and logs each switch.
 */
package com.dj.djmshare.ui.cww.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.LogUtil;

public class DjmCwwTemperatureTextView extends TextView {

    private boolean colorFlag = true;
    private boolean flashing = false;

    public DjmCwwTemperatureTextView(Context context) {
        this(context, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Changing the color inside onDraw requests a new draw, so the text keeps alternating
        // without any timer for as long as flashing stays true.
        if (flashing) {
            colorFlag = !colorFlag;
            LogUtil.infoDetail("onDraw", "onDraw---" + colorFlag);
            setTextColor(Color.parseColor(colorFlag ? "#25b7aa" : "#f08519"));
        }
    }

    public DjmCwwTemperatureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DjmCwwTemperatureTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
