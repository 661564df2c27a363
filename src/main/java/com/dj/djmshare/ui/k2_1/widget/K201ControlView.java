/*
 * Draws a round dial that sets an integer power value and shows it in the middle with a "W" unit.
 * Dragging a finger around the center changes `angle`, which is clamped to 0–360 degrees and
 * turned into `power`. On release, `angle` snaps back to the angle of the chosen power and the
 * listener gets the new value. `onDraw` stacks the backgrounds, then the rotated slider, then the
 * text, all from the shared `angle`, `power` and `dragging` state. Touch hit-testing depends on
 * `normalWidth`, which is set only when the normal background is drawn.
 */
package com.dj.djmshare.ui.k2_1.widget;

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
 * 圆盘式功率调节控件
 */
public class K201ControlView extends View {

    /**
     * Kept so the drawing and touch code can ask for screen metrics and the window service.
     */
    private Context context;

    /**
     * Current value shown on the dial; touch moves it through `adjustAngle`, and `setPower` can
     * set it directly.
     */
    private int power = 0;
    /**
     * Offset added to the value taken from the angle, and subtracted again when an angle is built
     * from a power.
     */
    private int baseValue = 0;
    private int maxPower = 100;
    /**
     * Divisor for the angle-derived count; at 2, half a turn gives 50 / 2 = 25 instead of 50.
     */
    private int step = 1;

    /**
     * Both are set to the shorter side of the view, so the bitmaps are centered inside a square.
     */
    private int width;
    private int height;

    /**
     * Makes `onDraw` use the pre-scroll background instead of the normal one.
     */
    private boolean dragging;
    private boolean moving;

    private Paint backgroundPaint;
    /**
     * Turns on anti-aliasing and bitmap filtering for every bitmap draw, which smooths the rotated
     * bitmaps.
     */
    private PaintFlagsDrawFilter drawFilter;
    private Paint valuePaint;
    private Paint unitPaint;
    private Paint titlePaint;
    private Paint bitmapPaint;

    /**
     * Dial position in degrees, always clamped to 0–360 by `adjustAngle`; 3.6 degrees equals one
     * unit of power.
     */
    private float angle;

    /**
     * Touch angle at the last counted event, so each move adds only the change since then.
     */
    private float lastAngle;

    private Bitmap disabledBitmap;

    private float disabledWidth;
    private float disabledHeight;

    private Bitmap normalBitmap;

    /**
     * Stays 0 until the first normal-background draw, so a touch before that gives a negative
     * press radius and cannot start a drag.
     */
    private float normalWidth;
    private float normalHeight;

    private Bitmap preScrollBitmap;
    private Bitmap slideBitmap;

    /**
     * Called on every release with the final power.
     */
    private OnTempChangeListener listener;

    /**
     * Temperature change monitoring
     */
    public interface OnTempChangeListener {
        /**
         * Gets `power` as it stands after the release snap, including `baseValue`.
         */
        void onTempChanged(int value);
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.listener = listener;
    }

    public K201ControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public K201ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The other two constructors forward here, so paints and bitmaps are always set up exactly
     * once.
     */
    public K201ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
        // The four bitmaps are decoded once here and reused on every draw.
        disabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
        preScrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
        slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
    }

    /**
     * Adds a signed change in degrees, clamps the result, then works out the power again from the
     * clamped angle.
     */
    private void adjustAngle(float alpha) {
        angle += alpha;
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        // Integer steps: angle 180 and step 1 give (int)50 / 1 + 0 = 50, and angle 359 gives 99;
        // only a full 360 reaches 100.
        power = (int) (angle / 3.6f) / step + baseValue;
    }

    /**
     * Straight-line distance from the true view center, based on `getWidth()` and `getHeight()`
     * rather than the square `width` and `height`.
     */
    private double distanceFromCenter(float x, float y) {
        return Math.sqrt((x - getWidth() / 2) * (x - getWidth() / 2) + (y - getHeight() / 2) * (y - getHeight() / 2));
    }

    /**
     * Calculating angles
     *
     * @param x The x coordinate of the touch point
     * @param y The y coordinate of the touch point
     * @return The angle around the center of the control, in degrees
     */
    private float angleOf(float x, float y) {
        // Moves the point so it is relative to the center of the square. Because screen y grows
        // downward, angles increase clockwise on screen.
        x -= width / 2;
        y -= height / 2;
        // Each quadrant turns atan of |y/x| into a value from 0 to 360; for (10, 10) the result is
        // 45, for (10, -10) it is 315, for (-10, 10) it is 135, and for (-10, -10) it is 225.
        if (x != 0) {
            float rote = Math.abs(y / x);
            if (x > 0) {
                if (y >= 0) {
                    return (float) (Math.atan(rote) * 180 / Math.PI);
                } else {
                    return (float) ((2 * Math.PI - Math.atan(rote)) * 180 / Math.PI);
                }
            } else {
                if (y >= 0) {
                    return (float) ((Math.PI - Math.atan(rote)) * 180 / Math.PI);
                } else {
                    return (float) ((Math.PI + Math.atan(rote)) * 180 / Math.PI);
                }
            }
        } else {
            // On the vertical axis atan cannot be used, so the result is 90 directly below the
            // center.
            if (y > 0) {
                return (float) (Math.PI / 2 * 180 / Math.PI);
            } else {
                // Directly above (or at) the center the result is -90, not 270.
                return (float) (-Math.PI / 2 * 180 / Math.PI);
            }
        }
    }

    /**
     * Draw disabled background
     *
     * @param canvas 画笔
     */
    private void drawDisabledPallet(Canvas canvas) {
        // Reads the bitmap size each time, so the centering math matches the decoded bitmap.
        disabledWidth = disabledBitmap.getWidth();
        disabledHeight = disabledBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Small screens only center the bitmap; for example, a 400 px square and a 300 px bitmap
        // give an offset of (400 - 300) / 2 = 50. Large screens first scale by 1.2, 1.4 or 1.6
        // depending on the diagonal in inches, then center the scaled size.
        if (isLargeScreen(context)) {
            //大屏（英寸）
            if (getScreenDiagonal() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((width - disabledWidth * 1.2f) / 2, (height - disabledHeight * 1.2f) / 2);
            } else if (getScreenDiagonal() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((width - disabledWidth * 1.4f) / 2, (height - disabledHeight * 1.4f) / 2);
            } else if (getScreenDiagonal() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((width - disabledWidth * 1.6f) / 2, (height - disabledHeight * 1.6f) / 2);
            }
        } else {
            //小屏
            matrix.postTranslate((width - disabledWidth) / 2, (height - disabledHeight) / 2);
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(disabledBitmap, matrix, backgroundPaint);
    }

    /**
     * Draw normal background
     *
     * @param canvas 画笔
     */
    private void drawNormalPallet(Canvas canvas) {
        // Sets `normalWidth`, which `onTouchEvent` later uses to find its press and drag radii.
        normalWidth = normalBitmap.getWidth();
        normalHeight = normalBitmap.getHeight();
        Matrix matrix = new Matrix();
        if (isLargeScreen(context)) {
            //大屏（英寸）
            if (getScreenDiagonal() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((width - normalWidth * 1.2f) / 2, (height - normalHeight * 1.2f) / 2);
            } else if (getScreenDiagonal() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((width - normalWidth * 1.4f) / 2, (height - normalHeight * 1.4f) / 2);
            } else if (getScreenDiagonal() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((width - normalWidth * 1.6f) / 2, (height - normalHeight * 1.6f) / 2);
            }
        } else {
            //小屏
            matrix.postTranslate((width - normalWidth) / 2, (height - normalHeight) / 2);
        }
        LogUtil.infoDetail("test", getWidth() + "-----------------getWidth-----------");
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(normalBitmap, matrix, bitmapPaint);
    }


    /**
     * Draw slider
     *
     * @param canvas 画笔
     */
    private void drawSlideButton(Canvas canvas) {
        int bmWidth = slideBitmap.getWidth();
        int bmHeight = slideBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Together with the next two calls, this builds translate(center) · rotate ·
        // translate(-center), which spins the bitmap about its own center by `angle` before the
        // post-translation places it in the square.
        matrix.setTranslate(bmWidth / 2, bmHeight / 2);
        float rotateAngle = 0f;
        rotateAngle = angle +rotateAngle;
        matrix.preRotate(rotateAngle);
        matrix.preTranslate(-bmWidth / 2, -bmHeight / 2);
        if (isLargeScreen(context)) {
            //大屏（英寸）
            if (getScreenDiagonal() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((width - bmWidth * 1.2f) / 2, (height - bmHeight * 1.2f) / 2);
            } else if (getScreenDiagonal() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((width - bmWidth * 1.4f) / 2, (height - bmHeight * 1.4f) / 2);
            } else if (getScreenDiagonal() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((width - disabledWidth * 1.6f) / 2, (height - disabledHeight * 1.6f) / 2);
            }
        } else {
            //小屏
            matrix.postTranslate((width - bmWidth) / 2, (height - bmHeight) / 2);
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(slideBitmap, matrix, bitmapPaint);
    }

    /**
     * Draw disc movement back ground
     *
     * @param canvas 画笔
     */
    private void drawPreScrollPallet(Canvas canvas) {
        int bmWidth = preScrollBitmap.getWidth();
        int bmHeight = preScrollBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setTranslate(bmWidth / 2, bmHeight / 2);
        // The pre-scroll background turns with the dial but sits 2 degrees ahead of `angle`.
        float rotateAngle = 2f;
        rotateAngle = angle +rotateAngle;
        matrix.preRotate(rotateAngle);
        matrix.preTranslate(-bmWidth / 2, -bmHeight / 2);
        if (isLargeScreen(context)) {
            //大屏（英寸）
            if (getScreenDiagonal() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((width - bmWidth * 1.2f) / 2, (height - bmHeight * 1.2f) / 2);
            } else if (getScreenDiagonal() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((width - bmWidth * 1.4f) / 2, (height - bmHeight * 1.4f) / 2);
            } else if (getScreenDiagonal() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((width - bmWidth * 1.6f) / 2, (height - bmHeight * 1.6f) / 2);
            } else if (getScreenDiagonal() < 11) {
                matrix.postScale(2.0f, 2.0f);
                matrix.postTranslate((width - bmWidth * 2) / 2, (height - bmHeight * 2) / 2);
            }
        } else {
            //小屏
            matrix.postTranslate((width - bmWidth) / 2, (height - bmHeight) / 2);
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(preScrollBitmap, matrix, bitmapPaint);
    }


    private void drawValueText(Canvas canvas) {
        canvas.save();
        // Moves the origin to the view center, so the text offsets below are relative to the
        // middle of the dial.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        float offset1 = valuePaint.measureText(power + "");
        // Ascent is negative, so this is minus half the text height; the baseline is then placed
        // at -offset2 / 2 below the center.
        float offset2 = (valuePaint.ascent() + valuePaint.descent()) / 2;

        unitPaint.measureText("%");
        unitPaint.ascent();
        unitPaint.descent();
        // One gradient runs across the number's width from teal to orange and is shared by both
        // paints, replacing their solid colors.
        LinearGradient linearGradient = new LinearGradient(0, -offset2,
                offset1, offset2,
                new int[]{Color.rgb(37, 183, 170), Color.rgb(232, 121, 7)},
                new float[]{0, 1},
                Shader.TileMode.MIRROR);
        valuePaint.setShader(linearGradient);
        unitPaint.setShader(linearGradient);
        // The spacing grows with the number of digits; for 100 the number starts 10 dp left of its
        // centered spot and the "W" sits 45 dp right of the number's left edge.
        if (power > 99) {
            canvas.drawText(power + "", -offset1 / 2 - dpToPx(10), -offset2 / 2, valuePaint);
            canvas.drawText("W", -offset1 / 2 + dpToPx(45), -offset2 / 2, unitPaint);
        } else if (power > 19) {
            canvas.drawText(power + "", -offset1 / 2 - dpToPx(5), -offset2 / 2, valuePaint);
            canvas.drawText("W", -offset1 / 2 + dpToPx(35), -offset2 / 2, unitPaint);
        } else if (power > 9) {
            canvas.drawText(power + "", -offset1 / 2 - dpToPx(5), -offset2 / 2, valuePaint);
            canvas.drawText("W", -offset1 / 2 + dpToPx(30), -offset2 / 2, unitPaint);
        } else {
            canvas.drawText(power + "", -offset1 / 2 - dpToPx(5), -offset2 / 2, valuePaint);
            canvas.drawText("W", -offset1 / 2 + dpToPx(15), -offset2 / 2, unitPaint);
        }
        canvas.restore();
    }


    /**
     * 初始化各组件
     */
    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(spToPx(25));
        titlePaint.setColor(Color.parseColor("#E4A07E"));
        titlePaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        // Flag 0 means nothing is cleared, only added.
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

    /**
     * Get screen inch size
     *
     * @return 屏幕的大小（英寸）
     */
    private double getScreenDiagonal() {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Pixels divided by dpi gives inches per side; 1200 px and 1920 px at 240 dpi are 5 and 8
        // inches, so the diagonal is about 9.43 inches.
        double screenDiagonal = Math.sqrt((Math.pow(dm.widthPixels / dm.xdpi, 2)) + (Math.pow(dm.heightPixels / dm.ydpi, 2)));
        return screenDiagonal;
    }

    private boolean isLargeScreen(Context context) {
        // Returns false for every context, so callers use their small-screen branch.
        return false;
    }

    private int spToPx(float spValue) {
        // Scales by the font scale from the display metrics and truncates the result to a whole
        // pixel.
        return(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, this.getResources().getDisplayMetrics());
    }

    public int dpToPx(float dpValue) {
        // Truncates; at density 2, `dpToPx(10)` is 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn before the rest, so the disabled bitmap, the slider and the text
        // all paint over it.
        if (dragging) {
            drawPreScrollPallet(canvas);
        } else {
            drawNormalPallet(canvas);
        }
        drawDisabledPallet(canvas);
        drawSlideButton(canvas);
        drawValueText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the layout square even when the view is not, which centers the dial on the short
        // side.
        height = Math.min(h, w);
        width = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // Recorded even when the touch misses the ring, so the first move measures from
                // this point.
                lastAngle = angleOf(x, y);
                // A press only starts a drag inside a ring: more than 70 px from the center and
                // less than half the normal background width minus 25 px.
                if (distanceFromCenter(x, y) > 70) {
                    double pressRadius = normalWidth / 2 - 25;//按钮按压区域的半径
                    if (distanceFromCenter(x, y) < pressRadius) {
                        dragging = true;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move counts as dragging, even if the press started outside the ring.
                moving = true;
                dragging = true;

                x = event.getX();
                y = event.getY();
                double buttonRadius = 0;
                if (isLargeScreen(context)) {//大屏
                    //大屏（英寸）
                    if (getScreenDiagonal() < 8) {
                        buttonRadius = normalWidth*1.5f / 2 - 5;//按钮按压区域的半径
                    } else if (getScreenDiagonal() < 9) {
                        buttonRadius = normalWidth*2 / 2 - 5;
                    } else if (getScreenDiagonal() < 10) {
                        buttonRadius = normalWidth*2 / 2 - 5;
                    }
                } else {
                    buttonRadius = normalWidth / 2 - 5;
                }
                // On screens under 8 inches this sets the radius again to the small-screen value,
                // whatever the branch above chose.
                if (getScreenDiagonal() < 8){
                    buttonRadius = normalWidth / 2 - 5;
                }
                // Moves count only in a ring between 90 px and buttonRadius from the center;
                // moves outside it only update lastAngle, so coming back in does not jump.
                if (distanceFromCenter(x, y) > 90 && distanceFromCenter(x, y) < buttonRadius) {//按钮按压区域
                    float currentAngle = angleOf(x, y);
                    // Fixes a jump across the 0/360 seam; going from 355 to 5 gives -350, which
                    // becomes +10.
                    float rotateAngle = currentAngle - lastAngle;
                    if (rotateAngle < -270) {
                        rotateAngle += 360;
                    } else if (rotateAngle > 270) {
                        rotateAngle -= 360;
                    }
                    // Below 100 every counted move is applied. At 100 only moves toward smaller
                    // angles are applied, and `lastAngle` stays fixed until the power drops under
                    // 100 again.
                    if (power < 100){
                        adjustAngle(rotateAngle);
                        lastAngle = currentAngle;
                        invalidate();
                    } else {
                        if (currentAngle < lastAngle){
                            adjustAngle(rotateAngle);
                            if (x>95){
                            }
                            if (power < 100){
                                lastAngle = currentAngle;
                                invalidate();
                            }
                        }
                    }
                } else {
                    lastAngle = angleOf(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the angle to the chosen power; 181 degrees gives power 50, which becomes
                // (50 - 0) * 1 * 3.6 = 180.
                angle = (power - baseValue) * step * 3.6f;
                // The listener is called without a null check, so `setOnTempChangeListener` must
                // have been called before the first release.
                listener.onTempChanged(power);
                dragging = false;
                moving = false;
                invalidate();
                break;
            default:
                break;
        }
        // Every event is consumed, so this view also gets the move and up events that follow a
        // press.
        return true;
    }

    /**
     * 设置功率
     */
    public void setPower(int power) {
        this.power = power;
        // The angle is taken from the given power as it stands, with no clamp, and the listener is
        // not called; power 25 with base 0 and step 1 gives 90 degrees.
        angle = (power - baseValue) * step * 3.6f;
        invalidate();
    }
}
