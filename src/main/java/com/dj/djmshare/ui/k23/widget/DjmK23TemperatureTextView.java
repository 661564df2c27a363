/*
 * A TextView that, while blinking is true, flips its text colour between two fixed colours on
 * every draw pass. Because setTextColor with a changed colour requests another redraw, the flip
 * keeps repeating without a timer; with blinking false it draws as a plain TextView.
 */
package com.dj.djmshare.ui.k23.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.LogUtil;

public class DjmK23TemperatureTextView extends TextView {
    private boolean colorPhase=true;
    private boolean blinking=false;


    public DjmK23TemperatureTextView(Context context) {
        this(context,null);
    }

    public DjmK23TemperatureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DjmK23TemperatureTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(blinking){
            colorPhase=!colorPhase;
            LogUtil.infoDetail("onDraw","onDraw---"+colorPhase);
            setTextColor(Color.parseColor(colorPhase?"#25b7aa":"#f08519"));
        }

    }

}
