package com.dj.djmshare.ui.cww.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.util.DensityUtil;

import com.dj.djmshare.R;

/**
 * A circular seek bar with a knob bitmap and a gradient arc. Touch angles map to a progress value
 * limited to 12..88 and a reported value of 10..100.
 */
public class DjmMainCwwCircleSeekBar extends AppCompatImageView {

    private static final String TAG = DjmMainCwwCircleSeekBar.class.getSimpleName();

    private int maxProgress = 100;

    private int progress = 12;


    /**
     * The Knob of this circular SeekBar.
     */
    private Bitmap knobBitmap;

    /**
     * The knob position is determined by this angle.
     */
    private double angle = 45.1;
    /**
     * The value which corresponds to the knob position.
     */
    private int currentProgress = 10;
    /**
     * Progress range.
     */
    private int valueRange;
    /**
     * Distance of the knob from the center of this view.
     */
    private float radius;

    private Paint paint;

    /**
     * X position of the knob.
     */
    private float knobX;
    /**
     * Y position of the knob.
     */
    private float knobY;
    /**
     * A value of true means the user is currently dragging the SeekBar
     * otherwise not dragging.
     */
    private boolean dragging = true;

    /**
     * If 'limitAngles' is true, touches outside the 40 to 316 degree range
     * stop the drag instead of moving the knob.
     */
    private boolean limitAngles = true;

    /**
     * Interface definition for a callback to be invoked when the
     * CircularSeekBar progress is changed.
     */
    public interface OnCircleSeekBarChangeListener {
        public void onProgressChanged(DjmMainCwwCircleSeekBar circularSeekBar,
                                      int progress);

        public void onStopTrackingTouch(DjmMainCwwCircleSeekBar seekBar, int progress);
    }

    /**
     * Listener reference.
     */
    private OnCircleSeekBarChangeListener listener;

    private float thumbLeft;
    private float thumbTop;
    private float thumbCenterY;
    private float thumbCenterX;
    private float progressX;
    private float progressY;
    private float centerY;
    private float centerX;
    private float arcRadius;

    public DjmMainCwwCircleSeekBar(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Computes the X coordinate of the knob from its position angle.
     *
     * @param arcSin the sine of the knob position angle
     * @return the X coordinate of the knob
     */
    private float computeKnobX(double angle, double arcSin) {
        if (angle < 180) {
            return (float) (getMeasuredWidth() / 2 + Math.sqrt(1 - arcSin
                    * arcSin) * radius);
        } else {
            return (float) (getMeasuredWidth() / 2 - Math.sqrt(1 - arcSin
                    * arcSin) * radius);
        }
    }

    /**
     * Maps a unit offset to a coordinate on the knob circle.
     */
    private float angleToX(double cosValue) {
        return getMeasuredWidth() / 2 + radius * (float) cosValue;
    }


    /**
     * Calculates the sine of the knob position, based on the current touch
     * coordinates.
     *
     * @return The sine of the knob angle
     */
    private float sinOfTouch(float xTouch, float yTouch) {
        float dx = xTouch - getWidth() / 2;
        float dy = yTouch - getHeight() / 2;
        float c = (float) Math.sqrt(dx * dx + dy * dy);
        return dy / c;
    }

    /**
     * Do initialization.
     */
    private void initPaint() {
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(DensityUtil.toPx(getContext(), 3));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        knobBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.djm_main_cww_btn_adjust);

    }

    /**
     * Calculates the progress value that corresponds to the current knob
     * position.
     *
     * @return The current progress value based on the knob value.
     */
    private int getSelectedValue() {

        // Maps the knob angle onto valueRange over a 270 degree sweep; valueRange is never set
        // here, so the result is 0.
        float percentage = (float) angle / 270;

        float value = valueRange * percentage;

        return Math.round(value);
    }

    /**
     * Checks if x,y is inside the circular SeekBar ring.
     *
     * @param x The X coordinate
     * @param y The Y coordinate
     * @return A boolean value which is true if the X,Y values are inside the
     * circular SeekBar ring, false otherwise.
     */
    private boolean isInsideRing(float x, float y) {
        // Touches count as inside the ring when they are within this distance of the center, which
        // is larger than half the width.
        double d =
                ((this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) + this.getWidth()) / 2;

        double dd = Math.pow((double) (this.getWidth() / 2) - x, 2)
                + Math.pow((double) (this.getHeight() / 2) - y, 2);

        if ((dd) < d * d) {
            return true;
        }
        return false;
    }

    /**
     * Updates progress related values.
     */
    private void updateKnob(double arcSin) {
        knobX = computeKnobX(angle, arcSin);
        knobY = angleToX(arcSin);
    }

    public void drawKnob(Canvas canvas) {

        canvas.drawBitmap(knobBitmap, thumbLeft, thumbTop, null);
    }

    /**
     * Progress 0..100 maps to one full turn of the circle; progress 0 is the top of the circle and
     * the angle increases counterclockwise on screen.
     */
    public float getProgressX(int progress) {
        return (float) (centerX
                - arcRadius
                * Math.cos((float) (progress * 2 * Math.PI / 100) - Math.PI / 2));
    }

    public float getProgressY(int progress) {
        return (float) (centerY
                + arcRadius
                * Math.sin((float) (progress * 2 * Math.PI / 100) - Math.PI / 2));
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * These getters also change the thumb center fields, so each call moves the value by half a
     * bitmap; onDraw resets them before calling.
     */
    public float getXFromAngle() {
        return thumbCenterX -= (knobBitmap.getWidth() / 2);
    }

    public float getYFromAngle() {
        return thumbCenterY -= (knobBitmap.getHeight() / 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // The arc radius is reduced by two thirds of the knob width so the knob bitmap stays
        // inside the view.
        arcRadius = centerX - knobBitmap.getWidth() / 3 * 2;

        progressX = getProgressX(progress);
        progressY = getProgressY(progress);
        thumbCenterX = progressX;
        thumbCenterY = progressY;

        thumbLeft = getXFromAngle();
        thumbTop = getYFromAngle();

        SweepGradient mSweepGradient = new SweepGradient(getWidth() / 2, getWidth() / 2,
                new int[]{Color.parseColor("#FF4C40"), Color.parseColor("#2B57AA"),
                        Color.parseColor("#03ABC6"),Color.parseColor("#03ABC6"),
                        Color.parseColor("#F08019"),Color.parseColor("#FF4C40")}, null);
        paint.setShader(mSweepGradient);


        // The arc starts at 225 degrees and sweeps back by (angle - 45); with the default angle of
        // 45.1 it is almost empty.
        canvas.drawArc(new RectF(getWidth() / 15, getHeight() / 14, getWidth() - getWidth() / 14,
                        getHeight() - getHeight() / 15), 225f,
                (float) -(angle - 45), false, paint);

        drawKnob(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float xx = event.getX();
        float yy = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            if (listener != null) {
                listener.onStopTrackingTouch(this, currentProgress);
            }
        }

        if (dragging && (event.getAction() == MotionEvent.ACTION_MOVE || isInsideRing(xx, yy))) {
            float ssin = sinOfTouch(xx, yy);

            double angleDegrees;
            if (xx < this.getWidth() / 2) {
                // The angle is measured from the downward sine axis and mirrored by screen half,
                // which gives 0..360 degrees around the center.
                angleDegrees = 180 - Math.acos(ssin) * (180 / Math.PI);
            } else {
                angleDegrees = 180 + Math.acos(ssin) * (180 / Math.PI);
            }

            // Outside 40..316 degrees the drag stops and the previous angle is kept; the later
            // math still runs using that old angle.
            if (limitAngles) {
                if (angleDegrees > 316) {
                    dragging = false;
                } else if (angleDegrees < 40) {
                    dragging = false;
                } else {
                    angle = angleDegrees;
                }
            } else {
                angle = angleDegrees;
            }

            currentProgress = getSelectedValue();

            //default progress
            float customMax = Math.round((float) angle) / 360f * 100 / 100 * getMaxProgress();
            int p_Max = Math.round(customMax);
            // The knob is clamped to 12..88. Reaching either limit also ends the drag until the
            // next ACTION_DOWN.
            if (p_Max < 12 && p_Max >= 0) {
                dragging = false;
                p_Max = 12;
            } else if (p_Max > 88) {
                dragging = false;
                p_Max = 88;
            }
            setProgress(p_Max);
            if (customMax >= 87.3) {
                currentProgress = 100;
            } else {
                // Maps 12..88 linearly onto 10..100; e.g. 50 gives (38/76)·90 + 10 = 55. At 87.3
                // or above the value is forced to 100.
                currentProgress = (int) ((customMax - 12) / (88 - 12.0) * 90) + 10;
            }
            if (currentProgress < 10 && currentProgress > 0) {
                currentProgress = 10;

            }
            // knobX and knobY are updated here but are not used for drawing; the knob is drawn
            // from progress.
            updateKnob(ssin);

            if (listener != null) {
                listener.onProgressChanged(this, currentProgress);
            }

            invalidate();

            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Register a callback function (OnCircleSeekBarChangeListener)
     * to be invoked when this circular SeekBar progress is changed.
     *
     * @param l The callback that will run
     */
    public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener l) {
        listener = l;
    }

    /**
     * Move the circular SeekBar knob to a specific position on the edge of the
     * circular SeekBar ring.
     *
     * @param progress the progress value that corresponds to the knob position
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }


    public DjmMainCwwCircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DjmMainCwwCircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
}
