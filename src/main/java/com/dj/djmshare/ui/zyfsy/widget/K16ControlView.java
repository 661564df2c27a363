/*
 * Draws a circular dial whose thumb follows the finger and turns the thumb's angle into an integer
 * setting, then reports that setting over Bluetooth and to a listener. onTouchEvent moves the
 * shared angle through rotateBy, which derives value from it. On release the angle is snapped to
 * match value, needsSend is raised and the listener is told. The actual write happens later, in
 * onDraw, which sends CommandUtil.buildCommand(value) only when value differs from sentValue, so
 * repeated releases at the same value send nothing. setBleClient and setOnTempChangeListener must
 * be called before the first release or reset, since both fields are used without null checks.
 */
package com.dj.djmshare.ui.zyfsy.widget;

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

import app.util.LogUtil;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;

import protocol.CommandUtil;

public class K16ControlView extends View {

    BleClient bleClient;
    private OnTempChangeListener tempChangeListener;

    /**
     * Static, so turning the 60 cap on or off affects every instance of the dial at once; it is
     * read in both the release and the drag branches of onTouchEvent.
     */
    public static boolean maxLimitEnabled = false;
    private Context context;
    private PaintFlagsDrawFilter drawFilter;
    private Paint valuePaint;
    private Paint unitPaint;
    private boolean dragging;
    private boolean pressed;//按压

    /**
     * Fallback size in raw pixels, not dp, used by onMeasure when a dimension is not given
     * EXACTLY.
     */
    int defaultWidth = 270;
    int defaultHeight = 270;

    /**
     * Setting derived from angle; sentValue holds the last value written over Bluetooth, and
     * onDraw compares the two to decide whether to send.
     */
    private int value = 0;
    private int sentValue = 0;
    private int minValue = 15;
    private int maxValue = 30;
    /**
     * Steps of one unit of value are scale*3.6 degrees apart; setRange recomputes scale as
     * 100/(max-min) with integer division, so a 15..30 range gives 6, not 6.67.
     */
    private int scale = 4;

    private int viewWidth;
    private int viewHeight;

    private Paint labelPaint;
    private Paint bgPaint;
    private Paint bitmapPaint;

    private float bgWidth;
    private float bgHeight;

    /**
     * Set from the unscaled ring bitmap in drawRing and used by onTouchEvent as the outer touch
     * radius; it is 0 until the first drawRing, so a touch before the first draw fails the ring
     * test.
     */
    private float ringWidth;
    private float ringHeight;

    /**
     * Decoded at construction through getResources(); their pixel sizes drive the layout, the
     * scaling and the touch radius.
     */
    private Bitmap bitmapDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
    private Bitmap bitmapNormal = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
    private Bitmap bitmapPreScroll = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
    private Bitmap bitmapSlide = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);

    /**
     * Thumb rotation in degrees, kept within 0..360 by rotateBy; lastAngle is the touch angle of
     * the previous event and turns absolute touch angles into deltas.
     */
    private float angle;
    private float lastAngle;
    private boolean showUnit = true;

    /**
     * Clamping at 0 and 360 makes the dial stop at either end instead of wrapping when the finger
     * keeps turning.
     */
    private void rotateBy(float degrees) {
        // Calculate next degrees
        angle += degrees;

        // Bound degrees to be within the given range
        if (angle < 0.0f) {
            angle = 0.0f;
        } else if (angle > 360.0f) {
            angle = 360.0f;
        }
        // Example with minValue 15, scale 4: angle 180 gives 180/3.6 = 50, 50/4 = 12, plus 15 =
        // 27; angle 360 gives 100/4 + 15 = 40, which the min caps at maxValue 30.
        value = Math.min((int) (angle / 3.6f) / scale + minValue, maxValue);
    }

    /**
     * @return The distance of the point from the view's center
     */
    private double distanceFromCenter(float x, float y) {
        // Measured from the center of the full view, while angleOf uses viewWidth/viewHeight (the
        // shorter side), so on a non-square view the two use different centers.
        return Math.sqrt(
                ((x - getWidth() / 2) *
                        (x - getWidth() / 2) +
                        (y - getHeight() / 2) *
                                (y - getHeight() / 2))
        );
    }

    /**
     * @return The angle of the unit circle with the image view's center
     */
    private float angleOf(float x, float y) {
        // Calculate the degree angle of the touch point from the unit circle's
        // positive x-axis
        final float dx = x - viewWidth / 2;
        // Screen y grows downward, so the angle runs clockwise from the positive x-axis; a point
        // straight below the center gives 90.
        final float dy = y - viewHeight / 2;
        double ang;

        if (dx != 0) {
            // Find the acute angle between the touch point and x-axis
            float tangent = Math.abs(dy / dx);
            // A point to the left and below with an acute angle of 10 degrees ends as 180 - 10 =
            // 170.
            ang = Math.atan(tangent);

            // Convert the acute angle to the unit circle's degree
            if (dx > 0) {
                // Right quadrant of unit circle
                if (dy >= 0) {
                    // Lower right quadrant of unit circle: the acute angle is kept
                } else {
                    // Upper right quadrant of unit circle
                    ang = Math.PI * 2 - ang;
                }
            } else {
                // Left quadrant of unit circle
                if (dy >= 0) {
                    // Lower left quadrant of unit circle
                    ang = Math.PI / 2 + (Math.PI / 2 - ang);
                } else {
                    // Upper left quadrant of unit circle
                    ang = Math.PI + ang;
                }
            }
        } else {
            // Handle division by zero case
            if (dy > 0) {
                ang = Math.PI / 2;
            } else {
                // A point straight above the center returns -90 here rather than 270, outside the
                // 0..360 range the other branches give.
                ang = -Math.PI / 2;
            }
        }
        return (float) (ang * 180 / Math.PI);
    }


    private void drawBackground(Canvas canvas) {
        bgWidth = bitmapDisabled.getWidth();
        bgHeight = bitmapDisabled.getHeight();
        Matrix m = new Matrix();
        m.preScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
        // Matrix calls are prepended, so points are first moved to center the bitmap in the
        // viewWidth square and then scaled by scaleFactor about the view center.
        m.preTranslate((viewWidth - bgWidth) / 2, (viewHeight - bgHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        // onDraw calls this after the ring, so this image is painted over the ring.
        canvas.drawBitmap(bitmapDisabled, m, bgPaint);
    }

    private void drawRing(Canvas canvas) {
        ringWidth = bitmapNormal.getWidth();
        ringHeight = bitmapNormal.getHeight();
        Matrix m = new Matrix();
        m.preScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
        m.preTranslate((getWidth() - ringWidth) / 2, (getHeight() - ringHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bitmapNormal, m, bitmapPaint);
    }

    private void drawPressedThumb(Canvas canvas) {
        int bitmapWidth = bitmapPreScroll.getWidth();
        int bitmapHeight = bitmapPreScroll.getHeight();
        // 计算旋转角度
        Matrix matrix = new Matrix();
        matrix.setTranslate(bitmapWidth / 2, bitmapHeight / 2);
        matrix.preScale(scaleFactor, scaleFactor);
        // The pressed image is drawn two degrees ahead of the thumb's angle.
        matrix.preRotate(angle + 2);
        matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        // Points see the pre calls in reverse: center the bitmap on the origin, rotate, scale,
        // shift back by the unscaled half size; postTranslate then centers it in the viewWidth
        // square.
        matrix.postTranslate((viewWidth - bitmapWidth) / 2, (viewHeight - bitmapHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bitmapPreScroll, matrix, bitmapPaint);
    }

    private void drawThumb(Canvas canvas) {
        int bitmapWidth = bitmapSlide.getWidth();
        int bitmapHeight = bitmapSlide.getHeight();
        // 计算旋转角度
        Matrix matrix = new Matrix();
        matrix.setTranslate(bitmapWidth / 2, bitmapHeight / 2);
        matrix.preRotate(angle);
        matrix.preScale(scaleFactor, scaleFactor);
        matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        matrix.postTranslate((viewWidth - bitmapWidth) / 2, (viewHeight - bitmapHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bitmapSlide, matrix, bitmapPaint);
    }


    private void drawValue(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        float valueWidth = valuePaint.measureText(value + "");
        // ascent() is negative and descent() positive, so valueHeight is usually negative and
        // -valueHeight/4 puts the baseline a little below the center.
        float valueHeight = valuePaint.ascent() + valuePaint.descent();

        // A new gradient spanning the digits' width is built on each draw and set on both paints,
        // replacing the colors chosen in initPaints.
        Shader shader = new LinearGradient(0, -valueHeight / 2,
                valueWidth, valueHeight / 2,
                new int[]{Color.rgb(0x25, 0xb7, 0xaa), Color.rgb(0xe8, 0x79, 0x07)},
                new float[]{0, 1},
                Shader.TileMode.MIRROR);
        valuePaint.setShader(shader);
        unitPaint.setShader(shader);
        // 绘制文本
        if (showUnit) {
            // Offsets depend on digit count so the W sits after the number: three digits shift the
            // number 10dp left and put W 45dp right of the text start, two digits 5dp and 30dp,
            // one digit 5dp and 15dp.
            if (value > 99) {
                canvas.drawText(value + "", -valueWidth / 2 - dpToPx(10), -valueHeight / 4, valuePaint);
                canvas.drawText("W", -valueWidth / 2 + dpToPx(45), -valueHeight / 4, unitPaint);
            } else if (value > 9) {
                canvas.drawText(value + "", -valueWidth / 2 - dpToPx(5), -valueHeight / 4, valuePaint);
                canvas.drawText("W", -valueWidth / 2 + dpToPx(30), -valueHeight / 4, unitPaint);
            } else {
                canvas.drawText(value + "", -valueWidth / 2 - dpToPx(5), -valueHeight / 4, valuePaint);
                canvas.drawText("W", -valueWidth / 2 + dpToPx(15), -valueHeight / 4, unitPaint);
            }
        } else {
            canvas.drawText(value + "", -valueWidth / 2 - dpToPx(5), -valueHeight / 4, valuePaint);
        }
        canvas.restore();
    }

    /**
     * Text sizes are in sp, so they follow the user's font scale; drawFilter turns on
     * anti-aliasing and bitmap filtering for the scaled and rotated images.
     */
    private void initPaints() {
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(spToPx(25));
        labelPaint.setColor(Color.parseColor("#E4A07E"));
        labelPaint.setAntiAlias(true);
        bgPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint = new Paint();


        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(33));
        valuePaint.setColor(Color.parseColor("#ffffff"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(20));
        unitPaint.setColor(Color.parseColor("#294149"));
    }


    private int spToPx(float sp) {
        // The pixel result is truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }


    /**
     * sentValue is left alone, so the next onDraw writes the command for 0 unless 0 was the last
     * value sent; the listener is called with 0 directly and must already be set.
     */
    public void reset() {
        value = 0;
        angle = 80;
        needsSend = true;
        // Overwrites the 80 above, so the thumb sits at the angle for value 0. With minValue 15
        // that angle would be negative, so it is held at 0.
        angle = Math.max(0, (0 - minValue) * scale * 3.6f);
        tempChangeListener.onTempChanged(0);
        this.pressed = false;
        this.dragging = false;
        invalidate();
    }

    /**
     * Displays an outside value without sending it: sentValue is set to match, so onDraw finds
     * nothing new. The value is not clamped; for 27 with min 15 and scale 4 the angle is 12*4*3.6
     * = 172.8.
     */
    public void setValue(int newValue, boolean isShowUnit) {
        showUnit = isShowUnit;
        this.value = newValue;
        this.angle = (newValue - minValue) * scale * 3.6f;
        this.sentValue = newValue;
        invalidate();
    }

    public void setRange(int minValue, int maxValue, int value) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
        // Equal min and max throw ArithmeticException here; for 0..60 scale is 1, so value 60 sits
        // at 216 degrees. sentValue is not touched, so a later send compares against the last
        // value actually written.
        this.scale = 100 / (maxValue - minValue);
        this.angle = (value - minValue) * scale * 3.6f;
        invalidate();
    }

    /**
     * Ratio of view width to dial size, set in onSizeChanged; it stays 1 until the first layout.
     */
    float scaleFactor = 1f;

    /**
     * Every constructor ends in the three-argument one, which builds the paints.
     */
    public K16ControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public K16ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public K16ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * Raised on touch release and by reset and consumed by onDraw, so sending rides on the redraw
     * that invalidate() schedules.
     */
    private boolean needsSend = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While pressed, the pressed image replaces the ring; background, thumb and value are
        // drawn over it in that order.
        if (pressed) {
            drawPressedThumb(canvas);
        } else {
            drawRing(canvas);
        }

        drawBackground(canvas);
        drawThumb(canvas);

        if (needsSend) {
            if (value != sentValue) {
                // bleClient must be set by now or this call throws.
                bleClient.writeData(CommandUtil.buildCommand(value));
                LogUtil.e("test", CommandUtil.toHexString(CommandUtil.buildCommand(value)) + "-------------tempcor");
                sentValue = value;
            }
            // Cleared even when nothing was sent, so a later redraw does not resend.
            needsSend = false;
        }
        drawValue(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For AT_MOST and UNSPECIFIED the 270 default is used even if the parent allows less.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : defaultWidth;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : defaultHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The dial is laid out in a square whose side is the shorter dimension.
        viewWidth = viewHeight = Math.min(h, w);
        int realWidth = bitmapDisabled.getWidth() + bitmapDisabled.getWidth() / 10;
        // Background bitmap width plus a tenth (integer division) is treated as the full dial
        // width: a 500px bitmap gives 550, so a 275px-wide view gets scaleFactor 0.5.
        scaleFactor = (float) getWidth() / realWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // Recorded on every down, even outside the ring, so the first move measures its
                // delta from where the finger landed.
                lastAngle = angleOf(x, y);
                // A press counts only between 70px from the center and 25px inside half the
                // unscaled ring bitmap width.
                if (distanceFromCenter(x, y) > 70) {
                    if (distanceFromCenter(x, y) < (ringWidth / 2 - 25)) {
                        // A press only counts inside the ring
                        this.pressed = true;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With the cap on, a value of 60 or more is forced to 60 and a toast is shown; the
                // angle of 180 set here is overwritten by the recomputation below.
                if (maxLimitEnabled) {
                    //禁止点击超过最大值
                    if (this.value >= 60) {
                        this.value = 60;
                        this.angle = 180;
                        ToastUtils.showToast(context, "已达极限值60W");
                    }
                }
                needsSend = true;
                // Snaps the thumb from the finger's position to the exact angle of the chosen
                // step.
                angle = (value - minValue) * scale * 3.6f;
                tempChangeListener.onTempChanged(value);
                this.pressed = false;
                this.dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Both flags are set on every move, even outside the drag band, so the pressed
                // image shows.
                this.dragging = true;
                this.pressed = true;
                x = event.getX();
                y = event.getY();
                float degrees;
                // Moves act only between 90px from the center and 5px inside half the ring bitmap
                // width; a drag turns the W unit back on even if setValue hid it.
                if ((distanceFromCenter(x, y) > 90) && distanceFromCenter(x, y) < (ringWidth / 2 - 5)) {
                    showUnit = true;
                    degrees = angleOf(x, y);

                    // Bound the degrees to be within the given range
                    float tempAngle = degrees - lastAngle;

                    // Wraps deltas across the 0/360 seam: moving from 350 to 10 gives -340,
                    // corrected to +20; from 10 to 350 gives +340, corrected to -20.
                    if (tempAngle < -270.0f) {
                        tempAngle += 360.0f;
                    } else if (tempAngle > 270.0f) {
                        tempAngle -= 360.0f;
                    }

                    //禁止点击超过最大值
                    if (maxLimitEnabled && this.value >= 60) {
                        if (degrees < lastAngle) {
                            if (!maxLimitEnabled) {
                                if (x > 95) {
                                } else if (x == 95) {
                                }
                            }
                            rotateBy(tempAngle);
                            if (value < 60) {
                                lastAngle = degrees;
                                invalidate();
                            }
                            return true;
                        }
                    } else {
                        rotateBy(tempAngle);
                        lastAngle = degrees;
                        invalidate();
                    }
                }
                break;
        }

        // Returning true on every event keeps the following move and up events coming to this
        // view.
        return true;
    }

    public void setBleClient(BleClient x) {
        bleClient = x;
    }

    /**
     * 交流电源温度改变监听
     */
    public interface OnTempChangeListener {
        /**
         * Receives value after a release, or 0 from reset.
         */
        void onTempChanged(int x);
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.tempChangeListener = listener;
    }

}
