/*
 * Circular seek bar drawn on an image view, where a touch becomes an angle around the view centre.
 * That angle is clamped and mapped both to an arc position stored in progress (12 to 88) and to a
 * reported value (10 to 100). onTouchEvent updates this state and invalidates, and onDraw then
 * recomputes centre, radius and thumb position every frame. It paints a gradient arc whose sweep
 * follows the angle and a thumb bitmap at the progress point. The listener gets onProgressChanged
 * during a drag and onStopTrackingTouch on release.
 */
package com.dj.djmshare.ui.k3plus.widget;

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
import com.dj.djmshare.ui.cww.widget.DjmMainCwwCircleSeekBar;

public class DjmMainK3plusCircleSeekBar extends AppCompatImageView {
    private static final String TAG = DjmMainCwwCircleSeekBar.class.getSimpleName();
    private int maxProgress = 100;
    /**
     * Arc position in hundredths of a full turn, kept within 12 to 88 by onTouchEvent;
     * currentProgress is the separate 10 to 100 value given to the listener.
     */
    private int progress = 12;
    private int currentProgress = 10;
    /**
     * points
     */
    private float progressX, progressY;
    private float drawX, drawY;
    private float thumbX, thumbY;

    private Paint paint;
    private Bitmap thumbBitmap;

    private int span;
    private SeekBarChangeListener listener;
    private float radius;
    private float centerX;
    private float centerY;
    /**
     * Touch angle in degrees, counted from the top of the view and increasing through left (90),
     * bottom (180) and right (270); the arc sweeps angle minus 45 degrees.
     */
    private double angle = 45.1;
    private float cursorX;
    private float cursorY;
    private float dialRadius;
    /**
     * Cleared on release or when a touch crosses a limit, and set again only by the next
     * ACTION_DOWN, so one gesture cannot push past a limit.
     */
    private boolean dragging = true;
    /**
     * When true, touch angles above 316 or below 40 stop the drag and keep the previous angle,
     * leaving a gap around the top of the dial.
     */
    private boolean limitAngle = true;

    public DjmMainK3plusCircleSeekBar(Context context) {
        super(context);
    }

    public DjmMainK3plusCircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DjmMainK3plusCircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Returns the vertical offset from centre divided by the distance, which onTouchEvent passes
     * to acos; a point exactly at the centre divides by zero and yields NaN.
     */
    private float getSinFromPoint(float x, float y) {
        float fromCenterX = x - this.getWidth() / 2;
        float fromCenterY = y - this.getHeight() / 2;
        float fromCenterD = (float) Math.sqrt(fromCenterX * fromCenterX + fromCenterY * fromCenterY);
        return fromCenterY / fromCenterD;
    }

    private float getArcX(double angle, double sin) {
        if (angle < 180) {

            // Rebuilds the cosine magnitude from the sine, using the right of centre for angles
            // below 180 and the left otherwise.
            return (float) (this.getMeasuredWidth() / 2 + Math.sqrt(1 - sin * sin) * dialRadius);
        } else {
            return (float) (this.getMeasuredWidth() / 2 - Math.sqrt(1 - sin * sin) * dialRadius);
        }
    }

    private float getDialX(double sin) {
        return (this.getMeasuredWidth() / 2 + dialRadius * ((float) sin));
    }

    private void updateCursor(double sin) {
        cursorX = getArcX(angle, sin);
        cursorY = getDialX(sin);
    }

    /**
     * Must run before onDraw, which reads thumbBitmap's size and draws with this paint.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(DensityUtil.dp2px(getContext(), 3));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_cww_btn_adjust);
    }

    public void drawThumb(Canvas canvas) {
        canvas.drawBitmap(thumbBitmap, thumbX, thumbY, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // update center x and center y
        centerX = this.getWidth() / 2;
        centerY = this.getHeight() / 2;


        // Integer arithmetic: with a 60 px thumb and a 400 px width, 60/3*2 = 40, so radius = 200
        // - 40 = 160.
        radius = centerX - (thumbBitmap.getWidth() / 3 * 2);

        // getXFromAngle and getYFromAngle subtract half the thumb size from drawX/drawY in place,
        // so these must be reset from the handle point before every call.
        progressX = getHandleX(progress);
        progressY = getHandleY(progress);
        drawX = progressX;
        drawY = progressY;
        thumbX = getXFromAngle();
        thumbY = getYFromAngle();

        // The gradient is centred using the width for both coordinates, so it lines up with the
        // view centre when the view is square.
        SweepGradient sweepGradient = new SweepGradient(getWidth() / 2, getWidth() / 2, new int[]{Color.parseColor("#FF4C40"),Color.parseColor("#2B57AA"),Color.parseColor("#03ABC6"),Color.parseColor("#03ABC6"),Color.parseColor("#F08019"), Color.parseColor("#FF4C40")}, null);
        paint.setShader(sweepGradient);
        // Starts at 225 degrees (upper left in Android's clockwise-from-3-o'clock system), and the
        // negative sweep runs counterclockwise, so angle 180 draws from 225 down to 90, the
        // bottom.
        canvas.drawArc(new RectF(getWidth() / 15, getHeight() / 14, getWidth()  - getWidth()  / 14, getHeight() - getHeight() / 15), 225, (float) -(angle - 45), false, paint);
        drawThumb(canvas);
    }



    private boolean isTouchInside(float x, float y) {
        // Without padding r equals the full width, so every point inside a square view lies within
        // it: for width 400 the corner is about 283 px from centre.
        double r = (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() + this.getWidth()) / 2;
        double x0 = this.getWidth() / 2;
        double y0 = this.getHeight() / 2;

        return Math.pow(x0 - x, 2) + Math.pow(y0 - y, 2) < (r * r);
    }

    public float getHandleX(int progress) {
        // Progress 50 gives theta π/2, so x = centerX and y = centerY + radius (bottom); progress
        // 12 lands upper left, matching the arc's start.
        return (float) (centerX - (radius * Math.cos((float) (progress * 2 * Math.PI / 100.0) - Math.PI / 2.0)));
    }

    public float getHandleY(int progress) {
        return (float) (centerY + (radius * Math.sin((float) (progress * 2 * Math.PI / 100) - Math.PI / 2.0)));
    }

    public float getXFromAngle() {
        int width = thumbBitmap.getWidth();
        // Shifts the handle point to the bitmap's top-left corner so the thumb is centred on it.
        return drawX -= width / 2;
    }

    public float getYFromAngle() {
        int height = thumbBitmap.getHeight();
        return drawY -= height / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            listener.onStopTrackingTouch(this, currentProgress);
        }
        // Outside a drag, and for events that are neither moves nor inside the dial, the base
        // class handles the event.
        if (!dragging || !(event.getAction() == MotionEvent.ACTION_MOVE || isTouchInside(x, y))) {
            return super.onTouchEvent(event);
        }
        double _angle;
        float sin = getSinFromPoint(x, y);
        if (x < this.getWidth() / 2) {
            // acos of the vertical ratio is the angle from straight down: a left touch gives 180 -
            // 90 = 90, the top gives 360, and upper left gives 45.
            _angle = 180 - Math.acos(sin) * (180 / Math.PI);
        } else {
            _angle = 180 + Math.acos(sin) * (180 / Math.PI);
        }
        if (limitAngle) {
            if (_angle > 316) {
                dragging = false;
            } else if (_angle < 40) {
                dragging = false;
            } else {
                this.angle = _angle;
            }
        } else {
            this.angle = _angle;
        }

        // Whatever is assigned here is replaced by the mapping below before any listener sees it.
        this.currentProgress = getSelectedValue();

        // With maxProgress 100 this is round(angle)/360*100; angle 180 gives f = 50 and p = 50.
        float f = Math.round((float) this.angle) / 360f * 100 / 100 * getMaxProgress();
        int p = Math.round(f);
        // The limits end the drag: angle 40 gives f ≈ 11.1, so p = 12.
        if (p < 12 && p >= 0) {
            dragging = false;
            p = 12;
        } else if (p > 88) {
            dragging = false;
            p = 88;
        }
        setProgress(p);

        if (f >= 87.3) {
            currentProgress = 100;
        } else {
            // f = 50 gives (int)(38/76*90) + 10 = 55; f ≈ 11.1 gives (int)(-1.05) + 10 = 9, which
            // the check below raises to 10.
            currentProgress = (int) (((f - 12) / 76d) * 90) + 10;
        }

        if (currentProgress < 10 && currentProgress > 0) {
            currentProgress = 10;
        }

        updateCursor(sin);

        if (listener != null) {
            listener.onProgressChanged(this, currentProgress);
        }
        invalidate();
        return true;
    }

    private int getSelectedValue() {
        return Math.round(span * ((float) angle / 270.0F));
    }

    public interface SeekBarChangeListener {

        void onProgressChanged(DjmMainK3plusCircleSeekBar seekBar, int progress);

        void onStopTrackingTouch(DjmMainK3plusCircleSeekBar seekBar, int progress);
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public int getMaxProgress() {
        return maxProgress;
    }

}
