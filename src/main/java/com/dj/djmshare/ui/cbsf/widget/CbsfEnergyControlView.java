/*
 * A custom-drawn horizontal bar: a track across the middle third of the height, a fill whose width
 * is power out of 100, and the number centred on top. Every touch event sets power from the
 * finger's x position and redraws. The listener hears only the final value when the finger lifts,
 * and setPower changes the value without any callback.
 */
package com.dj.djmshare.ui.cbsf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dj.djmshare.R;

/**
 * Energy slider of the CBSF screen: a bar from 0 to 100 filled up to the selected handle's power.
 * Dragging moves the value with the finger; it is reported to the listener on release.
 */
public class CbsfEnergyControlView extends View {

    private static final int MAX_POWER = 100;
    /**
     * Starts at 0. Touch input is clamped to 0..100, but setPower stores its argument unchanged.
     */
    private int power = 0;
    private OnTempChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CbsfEnergyControlView(Context context) {
        this(context, null);
    }

    public CbsfEnergyControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(getResources().getColor(R.color.DJM_C_FF272D2F));
        fillPaint.setColor(getResources().getColor(R.color.DJM_C_FF25B7AA));
        textPaint.setColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is 24 scaled by screen density: on a density-2 screen that is 48 px.
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The track covers the middle third: for h = 90 it runs from y 30 to y 60.
        canvas.drawRect(0, h / 3f, w, h * 2 / 3f, trackPaint);
        // Float division keeps partial widths. With w = 400 and power 35, the fill ends at x 140.
        canvas.drawRect(0, h / 3f, w * power / (float) MAX_POWER, h * 2 / 3f, fillPaint);
        // ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline until the glyphs centre on h / 2.
        canvas.drawText(String.valueOf(power), w / 2f, h / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the first event means this view gets none of the rest of that
        // gesture.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        // x = 123 on a 400-wide view gives 30.75, which rounds to 31. Dragging past either edge
        // clamps to 0 or 100.
        power = Math.max(0, Math.min(MAX_POWER, Math.round(event.getX() * MAX_POWER / getWidth())));
        invalidate();
        // Down and move events only redraw. An ACTION_CANCEL ends the gesture with the new value
        // drawn but not reported.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTempChanged(power);
        }
        return true;
    }

    /**
     * Not reported to the listener, so a value set in code is never echoed back as a change.
     */
    public void setPower(int power) {
        this.power = power;
        invalidate();
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.listener = listener;
    }

    public interface OnTempChangeListener {
        void onTempChanged(int temperature);
    }
}
