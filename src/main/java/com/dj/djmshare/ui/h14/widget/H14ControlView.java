/*
 * Draws a circular power dial and lets the user set a value by dragging around its centre. A drag
 * turns each finger position into an angle, adds the wrapped difference to the dial angle clamped
 * to 0–360 degrees and derives power from it, so with the default fields one full turn spans 0 to
 * 100; setPower runs the reverse mapping. onDraw layers a background that rotates while pressed,
 * the disabled overlay, the rotated slider and the centred value text. The listener learns the new
 * power only when the finger lifts or the gesture is cancelled.
 */
package com.dj.djmshare.ui.h14.widget;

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

public class H14ControlView extends View {
    private int viewWidth;
    private int viewHeight;
    /**
     * Normal background size, filled in by drawNormalBg; touch hit-testing reads norWidth, so it
     * is 0 until the unpressed background has been drawn once.
     */
    private float norHeight;
    private float norWidth;
    private OnTempChangeListener tempListener;
    /**
     * Angle in degrees of the last finger position accepted during a drag; each step is measured
     * from it.
     */
    private float lastTouchAngle;
    /**
     * Displayed value; derived from angle while dragging and set directly by setPower.
     */
    private int power = 0;
    private Paint paint;
    private Paint labelPaint;
    private PaintFlagsDrawFilter drawFilter;
    private Paint bitmapPaint;
    private Bitmap disabledBg;
    private Bitmap normalBg;
    private Bitmap scrollBg;
    private Paint valuePaint;
    private Paint unitPaint;
    private Bitmap sliderBitmap;
    /**
     * Dial rotation in degrees, kept within 0 to 360 by addAngle; 3.6 degrees per unit with scale
     * 1.
     */
    private float angle;
    /**
     * Disabled overlay size, filled in by drawDisabledBg and also read by the slider's largest
     * tablet branch.
     */
    private float bgWidth;
    private float bgHeight;
    private boolean dragging;
    private boolean pressed;
    /**
     * power = angle / 3.6 / scale + baseValue; with 0, 100 and 1, one full turn spans 0 to 100.
     */
    private int baseValue = 0;
    private int maxValue = 100;
    private int scale = 1;

    private Context context;

    private boolean isTablet(Context context) {
        // Always false, so every tablet branch below is skipped and each bitmap is drawn unscaled
        // and centred.
        return false;
    }

    public interface OnTempChangeListener {
        void onTempChanged(int temp);
    }

    public H14ControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public H14ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public H14ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(spToPx(25));
        labelPaint.setColor(Color.parseColor("#E4A07E"));
        labelPaint.setAntiAlias(true);
        //圆盘
        paint = new Paint();
        // The draw filter turns on anti-aliasing and bitmap filtering, which smooths the rotated
        // bitmaps.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        //图片
        bitmapPaint = new Paint();
        // All four bitmaps are decoded once here and reused on every draw.
        disabledBg = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
        normalBg = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
        scrollBg = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
        //功率值
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(33));
        valuePaint.setColor(Color.parseColor("#ffffff"));
        //单位
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(20));
        unitPaint.setColor(Color.parseColor("#294149"));
        //滑块
        sliderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawing area is centred in the full view. viewWidth and viewHeight are only set
        // here, so they stay 0 until the first layout.
        viewWidth = w;
        viewHeight = h;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pressed swaps the fixed background for the rotating scroll background; overlay, slider
        // and text are then drawn on top in that order.
        if (pressed) {
            drawScrollBg(canvas);
        } else {
            drawNormalBg(canvas);
        }
        drawDisabledBg(canvas);
        drawSlider(canvas);
        drawValue(canvas);
    }


    private void drawValue(Canvas canvas) {
        canvas.save();
        // Origin moves to the view centre so the text offsets below are relative to it.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        float textWidth = valuePaint.measureText(power + "");
        //渐变
        float ascent = (valuePaint.ascent() + valuePaint.descent()) / 2;
        float percentTextWidth = unitPaint.measureText("%");
        float ascent2 = (unitPaint.ascent() + unitPaint.descent()) / 2;
        // One gradient across the number's width, mirrored beyond it, is shared by number and
        // unit.
        LinearGradient mLinearGradient = new LinearGradient(0, -ascent, textWidth, ascent, new int[]{getResources().getColor(R.color.DJM_C_E87907), getResources().getColor(R.color.DJM_C_25B7AA)}, new float[]{0, 1}, Shader.TileMode.MIRROR);
        valuePaint.setShader(mLinearGradient);
        unitPaint.setShader(mLinearGradient);
        // Offsets depend on digit count so the unit clears the number: 3 digits shift the number
        // 10dp left and put W at +45dp; 20 to 99 use -5dp and +35dp; 10 to 19 use +30dp; 0 to 9
        // use +15dp.
        if (power > 99) {
            canvas.drawText(power + "", -textWidth / 2 - dpToPx(10), -ascent / 2, valuePaint);
            canvas.drawText("W", -textWidth / 2 + dpToPx(45), -ascent / 2, unitPaint);
        } else if (power > 19) {
            canvas.drawText(power + "", -textWidth / 2 - dpToPx(5), -ascent / 2, valuePaint);
            canvas.drawText("W", -textWidth / 2 + dpToPx(35), -ascent / 2, unitPaint);
        } else if (power > 9) {
            canvas.drawText(power + "", -textWidth / 2 - dpToPx(5), -ascent / 2, valuePaint);
            canvas.drawText("W", -textWidth / 2 + dpToPx(30), -ascent / 2, unitPaint);
        } else {
            canvas.drawText(power + "", -textWidth / 2 - dpToPx(5), -ascent / 2, valuePaint);
            canvas.drawText("W", -textWidth / 2 + dpToPx(15), -ascent / 2, unitPaint);
        }
        canvas.restore();
    }

    /**
     * 画滑块
     */
    private void drawSlider(Canvas canvas) {
        int width = sliderBitmap.getWidth();
        int height = sliderBitmap.getHeight();
        Matrix matrix = new Matrix();
        // The bitmap is rotated by angle about its own centre, then translated so it is centred in
        // the view.
        matrix.setTranslate(width / 2, height / 2);
        matrix.preRotate(angle + -0.0f);
        matrix.preTranslate(-width / 2, -height / 2);
        if (isTablet(context)) {
            if (getScreenSize() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - width * 1.2f) / 2, (viewHeight - height * 1.2f) / 2);
            } else if (getScreenSize() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - width * 1.4f) / 2, (viewHeight - height * 1.4f) / 2);
            } else if (getScreenSize() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - bgWidth * 1.6f) / 2, (viewHeight - bgHeight * 1.6f) / 2);
            }
        } else {
            // Phone path centres only: a 200px bitmap in a 500px view is offset by 150px on each
            // axis.
            matrix.postTranslate((viewWidth - width) / 2, (viewHeight - height) / 2);
        }

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(sliderBitmap, matrix, bitmapPaint);
    }

    /**
     * 画背景图
     */
    private void drawNormalBg(Canvas canvas) {
        norWidth = normalBg.getWidth();
        norHeight = normalBg.getHeight();
        Matrix matrix = new Matrix();
        if (isTablet(context)) {
            if (getScreenSize() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - norWidth * 1.2f) / 2, (viewHeight - norHeight * 1.2f) / 2);
            } else if (getScreenSize() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - norWidth * 1.4f) / 2, (viewHeight - norHeight * 1.4f) / 2);
            } else if (getScreenSize() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - norWidth * 1.6f) / 2, (viewHeight - norHeight * 1.6f) / 2);
            }
        } else {
            // No rotation here: the normal background stays fixed while the slider turns.
            matrix.postTranslate((viewWidth - norWidth) / 2, (viewHeight - norHeight) / 2);
        }

        LogUtil.infoDetail("test",getWidth()+"-----------------getWidth-----------");
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(normalBg, matrix, bitmapPaint);
    }

    /**
     * 画背景图
     */
    private void drawScrollBg(Canvas canvas) {
        int width = scrollBg.getWidth();
        int height = scrollBg.getHeight();
        Matrix matrix = new Matrix();
        matrix.setTranslate(width / 2, height / 2);
        // The scroll background turns with angle plus a fixed 2 degrees, about its own centre like
        // the slider.
        matrix.preRotate(angle + (2f));
        matrix.preTranslate(-width / 2, -height / 2);
        if (isTablet(context)) {
            if (getScreenSize() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - width * 1.2f) / 2, (viewHeight - height * 1.2f) / 2);
            } else if (getScreenSize() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - width * 1.4f) / 2, (viewHeight - height * 1.4f) / 2);
            } else if (getScreenSize() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - width * 1.6f) / 2, (viewHeight - height * 1.6f) / 2);
            } else if (getScreenSize() < 11) {
                matrix.postScale(2f, 2f);
                // Only this bitmap has a fourth size band, under 11 inches, scaled by 2.
                matrix.postTranslate((viewWidth - width * 2) / 2, (viewHeight - height * 2) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - width) / 2, (viewHeight - height) / 2);
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(scrollBg, matrix, bitmapPaint);
    }

    /**
     * 画背景图
     */
    private void drawDisabledBg(Canvas canvas) {
        bgWidth = disabledBg.getWidth();
        bgHeight = disabledBg.getHeight();
        Matrix matrix = new Matrix();
        if (isTablet(context)) {
            if (getScreenSize() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - bgWidth * 1.2f) / 2, (viewHeight - bgHeight * 1.2f) / 2);
            } else if (getScreenSize() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - bgWidth * 1.4f) / 2, (viewHeight - bgHeight * 1.4f) / 2);
            } else if (getScreenSize() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - bgWidth * 1.6f) / 2, (viewHeight - bgHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - bgWidth) / 2, (viewHeight - bgHeight) / 2);
        }
        canvas.setDrawFilter(drawFilter);
        // Drawn with paint rather than bitmapPaint; the canvas draw filter set just above still
        // applies.
        canvas.drawBitmap(disabledBg, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        double down;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                // The start angle is stored on every down, even outside the ring, so a later drag
                // measures from where the finger landed.
                lastTouchAngle = angleOf(x, y);
                down = distanceToCenter(x, y);
                // A press counts only in a ring from 70px out to 25px inside the normal
                // background's edge; a 400px wide background gives 70 to 175.
                if (down > 70 && down < norWidth / 2 - 25) {
                    pressed = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move marks the dial pressed, even if the down fell outside the press ring.
                dragging = true;
                pressed = true;
                x = event.getX();
                y = event.getY();

                float dddd = 0;
                if (isTablet(context)) {
                    if (getScreenSize() < 8) {
                        dddd = norWidth * 1.5f / 2 - 5;
                    } else if (getScreenSize() < 9) {
                        dddd = norWidth * 2f / 2 - 5;
                    } else if (getScreenSize() < 10) {
                        dddd = norWidth * 2f / 2 - 5;
                    }
                } else {
                    dddd = norWidth / 2 - 5;
                }
                // With isTablet false, dddd is norWidth / 2 - 5, so both choices give the same
                // outer radius.
                float outerRadius = getScreenSize() < 8 ? norWidth / 2 - 5 : dddd;
                // Moves count only between 90px and that radius, a wider inner gap than the 70px
                // on down; positions outside are ignored and lastTouchAngle stays put.
                if (distanceToCenter(x, y) > 90 && distanceToCenter(x, y) < outerRadius) {
                    float angle2 = angleOf(x, y);
                    float diff = angle2 - lastTouchAngle;//每次增加的角度
                    // Unwraps a jump across the 0/360 seam: from 350 to 10 the raw -340 becomes
                    // +20, and from 10 to 350 the raw +340 becomes -20.
                    if (diff < -270) {
                        diff = 360 + diff;
                    } else if (diff > 270) {
                        diff = diff - 360;
                    }
                    // Below the maximum any step is applied. At the maximum only a move to a
                    // smaller angle is applied, and lastTouchAngle advances only once power has
                    // dropped below the maximum.
                    if (this.power < maxValue) {
                        addAngle(diff);
                        lastTouchAngle = angle2;
                        invalidate();
                    } else {
                        //已达到最大值时只允许往回滑
                        if (angle2 < lastTouchAngle) {
                            addAngle(diff);
                            if (this.power < maxValue) {
                                lastTouchAngle = angle2;
                                invalidate();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps angle to the value the rounded-down power maps to, so angle 92 gives power
                // 25 and then angle 90.
                angle = (power - baseValue) * scale * 3.6f;
                // Called with no null check, so the listener must be set before the first gesture
                // ends; it gets only the final value, not each step.
                tempListener.onTempChanged(power);
                pressed = false;
                dragging = false;
                invalidate();
            default:
                break;
        }
        return true;
    }

    private void addAngle(float angle2) {
        angle += angle2;

        // Clamping stops the dial wrapping past either end: angle 350 plus 20 yields 360 and power
        // 100, not 10.
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        // Truncation rounds down: 359 degrees gives 99, and only exactly 360 gives 100.
        int powerTemp = (int) (angle / 3.6f);
        power = powerTemp / scale + baseValue;
    }

    private double distanceToCenter(float x, float y) {
        // Uses getWidth and getHeight with integer halves; angleOf uses viewWidth and viewHeight,
        // which hold the same sizes once onSizeChanged has run.
        return Math.sqrt((x - getWidth() / 2) * (x - getWidth() / 2) + (y - getHeight() / 2) * (y - getHeight() / 2));
    }

    /**
     * Degrees from the centre, 0 to the right and growing clockwise on screen since y points down:
     * (+10,+10) gives 45, (-10,-10) gives 225, (+10,-10) gives 315. Straight below gives 90, while
     * straight above or the exact centre gives -90.
     */
    private float angleOf(float x, float y) {
        float dx = x - viewWidth / 2;
        float dy = y - viewHeight / 2;
        double rad;
        if (dx != 0) {
            float k = Math.abs(dy / dx);
            if (dx > 0) {
                rad = (dy >= 0 ? Math.atan(k) : Math.PI * 2 - Math.atan(k));
            } else {
                rad = (dy >= 0 ? Math.PI - Math.atan(k) : Math.PI + Math.atan(k));
            }
        } else {
            rad = dy > 0 ? Math.PI / 2 : -(Math.PI / 2);
        }
        return (float) (rad * 180 / Math.PI);
    }

    /**
     * Converts through the display metrics and truncates; at a scaled density of 2, 25sp becomes
     * 50px.
     */
    private int spToPx(float param) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, param, getResources().getDisplayMetrics());
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnTempChangeListener(OnTempChangeListener tempListener) {
        this.tempListener = tempListener;
    }

    /**
     * Reverse of addAngle, so 50 gives 180 degrees; the value is not clamped and the listener is
     * not called.
     */
    public void setPower(int power) {
        this.power = power;
        angle = (power - baseValue) * scale * 3.6f;
        invalidate();
    }

    /**
     * Diagonal in inches from pixels over dpi on each axis: 1080 by 1920 at 480 dpi gives the root
     * of 2.25 squared plus 4 squared, about 4.59.
     */
    private double getScreenSize() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        double x = Math.pow(display.getWidth(), 2);
        double y = Math.pow(display.getHeight(), 2);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double screenInches = Math.sqrt(Math.pow((double) dm.widthPixels / (double) dm.xdpi, 2) + Math.pow((double) dm.heightPixels / (double) dm.ydpi, 2));
        return screenInches;
    }
}
