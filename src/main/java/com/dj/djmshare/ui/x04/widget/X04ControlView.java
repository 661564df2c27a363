/*
 * Draws a circular power dial that the user turns by dragging a finger round a ring. With the
 * default minTemp and step, an angle from 0 to 360 degrees maps to a power from 0 to 100.
 * onTouchEvent turns each touch point into an angle with angleOf and feeds the change since the
 * last event to rotateBy, which updates the shared angle and power fields. invalidate then makes
 * onDraw layer the bitmaps, rotated by angle, and the power text. On release the angle is snapped
 * to the power and the listener is told, while setPower sets both fields from outside.
 */
package com.dj.djmshare.ui.x04.widget;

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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.util.LogUtil;

import com.dj.djmshare.R;

/**
 * Touch handling and drawing share the fields below; sizes are in pixels, and angles are in
 * degrees running clockwise from the positive x axis, because screen y grows downward.
 */
public class X04ControlView
        extends View {
    /**
     * True while the finger is pressed on or dragging round the ring; onDraw then draws the scroll
     * bitmap in place of the normal one.
     */
    private boolean pressed;
    private boolean dragging;
    /**
     * Latest angle of the progress dot
     */
    private float angle;
    /**
     * Size of the square control area
     */
    private int viewWidth;
    /**
     * Set together with viewWidth in onSizeChanged to the shorter side, so each bitmap is centred
     * in a square anchored at the view's origin.
     */
    private int viewHeight;
    /**
     * Paint used for drawing the power value text
     */
    private Paint valuePaint;
    private Context context;
    private Paint bgPaint;

    // The minimum value
    private int minTemp = 0;
    // The maximum value
    private int maxValue = 100;
    // Unit: 1
    private int step = 1;

    /**
     * Disabled bitmap
     */

    private Bitmap disabledBitmap;
    /**
     * Normal bitmap
     */
    private Bitmap normalBitmap;
    /**
     * Scroll bitmap
     */
    private Bitmap scrollBitmap;
    /**
     * Slide button bitmap
     */
    private Bitmap slideBitmap;
    /**
     * Adds anti-aliasing and bitmap filtering to every bitmap draw, which smooths the edges of the
     * rotated bitmaps.
     */
    private PaintFlagsDrawFilter drawFilter;
    private Paint bitmapPaint;
    private Paint unitPaint;
    private Paint accentPaint;
    /**
     * Finger angle at the previous touch event, used to turn absolute angles into deltas.
     */
    private float lastAngle;
    private float bgWidth;
    private float bgHeight;
    /**
     * Filled in by drawNormalPallet on each unpressed draw and read by onTouchEvent as the basis
     * of the ring's outer radius; it stays 0 until that first draw, so no touch before it counts
     * as on the ring.
     */
    private float normalWidth;
    private float normalHeight;

    /**
     * Current power
     */
    private int power = 0;
    /**
     * Called with the power when a touch ends; it must be set before the first touch ends, because
     * onTouchEvent calls it without a null check.
     */
    private TempChangeListener tempListener;

    /**
     * Chains to the three-argument constructor, which loads the bitmaps and paints.
     */
    public X04ControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public X04ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Decodes all four bitmaps once here; the draw methods only read them.
     */
    public X04ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        disabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
        scrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
        slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
        initPaints();
    }

    /**
     * Adds a signed delta in degrees to angle, clamps the result to 0..360 and derives power from
     * it, one unit per 3.6 degrees: with minTemp 0 and step 1, angle 200 gives 200 / 3.6 = 55.5,
     * truncated to 55.
     */
    private void rotateBy(float angleRad) {
        angle += angleRad;

        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        // The cast truncates before the integer division by step, so power changes only at whole
        // 3.6-degree boundaries.
        power = (minTemp + (int) (angle / 3.6F) / step);
    }

    /**
     * Returns false, so every caller takes its non-tablet branch, and getScreenInches never
     * changes a drawing transform or the touch radius.
     */
    private boolean isTablet(Context context) {
        return false;
    }

    /**
     * @return 触摸点距离圆心的距离
     */
    private double distanceToCenter(float x, float y) {
        // Measures from the centre of the whole view, whereas angleOf uses the square side; the
        // two centres agree only when the view is square.
        return Math.sqrt((x - getWidth() / 2) * (x - getWidth() / 2) + (y - getHeight() / 2)
                * (y - getHeight() / 2));
    }

    /**
     * @return 触摸点的角度
     */
    private float angleOf(float x, float y) {
        // Offset to circle center
        x = x - viewWidth / 2;
        y = y - viewHeight / 2;

        // Quadrants are resolved by hand from atan of |y/x|: for x = -10, y = -10 the result is PI
        // + PI/4, i.e. 225 degrees.
        double tran = Math.PI;
        if (x != 0) {
            float rad = Math.abs(y / x);
            if (x > 0) {
                if (y >= 0) {
                    tran = Math.atan(rad);
                } else {
                    tran = 2 * Math.PI - Math.atan(rad);
                }
            } else {
                if (y >= 0) {
                    tran = Math.PI - Math.atan(rad);
                } else {
                    tran = Math.PI + Math.atan(rad);
                }
            }
        } else {
            // On the vertical through the centre, straight down gives 90 degrees, while straight
            // up and the centre itself give -90 rather than 270.
            if (y > 0) {
                tran = Math.PI / 2;
            } else {
                tran = -Math.PI / 2;
            }
        }

        // To degree
        return (float) (tran * 180 / Math.PI);
    }

    /**
     * Draws the disabled bitmap over the pallet that onDraw drew first, and stores its size in
     * bgWidth and bgHeight as a side effect.
     */
    private void drawBackground(Canvas canvas) {

        bgWidth = disabledBitmap.getWidth();
        bgHeight = disabledBitmap.getHeight();
        Matrix matrix = new Matrix();
        if (isTablet(context)) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - bgWidth * 1.2f) / 2, (viewHeight - bgHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - bgWidth * 1.4f) / 2, (viewHeight - bgHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - bgWidth * 1.6f) / 2, (viewHeight - bgHeight * 1.6f) / 2);
            }
        } else {
            // With isTablet false this centring shift is the only transform: a 300 px bitmap in a
            // 400 px square is offset by 50 px on each axis.
            matrix.postTranslate((viewWidth - bgWidth) / 2, (viewHeight - bgHeight) / 2);
        }


        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(disabledBitmap, matrix, bgPaint);
    }

    /**
     * Stores the bitmap size in normalWidth and normalHeight before drawing, which gives
     * onTouchEvent its ring radius.
     */
    private void drawNormalPallet(Canvas canvas) {
        normalWidth = normalBitmap.getWidth();
        normalHeight = normalBitmap.getHeight();
        Matrix matrix = new Matrix();
        if (isTablet(context)) {
            if (getScreenInches() < 8) {

                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - normalWidth * 1.2f) / 2, (viewHeight - normalHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - normalWidth * 1.4f) / 2, (viewHeight - normalHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - normalWidth * 1.6f) / 2, (viewHeight - normalHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - normalWidth) / 2, (viewHeight - normalHeight) / 2);
        }

        LogUtil.e("test", getWidth() + "-----------------getWidth-----------");

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(normalBitmap, matrix, bitmapPaint);
    }

    private void drawSlideButton(Canvas canvas) {
        int width = slideBitmap.getWidth();
        int height = slideBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Pre-operations act on points first, so the bitmap is shifted to put its centre at the
        // origin, rotated by angle, shifted back and then post-translated into the centre of the
        // square.
        matrix.setTranslate(width / 2, height / 2);
        matrix.preRotate(angle + 0);
        matrix.preTranslate(-width / 2, -height / 2);
        if (isTablet(context)) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - width * 1.2f) / 2, (viewHeight - height * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - width * 1.4f) / 2, (viewHeight - height * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - bgWidth * 1.6f) / 2, (viewHeight - bgHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - width) / 2, (viewHeight - height) / 2);
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(slideBitmap, matrix, bitmapPaint);
    }

    private void drawScrollPallet(Canvas canvas) {
        int width = scrollBitmap.getWidth();
        int height = scrollBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setTranslate(width / 2, height / 2);
        // Same rotation as the slide button but 2 degrees further on, so the highlighted pallet
        // turns with the finger while pressed.
        matrix.preRotate(angle + 2f);
        matrix.preTranslate(-width / 2, -height / 2);

        if (isTablet(context)) {
            if (getScreenInches() < 8) {

                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - width * 1.2f) / 2, (viewHeight - height * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - width * 1.4f) / 2, (viewHeight - height * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - width * 1.6f) / 2, (viewHeight - height * 1.6f) / 2);
            } else if (getScreenInches() < 11) {
                matrix.postScale(2f, 2f);
                matrix.postTranslate((viewWidth - width * 2) / 2, (viewHeight - height * 2) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - width) / 2, (viewHeight - height) / 2);
        }

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(scrollBitmap, matrix, bitmapPaint);
    }

    /**
     * Draw the current power value and its unit
     */
    private void drawValue(Canvas canvas) {
        // The save and restore pair limits the move to the view centre to this method, so the
        // coordinates below are relative to the centre.
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);

        float valueTxtWidth = valuePaint.measureText(power + "");
        // ascent is negative and descent positive, so this is usually negative: ascent -30 and
        // descent 8 give -11.
        float valueTxtHeightHalf = (valuePaint.ascent() + valuePaint.descent()) / 2;
        unitPaint.measureText("%");

        unitPaint.ascent();
        unitPaint.descent();
        // One gradient, in the centred coordinates, runs diagonally across the number's box; both
        // paints share it, so the unit carries on the number's colours.
        LinearGradient gradient = new LinearGradient(0, -valueTxtHeightHalf, valueTxtWidth,
                valueTxtHeightHalf, new int[]{
                Color.rgb(37, 183, 170),
                Color.rgb(232, 121, 7)},
                new float[]{0.0f, 1.0f},
                Shader.TileMode.MIRROR);
        valuePaint.setShader(gradient);
        unitPaint.setShader(gradient);
        // The number is centred with a small left shift and the W set a fixed dp distance from the
        // number's centred start, chosen by value range: power 50 falls in the second branch,
        // starting 5 dp left of centred with the W 35 dp right of that centred start.
        if (power > 99) {
            canvas.drawText(power + "", -valueTxtWidth / 2 - dpToPx(10), -valueTxtHeightHalf / 2, valuePaint);
            canvas.drawText("W", -valueTxtWidth / 2 + dpToPx(45), -valueTxtHeightHalf / 2, unitPaint);
        } else if (power > 19) {
            canvas.drawText(power + "", -valueTxtWidth / 2 - dpToPx(5), -valueTxtHeightHalf / 2, valuePaint);
            canvas.drawText("W", -valueTxtWidth / 2 + dpToPx(35), -valueTxtHeightHalf / 2, unitPaint);
        } else if (power > 9) {
            canvas.drawText(power + "", -valueTxtWidth / 2 - dpToPx(5), -valueTxtHeightHalf / 2, valuePaint);
            canvas.drawText("W", -valueTxtWidth / 2 + dpToPx(30), -valueTxtHeightHalf / 2, unitPaint);
        } else {
            canvas.drawText(power + "", -valueTxtWidth / 2 - dpToPx(5), -valueTxtHeightHalf / 2, valuePaint);
            canvas.drawText("W", -valueTxtWidth / 2 + dpToPx(15), -valueTxtHeightHalf / 2, unitPaint);
        }

        canvas.restore();
    }

    /**
     * Text sizes come from sp, so they follow the user's font scale, and the value and unit
     * colours set here are covered by the gradient shader that drawValue sets.
     */
    private void initPaints() {
        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setTextSize(spToPx(25f));
        accentPaint.setColor(Color.parseColor("#E4A07E"));
        accentPaint.setAntiAlias(true);

        bgPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint = new Paint();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(33f));
        valuePaint.setColor(Color.parseColor("#ffffff"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(20f));
        unitPaint.setColor(Color.parseColor("#294149"));
    }

    /**
     * Computes the physical diagonal from the pixel counts and the dpi of each axis: 1080 px and
     * 1920 px, both at 400 dpi, give sqrt(2.7² + 4.8²), about 5.5 inches.
     */
    private double getScreenInches() {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        int width = mDisplay.getWidth();
        int height = mDisplay.getHeight();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        double x = Math.pow(mDisplayMetrics.widthPixels / mDisplayMetrics.xdpi, 2);
        double y = Math.pow(mDisplayMetrics.heightPixels / mDisplayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches;
    }


    /**
     * Sp转px
     */
    private int spToPx(float spValue) {
        // The cast truncates toward zero, so 25.9 px becomes 25.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    public int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order matters: the pallet first, then the disabled background over it, then the
        // slide button and the text on top.
        super.onDraw(canvas);

        if (pressed) {
            drawScrollPallet(canvas);
        } else {
            drawNormalPallet(canvas);
        }
        drawBackground(canvas);
        drawSlideButton(canvas);
        drawValue(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces a square area: a 600 x 400 view gives a 400 px side.
        viewHeight = viewWidth = Math.min(h, w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastAngle is recorded even outside the ring, so the first MOVE takes its delta
                // from the touch-down point.
                lastAngle = angleOf(x, y);
                // The highlight shows on touch-down only between 70 px and normalWidth / 2 - 25 px
                // from the centre.
                if (distanceToCenter(x, y) > 70) {
                    if (distanceToCenter(x, y) < (normalWidth / 2 - 25)) {
                        pressed = true;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move turns the highlight on, even outside the ring.
                dragging = true;
                pressed = true;
                float currentangle = angleOf(x, y);
                float rotation = 0;
                float angle2 = 0;
                // angle2 is an outer radius limit in pixels; with isTablet false it always ends as
                // normalWidth / 2 - 5.
                if (isTablet(context)) {
                    if (getScreenInches() < 8) {
                        angle2 = 3 * normalWidth / 4 - 5;
                    } else if (getScreenInches() < 9) {
                        angle2 = 2 * normalWidth / 2 - 5;
                    } else if (getScreenInches() < 10) {
                        angle2 = 2 * normalWidth / 2 - 5;
                    }

                } else {
                    angle2 = normalWidth / 2 - 5;
                }
                if (getScreenInches() < 8) {
                    angle2 = normalWidth / 2 - 5;
                }
                // Drags count only between 90 px and angle2 from the centre; this inner limit is
                // larger than the 70 px used on touch-down.
                if (distanceToCenter(x, y) > 90 && distanceToCenter(x, y) < angle2) {
                    rotation = currentangle - lastAngle;
                    // Crossing the 0/360 seam makes the raw difference jump, so moving from 355 to
                    // 5 degrees gives -350, corrected to +10.
                    if (rotation < -270) {
                        rotation += 360;
                    } else if (rotation > 270) {
                        rotation -= 360;
                    }
                    // Below 100 every delta applies; at 100 only a move to a smaller angle is
                    // tried, so the dial cannot wind past its top, and lastAngle then moves on
                    // only if power drops below 100.
                    if (power < 100) {
                        rotateBy(rotation);
                        lastAngle = currentangle;
                        invalidate();

                    } else {
                        if (currentangle < lastAngle) {
                            rotateBy(rotation);
                            if (power < 100) {
                                lastAngle = currentangle;
                                invalidate();
                            }
                        }
                    }
                } else {
                    // Outside the ring the finger's angle is still tracked, so coming back in does
                    // not apply the whole arc covered outside.
                    lastAngle = currentangle;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Snap the angle to the current power value
                angle = (power - minTemp) * step * 3.6F;
                // The listener hears only the final value on release or cancel, never the values
                // passed during the drag.
                tempListener.onTempChanged(power);
                pressed = false;
                dragging = false;
                invalidate();
                break;
        }
        // Consuming every event, including touches outside the ring, keeps the MOVE and UP events
        // coming to this view.
        return true;
    }

    public void setOnTempChangeListener(TempChangeListener l) {
        tempListener = l;
    }

    /**
     * Sets the value from outside without clamping it or notifying the listener; with the
     * defaults, setPower(40) puts the button at 144 degrees.
     */
    public void setPower(int value) {
        power = value;
        angle = (power - minTemp) * step * 3.6F;
        invalidate();
    }

    /**
     * Receives the power, as newTemp, each time a touch ends.
     */
    public interface TempChangeListener {
        void onTempChanged(int newTemp);
    }
}
