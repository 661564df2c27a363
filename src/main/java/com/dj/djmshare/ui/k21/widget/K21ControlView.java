/*
 * A circular knob view that sets an integer value between minTemp and maxTemp by drag gestures,
 * and sends that value over BLE through a BleClient. The rotation angle, from 0 to 360, holds the
 * knob position, and addAngle turns it into the value. When a drag ends, the angle is recalculated
 * from the value so the knob snaps to the nearest step. Finishing a gesture or calling reset sets
 * pendingWrite. The next onDraw then writes the command, but only when the value differs from
 * sentTemperature. Each draw stacks a pressed or normal pallet image, the background, a slider
 * image rotated by angle, and the value text with a "W" unit.
 */
package com.dj.djmshare.ui.k21.widget;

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
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;

import protocol.CommandUtil;

public class K21ControlView extends View {
    private Paint   valuePaint;
    private Paint labelPaint;
    private Paint   unitPaint;
    private int temperature = 0;
    private TempChangeListener tempChangeListener;
    private int centerX;
    private int centerY;


    private float knobWidth;
    private float knobHeight;
    private float bgWidth;
    private float bgHeight;
    private Context context;
    /**
     * Last value written or set from outside. onDraw compares the current value against it so that
     * an unchanged value is not sent again.
     */
    private int sentTemperature = 0;
    private int minTemp=15;
    private int maxTemp=30;
    /**
     * Steps of 4.5 degrees per unit value. With the default range of 15 to 30, each step is 18
     * degrees.
     */
    private int scale=4;
    /**
     * Each instance decodes these bitmaps once, when its fields are initialized.
     */
    private Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
    private Bitmap normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
    private Bitmap preScrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
    private Bitmap slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
    private Paint bitmapPaint;
    private Paint ringPaint;
    private PaintFlagsDrawFilter drawFilter;
    private boolean showUnit=true;//显示单位
    private boolean pendingWrite = false; // 标记是否需要发送当前值
    BleClient bleClient;

    /**
     * Static switch shared by every instance. When it is on, drags cannot raise the value past 60,
     * and releasing the knob at 60 or above holds the value at 60.
     */
    public static boolean limitEnabled = false;

    /**
     * Sets the value to 0 and marks it for sending. The angle comes from 0 - minTemp; with
     * minTemp 15 it would be -270 degrees, so it is held at 0. tempChangeListener must be set
     * before this is called.
     */
    public void reset() {
        temperature = 0;
        angle = 80;
        pendingWrite = true;
        float baseAngle = (0 - minTemp);
        angle = Math.max(0, baseAngle * scale * 4.5f);
        tempChangeListener.onTempChanged(temperature);
        touching = false;
        tracking = false;
        invalidate();
    }
    public interface TempChangeListener {
        void onTempChanged(int percent);
    }


    private double distanceFromCenter(float x, float y) {
        // Distance from the centre of the whole view, using integer halves of the width and
        // height. angleOfTouch measures angles around a different point.
        return Math.sqrt((x - this.getWidth() / 2) * (x - this.getWidth() / 2) + (y - this.getHeight() / 2)
                * (y - this.getHeight() / 2));
    }

    /**
     * Returns the angle in degrees around the point (centerX/2, centerY/2), which is the centre of
     * the square of side min(width, height). Because screen y points down, the angle grows
     * clockwise. Quadrants are resolved by hand: a point at x=10, y=-10 gives 360 - 45 = 315. A
     * point with x exactly 0 gives 90 or -90.
     */
    private float angleOfTouch(float xTouch, float yTouch) {
        float x = xTouch - (centerX /2);
        float y = yTouch - (centerY /2);
        double angle;

        if (x != 0) {
            float atan = Math.abs(y / x);
            if (x > 0) {
                if (y >= 0) {
                    angle = Math.atan(atan);
                } else {
                    angle = 2 * Math.PI - Math.atan(atan);
                }
            } else {
                if (y >= 0) {
                    angle = Math.PI - Math.atan(atan);
                } else {
                    angle = Math.PI + Math.atan(atan);
                }
            }
        } else {
            if (y > 0) {
                angle = Math.PI / 2;
            } else {
                angle = -(Math.PI / 2);
            }
        }
        return (float) (angle * 180 / Math.PI);
    }

    private   float   angle;
    private   float   lastAngle;
    private   boolean touching;
    private   boolean tracking;


    public K21ControlView(Context context) {
        this(context, null);
        this.context=context;
    }

    public K21ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
    }

    public K21ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initPaints();
    }


    private void drawBackground(Canvas canvas) {
        // Stores bgWidth and bgHeight each time it draws, and the 1.6x slider branch reads them.
        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();
        float bitmapLeft;
        float bitmapTop;
        Matrix matrix = new Matrix();
        // isTablet always returns false, so only the else branch sets the position. That branch
        // centres the bitmap unscaled in the square of side centerX.
        if (isTablet(context)) {
            if (getScreenDiagonalInches() < 8) {
                float scaleX = 1.2f;
                float scaleY = 1.2f;
                matrix.postScale(scaleX, scaleY); // 放大 1.2 倍

                bitmapLeft = (centerX - bgWidth * scaleX) / 2;
                bitmapTop = (centerY - bgHeight * scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置

            } else if (getScreenDiagonalInches() < 9) {

                float scaleX = 1.4f;
                float scaleY = 1.4f;
                matrix.postScale(scaleX, scaleY); // 放大 1.4 倍

                bitmapLeft = (centerX - bgWidth * scaleX) / 2;
                bitmapTop = (centerY - bgHeight * scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            } else if (getScreenDiagonalInches() < 10) {

                float scaleX = 1.6f;
                float scaleY = 1.6f;
                matrix.postScale(scaleX, scaleY); // 放大 1.6 倍

                bitmapLeft = (centerX - bgWidth * scaleX) / 2;
                bitmapTop = (centerY - bgHeight * scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            }
        } else {
            bitmapLeft = (centerX - bgWidth) / 2;
            bitmapTop = (centerY - bgHeight) / 2;
            matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bgBitmap, matrix, bitmapPaint); // 缩放并平移绘制 Bitmap
    }
    private void drawNormalPallet(Canvas canvas) {
        // knobWidth is only set here, and onTouchEvent uses it for its hit radii. Before the
        // normal pallet has been drawn once, it is 0 and no touch can reach the knob.
        knobWidth = normalBitmap.getWidth();
        knobHeight = normalBitmap.getHeight();
        float bitmapLeft ;
        float bitmapTop;
        // Create a Matrix for transformations
        Matrix matrix = new Matrix();

        if (isTablet(context)) {
            if (getScreenDiagonalInches() < 8) {
                float scaleX = 1.2f;
                float scaleY = 1.2f;
                matrix.postScale(scaleX, scaleY); // 放大 1.2 倍

                bitmapLeft = (centerX - knobWidth * scaleX) / 2;
                bitmapTop = (centerY - knobHeight * scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            } else if (getScreenDiagonalInches() < 9) {

                float scaleX = 1.4f;
                float scaleY = 1.4f;
                matrix.postScale(scaleX, scaleY); // 放大 1.4 倍

                bitmapLeft = (centerX - knobWidth * scaleX) / 2;
                bitmapTop = (centerY - knobHeight * scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            } else if (getScreenDiagonalInches() < 10) {

                float scaleX = 1.6f;
                float scaleY = 1.6f;
                matrix.postScale(scaleX, scaleY); // 放大 1.6 倍

                bitmapLeft = (centerX - knobWidth * scaleX) / 2;
                bitmapTop = (centerY - knobHeight * scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            }
        } else {
            bitmapLeft = (centerX - knobWidth) / 2;
            bitmapTop = (centerY - knobHeight) / 2;
            matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
        }
        LogUtil.infoDetail("test",getWidth()+"-----------------getWidth-----------");
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(normalBitmap, matrix, ringPaint); // 缩放并平移绘制 Bitmap
    }
    private void drawSlideButton(Canvas canvas) {
        float bitmapWidth = slideBitmap.getWidth();
        float bitmapHeight = slideBitmap.getHeight();
        float bitmapLeft ;
        float bitmapTop;
        Matrix matrix = new Matrix();
        // These three steps combine into one rotation by angle around the bitmap's own centre:
        // move to the centre point, rotate, then shift the image back by half its size. The post
        // translation that follows then positions the rotated image.
        matrix.setTranslate((int) bitmapWidth / 2, (int) bitmapHeight / 2); // 运动到某一个点(以这一点为中心做旋转)
        matrix.preRotate(0 + angle); // 按当前角度旋转
        matrix.preTranslate(-(int) bitmapWidth / 2, -(int) bitmapHeight / 2); // 将图片绘制中心调整到与运动点重合
        if (isTablet(context)) {
            if (getScreenDiagonalInches() < 8) {
                float scaleX = 1.2f;
                float scaleY = 1.2f;
                matrix.postScale(scaleX, scaleY); // 放大 1.2 倍

                bitmapLeft = (centerX - bitmapWidth * scaleX) / 2;
                bitmapTop = (centerY - bitmapHeight * scaleY) / 2;

                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            } else if (getScreenDiagonalInches() < 9) {

                float scaleX = 1.4f;
                float scaleY = 1.4f;
                matrix.postScale(scaleX, scaleY); // 放大 1.4 倍

                bitmapLeft = (centerX - bitmapWidth * scaleX) / 2;
                bitmapTop = (centerY - bitmapHeight * scaleY) / 2;

                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            } else if (getScreenDiagonalInches() < 10) {

                float scaleX = 1.6f;
                float scaleY = 1.6f;
                matrix.postScale(scaleX, scaleY); // 放大 1.6 倍

                bitmapLeft = (centerX - bgWidth * scaleX) / 2;
                bitmapTop = (centerY - bgHeight * scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            }
        } else {
            bitmapLeft = (int) (centerX - bitmapWidth) / 2;
            bitmapTop = ((int) (centerY - bitmapHeight) / 2);
            matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(slideBitmap, matrix, ringPaint); // 缩放并平移绘制 Bitmap
    }
    private void drawPreScroll(Canvas canvas) {
        float bitmapWidth = preScrollBitmap.getWidth();
        float  bitmapHeight = preScrollBitmap.getHeight();
        float bitmapLeft ;
        float bitmapTop;
        Matrix matrix = new Matrix();
        matrix.setTranslate((int) bitmapWidth / 2, (int) bitmapHeight / 2); // 运动到某一个点(以这一点为中心做旋转)
        // Rotated 2 degrees further than the slider, so the pressed image sits slightly ahead of
        // the handle.
        matrix.preRotate(0 +2+ angle); // 按当前角度旋转
        matrix.preTranslate(-(int) bitmapWidth / 2, -(int) bitmapHeight / 2); // 将图片绘制中心调整到与运动点重合
        if (isTablet(context)) {
            if (getScreenDiagonalInches() < 8) {
                float scaleX = 1.2f;
                float scaleY = 1.2f;
                matrix.postScale(scaleX, scaleY); // 放大 1.2 倍

                bitmapLeft = (centerX - bitmapWidth * scaleX) / 2;
                bitmapTop = (centerY - bitmapHeight * scaleY) / 2;

                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            } else if (getScreenDiagonalInches() < 9) {

                float scaleX = 1.4f;
                float scaleY = 1.4f;
                matrix.postScale(scaleX, scaleY); // 放大 1.4 倍

                bitmapLeft = (centerX - bitmapWidth * scaleX) / 2;
                bitmapTop = (centerY - bitmapHeight * scaleY) / 2;

                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            } else if (getScreenDiagonalInches() < 10) {

                float scaleX = 1.6f;
                float scaleY = 1.6f;
                matrix.postScale(scaleX, scaleY); // 放大 1.6 倍

                bitmapLeft = (centerX - bitmapWidth * scaleX) / 2;
                bitmapTop = (centerY - bitmapHeight * scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            }else if (getScreenDiagonalInches()<11){
                float scaleX = 2.0f;
                float scaleY = 2.0f;
                matrix.postScale(scaleX, scaleY); // 放大 2 倍

                bitmapLeft = (int) (centerX - bitmapWidth*scaleX) / 2;
                bitmapTop = (int) (centerY - bitmapHeight*scaleY) / 2;
                matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
            }
        } else {
            bitmapLeft = (int) (centerX - bitmapWidth) / 2;
            bitmapTop = ((int) (centerY - bitmapHeight) / 2);
            matrix.postTranslate(bitmapLeft, bitmapTop); // 平移到中心位置
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(preScrollBitmap, matrix, ringPaint); // 缩放并平移绘制 Bitmap
    }



    /**
     * Returns false for every context, so every caller takes its unscaled branch or its default
     * threshold.
     */
    private boolean isTablet(Context context) {
        return false;
    }

    private double getScreenDiagonalInches() {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Diagonal in inches, found as the hypotenuse of the pixel width and height divided by the
        // x and y densities. The result is recomputed from the default display on every call.
        double diagonalInches = Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2) + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2));
        return diagonalInches;
    }

    private void drawValue(Canvas canvas) {
        canvas.save();
        // Moves the origin to the view centre, so the text positions below are offsets from the
        // centre. canvas.restore undoes this at the end.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        float textWidth=valuePaint.measureText(temperature+"");
        // Half the sum of ascent and descent gives the offset that centres the glyphs vertically
        // on the baseline.
        float topAlign=-(valuePaint.ascent() + valuePaint.descent()) / 2;
        int[] colors = new int[]{Color.rgb(37,183,170),Color.rgb(232,121,7)};
        float[] positions = new float[]{0f, 1f};
        // A mirrored gradient across the width of the number is used for both the value paint and
        // the unit paint.
        Shader mShader = new LinearGradient(0, topAlign, textWidth, -topAlign, colors, positions, Shader.TileMode.MIRROR);
        valuePaint.setShader(mShader);

        unitPaint.setShader(mShader);
        if (showUnit) {
            // Two-digit and longer values push the "W" 30dp right of the text start, and single
            // digits push it 15dp. This keeps a roughly even gap after the number.
            if (temperature>9){
                String integerString = String.valueOf(temperature);
                float integerWidth = -textWidth / 2-dpToPx(5);
                float integerHeight = topAlign / 2;
                canvas.drawText(integerString, integerWidth, integerHeight, valuePaint);
                String fractionalString ="W";
                float textWidth2 = -textWidth / 2 + dpToPx(30);
                canvas.drawText(fractionalString, textWidth2, integerHeight, unitPaint);
            }else {
                String integerString = String.valueOf(temperature);
                float integerWidth = -textWidth / 2-dpToPx(5);
                float integerHeight = topAlign / 2;
                canvas.drawText(integerString, integerWidth, integerHeight, valuePaint);
                String fractionalString ="W";
                float textWidth2 = -textWidth / 2 + dpToPx(15);
                canvas.drawText(fractionalString, textWidth2, integerHeight, unitPaint);
            }
        } else {
            canvas.drawText(temperature + "", -(textWidth / 2)-dpToPx(5), topAlign / 2, valuePaint);
        }
        canvas.restore();

    }

    private void initPaints() {
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(spToPx(25));
        labelPaint.setColor(Color.parseColor("#E4A07E"));
        labelPaint.setAntiAlias(true);
        bitmapPaint=new Paint();
        drawFilter=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        ringPaint = new Paint();
        // Text Paints
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(33));
        valuePaint.setColor(Color.parseColor("#ffffff"));
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(20));
        unitPaint.setColor(Color.parseColor("#294149"));
    }



    private int spToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setTemperature(int temperature,boolean isDisplay) {
        // Updates the value from outside without sending it. sentTemperature is set to match, so a
        // later onDraw does not echo the value back over BLE.
        showUnit=isDisplay;
        this.temperature = temperature;
        angle = (temperature - minTemp) * scale * 4.5f;
        sentTemperature = this.temperature;
        invalidate();

    }

    /**
     * max - min must be between 1 and 100. If they are equal, the integer division throws
     * ArithmeticException. A wider range makes scale 0, and addAngle would then divide by zero.
     * For example, 0..20 gives a scale of 5, and a value of 4 gives an angle of 4 * 5 * 4.5 = 90.
     */
    public void setRange(int min, int max,int value) {
        this.minTemp=min;
        this.maxTemp=max;
        this.temperature = value;
        this.scale=100/(max-min);
        float baseAngle = (value - min);
        angle = baseAngle * scale * 4.5f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pallet is drawn first so the background and slider drawn after it sit on top.
        if (touching) {
            drawPreScroll(canvas);
        }else{
            drawNormalPallet(canvas);
        }
        drawBackground(canvas);
        drawSlideButton(canvas);
        // The BLE write happens here, on the next draw after a gesture or reset, and only when the
        // value changed. bleClient must be set by then. pendingWrite is cleared even when nothing
        // is sent.
        if (pendingWrite) {
            if (temperature != sentTemperature) {
                bleClient.writeData(CommandUtil.buildCommand(temperature));
                LogUtil.infoDetail("test",CommandUtil.toHexString(CommandUtil.buildCommand(temperature))+"-------------tempcor");
                sentTemperature=temperature;
            }
            pendingWrite = false;
        }
        drawValue(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both hold min(width, height), the side of the square the images are laid out in. Halving
        // either gives that square's centre.
        centerX = Math.min(h, w);
        centerY = Math.min(h, w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angleOfTouch(x, y);
                // A press counts only inside a ring, more than 70px from the centre and less than
                // knobWidth/2 - 25. Presses outside the ring leave the knob in its normal state.
                double outerThreshold = 70;
                if (distanceFromCenter(x, y) > outerThreshold) {
                    double threshold = (knobWidth / 2) - 25;

                    if (distanceFromCenter(x, y) < threshold) {
                        touching = true;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release outside the ring also reaches this code. It always reports the value
                // to tempChangeListener and marks it for sending, so the listener must be set.
                if (limitEnabled && temperature>=60) {
                    temperature=60;
                    angle=180f;
                    ToastUtils.showToast(context,"已达极限值60W");
                }
                pendingWrite = true;
                touching = false;
                tracking = false;
                float baseAngle = (temperature - minTemp);
                // Recomputing the angle from the whole value snaps the knob to the value's step.
                // With defaults, an angle of 100 gives the value 16 and snaps back to 72.
                angle = baseAngle * scale * 4.5f;
                tempChangeListener.onTempChanged(temperature);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                tracking = true;
                touching = true;
                float innerThreshold;
                if (isTablet(context)) {
                    if (getScreenDiagonalInches() < 8) {

                        innerThreshold = knobWidth * 1.5f / 2 - 5;
                    } else if (getScreenDiagonalInches()< 9) {
                        innerThreshold = knobWidth * 2 / 2 - 5;
                    } else {
                        if (getScreenDiagonalInches()<10) {
                           innerThreshold = knobWidth * 2 / 2 - 5;
                        }else {
                            innerThreshold = 0;
                        }
                    }
                } else {
                    innerThreshold = (knobWidth / 2) - 5;
                }
                // On screens under 8 inches, this replaces the tablet result. Drags then count
                // only in the ring between 90px and knobWidth/2 - 5.
                if(getScreenDiagonalInches()<8){
                   innerThreshold=knobWidth/2-5;
                }
                if (distanceFromCenter(x, y) > 90) {
                    if(distanceFromCenter(x, y) < innerThreshold){
                        showUnit=true;
                        float currentAngle =  angleOfTouch(x, y);
                        float deltaAngle = currentAngle - lastAngle;
                        // Fixes the jump across the 0/360 seam. Going from 350 to 10 gives -340,
                        // which becomes +20.
                        if (deltaAngle < -270) {
                            deltaAngle += 360;
                        } else if (deltaAngle > 270) {
                            deltaAngle -= 360;
                        }
                        float maxAngle;
                        // At the 60 limit, only moves to a smaller angle are applied. lastAngle is
                        // kept until the value drops below 60, so the reverse drag is measured
                        // from where the limit was reached.
                        if(limitEnabled&&temperature>=60){
                            // 达到上限后只允许往回调
                            if (currentAngle < lastAngle) {
                                if (!limitEnabled) {
                                    if (x > 95) {
                                        maxAngle = lastAngle;
                                    }else{
                                        maxAngle=currentAngle;
                                    }
                                }
                                addAngle(deltaAngle);
                                if (temperature < 60) {
                                    lastAngle = currentAngle;
                                    invalidate();
                                }
                            }
                        }else{
                            addAngle(deltaAngle);
                            lastAngle = currentAngle;
                            invalidate();
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Clamps the angle to 0..360, then turns it into a value with integer steps. With defaults, an
     * angle of 90 gives (int)(90 / 4.5) = 20, and 20 / 4 = 5, so the value is 15 + 5 = 20. An
     * angle of 360 would give 35, which is capped at maxTemp 30.
     */
    private void addAngle(float val) {
        angle += val;
        if (angle < 0) {
            angle = 0;
        } else {
            if (angle > 360) {
                angle = 360;
            }
        }
        temperature = Math.min((int) (angle / 4.5f) / scale + minTemp, maxTemp);
    }
    public void setBleClient(BleClient client) {
        this.bleClient = client;
    }
    public void setOnTempChangeListener(TempChangeListener listener) {
        this.tempChangeListener = listener;
    }

}
