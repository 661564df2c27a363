/*
 * Each draw sizes everything from the view's smaller side and paints three layers: a track arc, a
 * filled arc in proportion to currentProgress, and a round knob at the end of the fill. Touch down
 * and move turn the finger's angle around the center into progress, redraw and report the change.
 * Lifting the finger reports the final value. Progress changes only through touch in the shown
 * code.
 */
package com.dj.djmshare.ui.rmj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dj.djmshare.R;

/**
 * Round power dial: a 270 degree arc from the lower left clockwise to the lower right, 0 to 100.
 * Dragging reports each change, lifting the finger reports the final value.
 */
public class DjmRmjCircleSeekBar extends View {

    /**
     * Canvas angles run clockwise from the positive x axis because y points down. 135 is the lower
     * left, and 135 + 270 = 405, which is the same as 45, the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnSeekBarChangeListener {
        void onProgressChanged(DjmRmjCircleSeekBar seekbar, int progress);

        void onProgressFinished(DjmRmjCircleSeekBar seekbar, int progress);
    }

    /**
     * Progress runs from 0 to this value across the full sweep.
     */
    private final int maxProgress = 100;
    private int currentProgress;
    private OnSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public DjmRmjCircleSeekBar(Context context) {
        super(context);
    }

    public DjmRmjCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 240-pixel view, stroke is 20 and radius is 100. The knob, whose radius is also
        // stroke, then reaches 120 from the center and just touches the edge.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        arcRect.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.DJM_C_FF2B454D));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        // Progress 50 gives a sweep of 135, which puts the end of the fill at 270 degrees, the top
        // of the dial.
        float sweep = SWEEP_ANGLE * currentProgress / maxProgress;
        paint.setColor(getResources().getColor(R.color.djm_text_e87907));
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, paint);
        // The knob is centered on the arc at the end of the filled part; cos and sin of the canvas
        // angle give its offset from the center.
        double knob = Math.toRadians(START_ANGLE + sweep);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
        canvas.drawCircle(arcRect.centerX() + (float) (radius * Math.cos(knob)),
                arcRect.centerY() + (float) (radius * Math.sin(knob)), stroke, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Angle clockwise from the start of the arc; touches in the gap at the bottom are
                // ignored.
                double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
                // Adding 720 keeps the value positive before the modulo. A touch straight left
                // reads 180, giving (180 - 135 + 720) % 360 = 45 and progress round(45 / 270 *
                // 100) = 17. A touch straight down gives 315, which is above 270 and so is
                // ignored.
                double fromStart = (degrees - START_ANGLE + 720) % 360;
                if (fromStart <= SWEEP_ANGLE) {
                    int progress = (int) Math.round(fromStart / SWEEP_ANGLE * maxProgress);
                    // The listener fires only when the rounded value actually changes, not on
                    // every move event.
                    if (progress != currentProgress) {
                        currentProgress = progress;
                        invalidate();
                        if (listener != null) {
                            listener.onProgressChanged(this, currentProgress);
                        }
                    }
                }
                // Returning true on down keeps the move and up events of the gesture coming to
                // this view.
                return true;
            // Reports on every lift, even if the value did not change or the touch stayed in the
            // gap. A cancelled gesture goes to super and reports nothing.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onProgressFinished(this, currentProgress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
