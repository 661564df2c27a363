/*
 * Circular strength dial drawn from bitmaps. Drags around the centre turn into an angle clamped to
 * 0–360. setRange converts that angle to an integer value, and on release the angle snaps back to
 * that value and the listener receives it. onDraw stacks the dial (normal or pressed), the
 * background, the rotated slider, the gradient value text and the count. The ring radius used for
 * touch tests comes from the first onDraw. The listener must be set before a finger is lifted,
 * because it is called without a null check.
 */
package com.dj.djmshare.ui.cbxdy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dj.djmshare.R;

public class StrengthControlView extends View {


    /**
     * Number drawn below the centre value; changed through setCount.
     */
    private int count = 0;
    private Paint titlePaint;

    /**
     * Current integer value shown in the centre and passed to the listener on release.
     */
    private int value = 0;
    private int lastValue = 0;
    /**
     * With these defaults and no setRange call, value equals the truncated angle plus 10.
     */
    private int minValue = 10;
    /**
     * Degrees per unit of value, set by setRange.
     */
    private float scale = 1.0f;
    private Paint bgPaint;
    private PaintFlagsDrawFilter drawFilter;
    private Paint progressPaint;
    private Paint valuePaint;
    private Paint subtitlePaint;
    private Paint hintPaint;
    /**
     * Decoded once per instance; bgBitmap's height also places the count text.
     */
    private Bitmap bgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.djm_cbxdy_pallet_bg_dis);
    private Bitmap palletBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.djm_xdy_pallet_nor);
    private Bitmap preScrollBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
    private Bitmap sliderBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.djm_xdy_btn_pallet_slide);

    /**
     * Slider rotation in degrees, kept between 0 and 360 by addAngle.
     */
    private float angle;
    /**
     * Touch angle at the previous event; each move rotates the slider by the difference from it.
     */
    private float lastTouchAngle;
    private float bgWidth, bgHeight;
    private float progressWidth, progressHeight;
    private Paint gradientPaint;

    private boolean active = true;
    /**
     * Used by drawValue to load the gradient colours; every constructor sets it.
     */
    private Context context;


    public StrengthControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Clamps the angle, then derives value from it. Example: setRange(10, 100, x) gives scale 4,
     * so angle 180 yields 180/4 + 10 = 55, and angle 360 yields 100.
     */
    private void addAngle(float offset) {
        angle += offset;
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        value = (int) (angle / scale) + minValue;
    }

    /**
     * Straight-line distance from the touch to the view centre; the centre uses integer halves of
     * the width and height.
     */
    private double distanceFromCenter(float touchX, float touchY) {
        return Math.sqrt((touchX - getWidth() / 2) * (touchX - getWidth() / 2) + (touchY - getHeight() / 2) * (touchY - getHeight() / 2));
    }

    /**
     * Angle of the touch around the centre in degrees, from the positive x axis. Because screen y
     * grows downward, it increases clockwise: right is 0, below 90, left 180, and up-left of
     * centre about 225. A touch exactly above the centre, or exactly at it, returns -90 instead of
     * 270.
     */
    private float angleFromCenter(float touchX, float touchY) {
        float x = touchX - getWidth() / 2;
        float y = touchY - getHeight() / 2;

        double angle;
        if (x != 0) {
            float k = Math.abs(y / x);
            if (x > 0) {
                if (y >= 0) {
                    // 第一象限
                    angle = Math.atan(k);
                } else {
                    //第四象限
                    angle = Math.PI * 2 - Math.atan(k);
                }
            } else {
                if (y >= 0) {
                    // 第二象限
                    angle = Math.PI - Math.atan(k);
                } else {
                    //第三象限
                    angle = Math.atan(k) + Math.PI;
                }
            }
        } else {
            // 触摸点位于竖直轴上 x = 0
            if (y > 0) {
                angle = Math.PI * 0.5;
            } else {
                angle = Math.PI * -0.5;
            }
        }
        // Converts radians to degrees.
        angle *= 180;  // 角度转换
        angle /= Math.PI;
        return (float) angle;

    }

    /**
     * Centres the background bitmap and records its size in bgWidth and bgHeight.
     */
    private void drawBackground(Canvas canvas) {
        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postTranslate((getWidth() - bgWidth) / 2, (getHeight() - bgHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bgBitmap, matrix, bgPaint);
    }

    /**
     * 绘制进度表盘
     *
     * @param canvas
     */
    private void drawPallet(Canvas canvas) {
        // Recorded on each draw; onTouchEvent takes half of this width as the ring radius, so
        // before the first draw it is 0 and no touch can fall inside the ring.
        progressWidth = palletBitmap.getWidth();
        progressHeight = palletBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postTranslate((getWidth() - progressWidth) / 2, (getHeight() - progressHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(palletBitmap, matrix, progressPaint);
    }

    /**
     * 绘制进度滑块
     *
     * @param canvas
     */
    private void drawSlider(Canvas canvas) {
        int outerWidth = sliderBitmap.getWidth();
        int outerHeight = sliderBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Translate to the bitmap centre, rotate, then translate back, which rotates the slider
        // about its own middle; postTranslate then centres it in the view.
        matrix.setTranslate(outerWidth / 2, outerHeight / 2);
        matrix.preRotate(angle + 0);
        matrix.preTranslate(-outerWidth / 2, -outerHeight / 2);
        matrix.postTranslate((getWidth() - outerWidth) / 2, (getHeight() - outerHeight) / 2);//移动    
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(sliderBitmap, matrix, progressPaint);

    }

    /**
     * 绘制按下时的表盘
     *
     * @param canvas
     */
    private void drawPreScroll(Canvas canvas) {
        int outerWidth = preScrollBitmap.getWidth();
        int outerHeight = preScrollBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setTranslate(outerWidth / 2, outerHeight / 2);
        // The pressed dial is drawn 2 degrees further on than the slider.
        matrix.preRotate(angle + 2);
        matrix.preTranslate(-outerWidth / 2, -outerHeight / 2);
        matrix.postTranslate((getWidth() - outerWidth) / 2, (getHeight() - outerHeight) / 2);//移动
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(preScrollBitmap, matrix, progressPaint);
    }

    /**
     * 绘制中间的数值
     *
     * @param canvas
     */
    private void drawValue(Canvas canvas) {
        // Moves the origin to the view centre. CENTER alignment centres the text horizontally,
        // with its baseline on the centre line. The gradient runs from 10dp above to 20dp below
        // half the ascent plus descent, and it is rebuilt on every draw.
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        Paint.FontMetrics fontMetrics = valuePaint.getFontMetrics();
        valuePaint.measureText("" + value);
        float strengthMeasuredHeight = (fontMetrics.ascent + fontMetrics.descent) / 2;
        int[] colors = new int[2];
        colors[0] = context.getResources().getColor(R.color.DJM_C_FF00B9A2);
        colors[1] = context.getResources().getColor(R.color.DJM_C_FFEA7807);
        LinearGradient linearGradient = new LinearGradient(0, strengthMeasuredHeight - dpToPx(10.0f), 0, strengthMeasuredHeight + dpToPx(20.0f), colors, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
        valuePaint.setShader(linearGradient);
        gradientPaint.setShader(linearGradient);
        canvas.drawText("" + value, 0f, 0f, valuePaint);
        canvas.restore();
    }


    /**
     * Called from onDraw, so all paints are recreated on every frame and any change made to them
     * between frames is lost.
     */
    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(spToPx(25.0f));
        titlePaint.setColor(Color.parseColor("#E4A07E"));
        titlePaint.setAntiAlias(true);

        bgPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        progressPaint = new Paint();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(35.0f));
        valuePaint.setTextScaleX(0.9f);
        valuePaint.setColor(Color.parseColor("#ffffff"));
        valuePaint.setTextAlign(Paint.Align.CENTER);

        subtitlePaint = new Paint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextSize(spToPx(20.0f));
        subtitlePaint.setColor(Color.parseColor("#666666"));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);

        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(spToPx(16.0f));
        hintPaint.setColor(Color.parseColor("#178b7b"));
        hintPaint.setTextAlign(Paint.Align.CENTER);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setTextSize(spToPx(15.0f));
        gradientPaint.setColor(Color.parseColor("#294149"));
    }

    /**
     * Converts sp to pixels, truncating the fraction.
     */
    private int spToPx(float sp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        return px;
    }

    public int dpToPx(float dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Expects max greater than min. Example: setRange(10, 100, 55) gives scale 360/90 = 4 and
     * angle (55 − 10) × 4 = 180.
     */
    public void setRange(int min, int max, int cur) {
        minValue = min;

        value = cur;

        scale = 360f / (max - min);
        angle = (cur - min) * scale;
        invalidate();
    }

    private boolean pressed;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initPaints();
        // The pressed-state dial replaces the normal dial while a touch is active; the background
        // and slider are drawn over either one.
        if (pressed) {
            drawPreScroll(canvas);
        } else {
            drawPallet(canvas);
        }

        drawBackground(canvas);
        drawSlider(canvas);
        if (needSync) {
            if (value != lastValue) {
                lastValue = value;
            }
            needSync = false;
        }
        drawValue(canvas);
        // The count is centred horizontally, 24% of the background's height below the centre.
        canvas.drawText("" + count, getWidth() * 0.5f, getHeight() * 0.5f + bgBitmap.getHeight() * 0.24f, subtitlePaint);
    }

    private boolean needSync = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 如果触摸位置在圆环内则进行滚动处理
                float x = event.getX();
                float y = event.getY();
                lastTouchAngle = angleFromCenter(event.getX(), event.getY());
                // The start angle is always recorded; the pressed look starts only for touches
                // more than 70 px from the centre and more than 25 px inside the ring edge.
                if (distanceFromCenter(x, y) > 70 && distanceFromCenter(x, y) < progressWidth / 2 - 25) {
                    pressed = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move shows the pressed look, but the value changes only between 90 px from
                // the centre and 5 px inside the ring edge.
                pressed = true;
                x = event.getX();
                y = event.getY();
                // 如果触摸位置在圆环内则进行移动处理
                if (distanceFromCenter(x, y) > 90 && distanceFromCenter(x, y) < progressWidth / 2 - 5) {
                    active = true;
                    float currentTouchAngle = angleFromCenter(x, y);
                    float offset = currentTouchAngle - lastTouchAngle;
                    // Crossing the 0/360 seam would look like a jump of nearly a full turn. For
                    // example, from 350 to 10 the raw offset is −340, corrected to +20.
                    if (offset < -270) {
                        offset = 360 + offset;
                    } else if (offset > 270) {
                        offset = offset - 360;
                    }
                    addAngle(offset);
                    lastTouchAngle = currentTouchAngle;
                    invalidate();
                } else {
                    // Outside the ring the reference angle still follows the finger, so coming
                    // back into the ring does not cause a jump.
                    lastTouchAngle = angleFromCenter(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the angle to the truncated value so the slider lines up with the number.
                // The listener receives the value, and needSync lets the next draw copy it into
                // lastValue.
                needSync = true;
                angle = (value - minValue) * scale;
                tempChangeListener.onTempChange(value);
                pressed = false;
                invalidate();
                break;
        }
        return true;
    }

    private OnTempChangeListener tempChangeListener;

    public void setCount(int countV) {
        this.count = countV;
        invalidate();
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        tempChangeListener = listener;
    }

    public interface OnTempChangeListener {
        void onTempChange(int value);   // 抬起手指时回调当前值
    }


    public StrengthControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public StrengthControlView(Context context, AttributeSet attrs,
                               int defStyle) {
        // Base constructor that the other two delegate to; it stores context for drawValue.
        super(context, attrs, defStyle);
        this.context = context;


    }

}
