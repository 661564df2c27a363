/*
 * A circular dial view for picking an integer strength. Dragging a finger around the ring turns
 * touch-angle differences into a clamped rotation `angle` (0–360), and `addAngle` maps that to
 * `value` through `minValue` and `degreesPerStep`. On lift, the angle snaps back to the exact step
 * of `value` and the listener receives it. `onDraw` reads the shared `angle`, `value`, `dragging`
 * and `released` fields to paint the ring, the rotated slider and the centered number. `setRange`
 * defines the mapping; until it is called, `minValue` is 10 and one degree equals one step.
 */
package com.dj.djmshare.ui.w2.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dj.djmshare.R;

public class StrengthW2ControlView extends View {

    private Context context;
    private Paint bgPaint, bitmapPaint, centerPaint, valuePaint, labelPaint, unitPaint;
    private PaintFlagsDrawFilter drawFilter;
    private Bitmap bgBitmap, scrollBitmap, normalBitmap, slideBitmap;
    /**
     * `angle` is the slider rotation in degrees, kept within 0–360. `normalWidth` is only set once
     * `drawNormalRing` has run, and the touch handler uses it as the ring's outer bound.
     */
    private float angle, normalWidth, bgWidth, bgHeight, normalHeight;
    private boolean dragging;
    /**
     * `lastValue` is only synced to `value` during the draw after a release; no shown code reads
     * it otherwise.
     */
    private int value = 0, lastValue = 0, minValue = 10;
    private float degreesPerStep = 1;
    /**
     * Angle of the previous touch point, used by ACTION_MOVE to compute incremental rotation
     * rather than absolute position.
     */
    private float lastTouchAngle;

    private OnValueChangeListener listener;

    private boolean showUnit = true;

    /**
     * Set on finger-up or cancel and cleared by the next `onDraw`, so the value sync there happens
     * once per release.
     */
    private boolean released = false;

    public StrengthW2ControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public StrengthW2ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Every constructor path ends here; the four ring/slider bitmaps are decoded at their resource
     * size and may be rescaled later in `onDraw`.
     */
    public StrengthW2ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
        scrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
        slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
        this.context = context;
    }

    /**
     * Adds a rotation delta, clamps the total to 0–360 and recomputes `value` by truncating to
     * whole steps.
     */
    private void addAngle(float newAngle) {
        this.angle += newAngle;
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        // Example: after `setRange(0, 100, x)`, `degreesPerStep` is 3.6, so an angle of 90 gives
        // (int) 25.0 + 0 = 25, and 360 gives 100.
        value = (int) (angle / degreesPerStep) + minValue;
    }

    /**
     * 计算滑块距离中心点的距离
     *
     * @param touchX 点击的位置x
     * @param touchY 点击的位置y
     */
    private double distanceFromCenter(float touchX, float touchY) {

        int cX = getWidth() / 2;
        int cY = getHeight() / 2;
        return Math.sqrt((touchX - cX) * (touchX - cX) + (touchY - cY) * (touchY - cY));
    }

    /**
     * 计算触摸位置相对于圆心的角度
     *
     * @param touchX 点击的位置x
     * @param touchY 点击的位置y
     * @return 触摸位置相对于圆心的角度位置
     */
    private float touchAngle(float touchX, float touchY) {

        // Returns the touch direction in degrees, measured clockwise from the positive x axis
        // because screen y grows downward; off-axis points land in 0–360.
        int cX = getWidth() / 2;
        int cY = getHeight() / 2;
        double a = 0;
        double angle;
        float x = touchX - cX;
        float y = touchY - cY;

        // `atan` of |y/x| gives the reference angle in the first quadrant, which is then shifted
        // into the quadrant given by the signs of x and y.
        if (x != 0) {
            a = Math.atan(Math.abs(y / x));
            if (x > 0) {
                if (y >= 0) {
                    a = a;
                } else {
                    a = 2 * Math.PI - a;
                }
            } else {
                if (y >= 0) {
                    a = Math.PI - a;
                } else {
                    a = Math.PI + a;
                }
            }
        } else {
            // On the vertical axis `atan` cannot be used; points below the center give 90 degrees,
            // and points above it (or exactly at the center) give -90.
            if (y > 0) {
                a = Math.PI / 2;
            } else {
                a = -Math.PI / 2;
            }
        }
        angle = 180 * a / Math.PI;
        return (float) angle;
    }

    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas) {
        // The background bitmap is drawn after the ring, so it covers it wherever its pixels are
        // opaque.
        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postTranslate((getWidth() - bgWidth) / 2, (getHeight() - bgHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bgBitmap, matrix, bgPaint);
    }

    /**
     * 绘制初始化图片
     */
    private void drawNormalRing(Canvas canvas) {
        normalWidth = normalBitmap.getWidth();
        normalHeight = normalBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postTranslate((getWidth() - normalWidth) / 2, (getHeight() - normalHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(normalBitmap, matrix, bitmapPaint);
    }

    /**
     * 绘制滑动图片
     */
    private void drawSlider(Canvas canvas) {
        int bitmapWidth = slideBitmap.getWidth();
        int bitmapHeight = slideBitmap.getHeight();

        /**
         旋转图片
         */
        Matrix matrix = new Matrix();

        // Rotates the slider about its own center (translate in, rotate, translate back), then the
        // post-translate centers it in the view.
        matrix.setTranslate(bitmapWidth / 2, bitmapHeight / 2);
        matrix.preRotate(angle + 0);
        matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        matrix.postTranslate((getWidth() - bitmapWidth) / 2, (getHeight() - bitmapHeight) / 2);

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(slideBitmap, matrix, bitmapPaint);
    }

    /**
     * 绘制滑动时的图片
     */
    private void drawScroll(Canvas canvas) {
        int bitmapWidth = scrollBitmap.getWidth();
        int bitmapHeight = scrollBitmap.getHeight();

        /**
         旋转图片
         */
        Matrix matrix = new Matrix();

        matrix.setTranslate(bitmapWidth / 2, bitmapHeight / 2);
        // The scroll image is rotated 2 degrees further than the slider.
        matrix.preRotate(angle + 2);
        matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        matrix.postTranslate((getWidth() - bitmapWidth) / 2, (getHeight() - bitmapHeight) / 2);

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(scrollBitmap, matrix, bitmapPaint);
    }

    /**
     * 绘制中心的强度值
     */
    private void drawValue(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        float valueFont = valuePaint.measureText(value + "");
        // Half of ascent+descent is the offset from the baseline to the text's vertical middle;
        // the baseline is then shifted by half of that again.
        float unitFont = (valuePaint.ascent() + valuePaint.descent()) / 2;
        if (showUnit) {
            canvas.drawText(value + "", -valueFont / 2 - dpToPx(5), -unitFont / 2, valuePaint);
            // The "%" sign moves right as the number gains digits: 48 dp for three digits, 32 for
            // two, 16 for one.
            if (value > 99) {
                canvas.drawText("%", -valueFont / 2 + dpToPx(48), -unitFont / 2, unitPaint);
            } else if (value > 9) {
                canvas.drawText("%", -valueFont / 2 + dpToPx(32), -unitFont / 2, unitPaint);
            } else {
                canvas.drawText("%", -valueFont / 2 + dpToPx(16), -unitFont / 2, unitPaint);
            }
        } else {
            canvas.drawText(value + "", -valueFont / 2 - dpToPx(5), -unitFont / 2, valuePaint);
        }
        canvas.restore();
    }

    /**
     * Called on every `onDraw`, so all paints are rebuilt on each frame.
     */
    private void initPaints() {
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setTextSize(spToPx(25));
        centerPaint.setColor(Color.parseColor("#E4A07E"));
        centerPaint.setAntiAlias(true);

        bgPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint = new Paint();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(35));
        valuePaint.setTextScaleX(0.9f);
        valuePaint.setColor(Color.parseColor("#e87907"));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(spToPx(10));
        labelPaint.setColor(Color.parseColor("#52A2BB"));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(15));
        unitPaint.setColor(Color.parseColor("#e87907"));
    }

    private int spToPx(float sp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
        return (int) px;
    }

    public int dpToPx(float dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Maps the range onto a full turn. Example: `setRange(0, 100, 50)` gives 3.6 degrees per step
     * and an angle of 180.
     */
    public void setRange(int MinValue, int maxVale, int selectValue) {
        minValue = MinValue;
        degreesPerStep = 360f / (maxVale - MinValue);
        value = selectValue;
        angle = (selectValue - MinValue) * degreesPerStep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // When the view is shorter than the background bitmap, all four bitmaps are scaled to
            // the view size; after that the height matches, so scaling does not repeat.
            if (getHeight() < bgBitmap.getHeight()) {
                bgBitmap = Bitmap.createScaledBitmap(bgBitmap, getWidth(), getHeight(), true);
                normalBitmap = Bitmap.createScaledBitmap(normalBitmap, getWidth(), getHeight(), true);
                scrollBitmap = Bitmap.createScaledBitmap(scrollBitmap, getWidth(), getHeight(), true);
                slideBitmap = Bitmap.createScaledBitmap(slideBitmap, getWidth(), getHeight(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPaints();
        // While a drag is in progress the scroll image replaces the normal ring.
        if (dragging) {
            drawScroll(canvas);
        } else {
            drawNormalRing(canvas);
        }
        drawBackground(canvas);
        drawSlider(canvas);
        if (released) {
            if (value != lastValue) {
                lastValue = value;
            }
            released = false;
        }
        drawValue(canvas);
        // The label is drawn centered, 10% of the background bitmap's height below the view's
        // middle.
        canvas.drawText(getContext().getString(R.string.djm_operation_main_strength), getWidth() * 0.5f, getHeight() * 0.5f + bgBitmap.getHeight() * 0.1f, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x1 = event.getX();
                float y1 = event.getY();
                lastTouchAngle = touchAngle(x1, y1);
                // A press starts dragging only between 70 px from the center and 25 px inside the
                // ring's half-width; before the first draw `normalWidth` is 0, so no press
                // qualifies.
                if (distanceFromCenter(x1, y1) > 70 && distanceFromCenter(x1, y1) < normalWidth / 2 - 25) {
                    dragging = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                released = true;
                // Snaps the angle to the step that `value` was truncated to, so the slider rests
                // exactly on a value.
                angle = (value - minValue) * degreesPerStep;
                // The listener is called on every up or cancel, even when the value has not
                // changed.
                listener.onValueChanged(value);
                dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                float centerX = event.getX();
                float centerY = event.getY();
                double distance = distanceFromCenter(centerX, centerY);
                // Rotation is only applied within 90 px of the center up to 5 px inside the ring's
                // half-width; moves outside that band still keep `dragging` set.
                if (distance > 90 && distance < normalWidth / 2 - 5) {
                    showUnit = true;
                    float moveAngle = touchAngle(centerX, centerY);
                    float angleMoved = moveAngle - lastTouchAngle;
                    // Corrects jumps across the 0/360 seam. Example: moving from 355 to 5 gives
                    // -350, which becomes +10.
                    if (angleMoved < -270) {
                        angleMoved += 360;
                    } else if (angleMoved > 270) {
                        angleMoved -= 360;
                    }
                    addAngle(angleMoved);
                    lastTouchAngle = moveAngle;
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnTempChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}
