/*
 * Draws its text as a normal TextView, and while animating is true flips colorPhase on each draw
 * and sets the text to one of two colors, so successive draws alternate between them. setTextColor
 * with a new color invalidates the view, so each flip asks for another draw.
 */
package com.dj.djmshare.ui.d1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.LogUtil;

public class DjmD1TemperatureTextView extends TextView {

    private boolean colorPhase = true;

    private boolean animating = false;

    public DjmD1TemperatureTextView(Context context) {
        this(context, null);
    }

    public DjmD1TemperatureTextView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public DjmD1TemperatureTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating){
            colorPhase = !colorPhase;
            LogUtil.infoDetail("onDraw", "onDraw---" + colorPhase);
            this.setTextColor(Color.parseColor(colorPhase? "#25b7aa" : "#f08519"));
        }
    }
}
