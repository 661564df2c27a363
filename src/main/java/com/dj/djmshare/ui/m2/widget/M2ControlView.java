/*
 * Provides a round dial that sets an integer power value by dragging a knob around a ring. Touch
 * positions become angles; adjustAngle turns the accumulated angle of 0 to 360 degrees into a
 * value between minValue and maxValue. On release, the angle snaps back to the value, the listener
 * is told, and pendingWrite is set. The next onDraw then sends one command through BleClient if
 * the value differs from lastSentValue. setOnTempChangeListener and setBleClient need to run
 * before reset or any finger release, because those paths use both without checks.
 */
package com.dj.djmshare.ui.m2.widget;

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

import app.core.DeviceConfig;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;

import protocol.CommandUtil;

/**
 * 进度圆环控制View
 */
public class M2ControlView extends View
{
    // 是否限制最大值为60W
    public static boolean maxLimitEnabled;
    /**
     * Set through setBleClient and written to from onDraw.
     */
    BleClient bleClient;
    private Context context;
    // 当前值
    private int value = 0;
    /**
     * The last value written to the device or set through setValue; onDraw sends nothing while
     * value equals it.
     */
    private int lastSentValue = 0;
    // 最小值
    private int minValue = 15;
    // 最大值
    private int maxValue = 30;
    // 是否按下
    private boolean isPressed;
    // 是否拖动
    private boolean isDragging;
    // 绘制区域边长
    private int centerX, centerY;
    // 画笔
    private Paint valuePaint;
    private Paint bgPaint;
    private Paint palletPaint;
    private Paint numberPaint;
    private Paint unitPaint;
    // 上一次在圆环上的角度
    private float lastAngle;
    // 当前在圆环上角度
    private float angle;
    // 刻度倍数
    private int scale = 4;
    /**
     * Decoded once per view instance when it is constructed; each draw only positions them.
     */
    private Bitmap disabledBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
    private Bitmap palletNorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
    private Bitmap preScrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
    private Bitmap slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
    // disabledBgBitmap 宽高
    private float bgWidth, bgHeight;
    // palletNorBitmap 宽高
    private float palletWidth, palletHeight;
    // 是否显示单位
    private boolean showUnit = true;
    /**
     * 是否需要写数值
     */
    private boolean pendingWrite = false;
    /**
     * Turns on anti-aliasing and bitmap filtering for every bitmap and text drawn.
     */
    private PaintFlagsDrawFilter mPfd;
    /**
     * Notified on finger release and on reset with the new value.
     */
    private OnTempChangeListener tempChangeListener;

    /**
     * Each constructor stores context, which getScreenDiagonal and the limit toast need.
     */
    public M2ControlView(Context context)
    {
        this(context, null);
        this.context = context;
    }

    public M2ControlView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
    }

    public M2ControlView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 初始化画笔
        initPaints();

    }

    /**
     * 控制角度
     */
    private void adjustAngle(float tempAngle)
    {
        // Maps 360 degrees to 100 steps of 3.6 degrees each, and every scale steps adds one unit.
        // With min 15 and scale 4, angle 180 gives 50 steps and 50 / 4 = 12, so value is 27. Angle
        // 360 gives 15 + 25 = 40, which is capped to the maximum.
        angle += tempAngle;
        if (angle < 0)
        {
            angle = 0;
        } else if (angle > 360)
        {
            angle = 360;
        }
        float d = angle / 3.6f;
        int poz = (int) d;
        value = minValue + poz / scale;
        if (value > maxValue)
        {
            value = maxValue;
        }
    }
    public interface OnTempChangeListener
    {
        void onTempChanged(int temp);
    }


    public void reset()
    {
        // Value 0 lies below the range. pendingWrite makes the next draw send it if it differs
        // from lastSentValue.
        value = 0;
        angle = 80;
        pendingWrite = true;
        // The 80 assigned above is overwritten here; with value 0 and min 15, angle would be
        // negative, for example (0 - 15) * 4 * 3.6 = -216, so it is held at 0.
        angle = Math.max(0, (value - minValue) * scale * 3.6f);
        // The listener is told about 0 at once, before any redraw.
        tempChangeListener.onTempChanged(value);
        isPressed = false;
        isDragging = false;
        invalidate();
    }

    /**
     * 计算点到中心点的距离
     */
    private double distanceFromCenter(float x, float y)
    {
        // Measures from the centre of the whole view, with integer halves of width and height.
        // angleAt measures from the centre of the square drawing area instead.
        return Math.sqrt((x - getWidth() / 2) * (x - getWidth() / 2) + (y - getHeight() / 2) * (y - getHeight() / 2));
    }


    /**
     * 手指放在坐标位置换算成圆环角度
     */
    private float angleAt(float x, float y)
    {
        // centerX and centerY both hold the side of the square area, so halving them gives its
        // centre.
        float tx = x - (centerX / 2);
        float ty = y - (centerY / 2);

        double rt = 0;
        double angle = 0.0;
        // Screen y grows downward, so angles run clockwise from the positive x axis. For example,
        // tx 10 and ty 10 give 45 degrees, while tx -10 and ty -10 give 180 + 45 = 225.
        if (tx != 0)
        {
            rt = Math.abs(ty / tx);
            if (tx > 0)
            {
                if (ty >= 0)
                {
                    angle = Math.atan(rt);
                } else
                {
                    angle = 2 * Math.PI - Math.atan(rt);
                }
            } else
            {
                if (ty >= 0)
                {
                    angle = Math.PI - Math.atan(rt);
                } else
                {
                    angle = Math.PI + Math.atan(rt);
                }
            }
        } else
        {
            // A point straight above the centre gives -90 rather than 270. The wrap-around in
            // onTouchEvent absorbs the resulting jump.
            if (ty > 0)
            {
                angle = Math.PI / 2;
            } else
            {
                angle = -Math.PI / 2;
            }
        }
        return (float) (angle * 180 / Math.PI);
    }

    /**
     * Moves the knob to value without sending anything, because lastSentValue is set to the same
     * value.
     */
    public void setValue(int value, boolean showUnit)
    {
        this.showUnit = showUnit;
        this.value = value;
        angle = (value - minValue) * scale * 3.6f;
        lastSentValue = value;
        invalidate();
    }




    /**
     * The given value is not checked against the new bounds.
     */
    public void setRange(int minTemp, int maxTemp, int temp)
    {
        minValue = minTemp;
        maxValue = maxTemp;
        value = temp;
        // Integer division: range 15..30 gives scale 6 (100 / 15), so 100 steps would reach 15 +
        // 16 = 31, which adjustAngle caps at maxValue. A range wider than 100 gives scale 0 and a
        // division by zero in adjustAngle; equal bounds divide by zero here.
        scale = 100 / (maxValue - minValue);
        angle = (value - minValue) * scale * 3.6f;
        invalidate();
    }

    /**
     * 初始化画笔
     */
    private void initPaints()
    {
        // Text sizes are in sp, so they follow the user's font scale.
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(25));
        valuePaint.setColor(Color.parseColor("#E4A07E"));
        valuePaint.setAntiAlias(true);
        bgPaint = new Paint();
        mPfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        palletPaint = new Paint();
        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        numberPaint.setTextSize(spToPx(33));
        numberPaint.setColor(Color.parseColor("#ffffff"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(20));
        unitPaint.setColor(Color.parseColor("#294149"));

    }

    /**
     * 画背景
     */
    private void drawBackground(Canvas canvas)
    {
        // Centres the background in the square area by shifting it half the free space. For
        // example, side 600 and bitmap width 400 give an offset of 100.
        bgWidth = disabledBgBitmap.getWidth();
        bgHeight = disabledBgBitmap.getHeight();
        Matrix bitmapMatrix = new Matrix();
        bitmapMatrix.postTranslate((centerX - bgWidth) / 2, (centerY - bgHeight) / 2);

        canvas.setDrawFilter(mPfd);
        canvas.drawBitmap(disabledBgBitmap, bitmapMatrix, bgPaint);
    }

    /**
     * 画圆环区域
     */
    private void drawPallet(Canvas canvas)
    {
        // palletWidth is recorded here and sets the touch radii. It stays 0 until the normal
        // pallet has been drawn once.
        palletWidth = palletNorBitmap.getWidth();
        palletHeight = palletNorBitmap.getHeight();
        Matrix bitmapMatrix = new Matrix();
        bitmapMatrix.postTranslate((centerX - palletWidth) / 2, (centerY - palletHeight) / 2);

        LogUtil.infoDetail("test", getWidth() + "-----------------getWidth-----------");
        canvas.setDrawFilter(mPfd);
        canvas.drawBitmap(palletNorBitmap, bitmapMatrix, palletPaint);

    }


    private void drawSlider(Canvas canvas)
    {
        int width = slideBitmap.getWidth();
        int height = slideBitmap.getHeight();

        int angleX = width / 2;
        int angleY = height / 2;
        Matrix bitmapMatrix = new Matrix();
        // The translate, rotate, translate chain rotates the knob by angle about its own centre,
        // then moves it to the centre of the square.
        bitmapMatrix.setTranslate(angleX, angleY);
        bitmapMatrix.preRotate(0f + angle);
        bitmapMatrix.preTranslate(-angleX, -angleY);
        bitmapMatrix.postTranslate((centerX - width) / 2, (centerY - height) / 2);

        canvas.setDrawFilter(mPfd);
        canvas.drawBitmap(slideBitmap, bitmapMatrix, palletPaint);
    }

    private void drawPreScroll(Canvas canvas)
    {
        int width = preScrollBitmap.getWidth();
        int height = preScrollBitmap.getHeight();

        int angleX = width / 2;
        int angleY = height / 2;
        Matrix bitmapMatrix = new Matrix();
        bitmapMatrix.setTranslate(angleX, angleY);
        // The pressed ring is turned 2 degrees further than the knob.
        bitmapMatrix.preRotate(0f + angle + 2f);
        bitmapMatrix.preTranslate(-angleX, -angleY);
        bitmapMatrix.postTranslate((centerX - width) / 2, (centerY - height) / 2);

        canvas.setDrawFilter(mPfd);
        canvas.drawBitmap(preScrollBitmap, bitmapMatrix, palletPaint);
    }




    private void drawValueText(Canvas canvas)
    {
        canvas.save();
        // Moves the origin to the view centre. The horizontal offsets for one, two or three digits
        // leave room for the "W" to the right.
        canvas.translate(this.getWidth() / 2, this.getHeight() / 2);
        float numberWidth = numberPaint.measureText(value + "");
        float textHeight = numberPaint.ascent() + numberPaint.descent();
        float baseLineY = -textHeight / 2;
        // One gradient spans the number's width and colours both the number and the unit.
        LinearGradient shader1 = new LinearGradient(0, baseLineY, numberWidth, textHeight / 2, new int[]{Color.rgb(37, 183, 170), Color.rgb(232, 121, 7)}, new float[]{0f, 1f}, Shader.TileMode.MIRROR);
        numberPaint.setShader(shader1);
        unitPaint.setShader(shader1);
        if (showUnit)
        {
            if (value > 99)
            {
                canvas.drawText(value + "", -numberWidth / 2 - dpToPx(10), baseLineY / 2, numberPaint);
                canvas.drawText("W", -numberWidth / 2 + dpToPx(45), baseLineY / 2, unitPaint);
            } else if (value > 9)
            {
                canvas.drawText(value + "", -numberWidth / 2 - dpToPx(5), baseLineY / 2, numberPaint);
                canvas.drawText("W", -numberWidth / 2 + dpToPx(30), baseLineY / 2, unitPaint);
            } else
            {
                canvas.drawText(value + "", -numberWidth / 2 - dpToPx(5), baseLineY / 2, numberPaint);
                canvas.drawText("W", -numberWidth / 2 + dpToPx(15), baseLineY / 2, unitPaint);
            }
        } else
        {
            canvas.drawText(value + "", -numberWidth / 2 - dpToPx(5), baseLineY / 2, numberPaint);
        }

        canvas.restore();
    }


    private double getScreenDiagonal()
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Computes the physical diagonal in inches from pixel counts and dots per inch on each
        // axis.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    private int spToPx(float spValue)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    public int dpToPx(float dpValue)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }



    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The pressed or normal ring is drawn first, then the background and the knob on top.
        if (isPressed)
        {
            drawPreScroll(canvas);
        } else
        {
            drawPallet(canvas);
        }
        drawBackground(canvas);
        drawSlider(canvas);

        // Sends at most one command per release or reset. The value and 0.75 go through
        // MathUtil.applyFactor, then the result is rounded, clamped to 0 to 100 and framed by
        // CommandUtil. The logged frame is built from the unscaled value.
        if (pendingWrite)
        {
            if (value != lastSentValue)
            {
                boolean isFlagG = DeviceConfig.isFlagG;
                int modU = (int) Math.round(MathUtil.applyFactor(value, 0.75));
                if (modU < 0)
                {
                    modU = 0;
                }
                if (modU > 100)
                {
                    modU = 100;
                }
                byte[] frameData = CommandUtil.buildCommand(modU);
                bleClient.writeData(frameData);
                LogUtil.infoDetail("test", CommandUtil.toHexString(CommandUtil.buildCommand(value)) + "-------------tempcor");
                lastSentValue = value;
            }
            pendingWrite = false;
        }
        drawValueText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawing area is a square whose side is the smaller of width and height.
        centerX = centerY = Math.min(h, w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                // Records the start angle for the drag. The pressed look appears only between 70
                // px and 25 px inside the ring's outer edge.
                lastAngle = angleAt(x, y);
                double distance = distanceFromCenter(x, y);

                if (distance > 70)
                {
                    double pressRadius = palletWidth / 2 - 25;
                    if (distance < pressRadius)
                    {
                        isPressed = true;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                isPressed = true;
                float ax = event.getX();
                float ay = event.getY();

                float dragRadius = palletWidth / 2 - 5;
                if (getScreenDiagonal() < 8)
                {
                    dragRadius = palletWidth / 2 - 5;
                }
                distance = distanceFromCenter(ax, ay);
                // Moves count only inside the ring band, from 90 px out to 5 px short of the
                // pallet's edge; touches outside it leave the value unchanged.
                if (distance > 90 && distance < dragRadius)
                {
                    this.showUnit = true;
                    float currentAngle = angleAt(ax, ay);
                    float ta = currentAngle - lastAngle;
                    // Undoes the jump when crossing the 0/360 line. For example, going from 355 to
                    // 5 gives -350, which becomes +10.
                    if (ta < -270)
                    {
                        ta += 360;
                    } else if (ta > 270)
                    {
                        ta -= 360;
                    }

                    // Once the limit is reached, only moves toward lower angles are applied.
                    // lastAngle advances only after the value falls below 60 again.
                    if (maxLimitEnabled && value >= 60)
                    {
                        // 达到上限后只允许回调
                        if (currentAngle < lastAngle)
                        {
                            adjustAngle(ta);
                            if (value < 60)
                            {
                                lastAngle = currentAngle;
                                invalidate();
                                break;
                            }
                        } else
                        {
                            // Moves toward higher angles are ignored while the limit holds.
                            return true;
                        }
                    } else
                    {
                        adjustAngle(ta);
                        lastAngle = currentAngle;
                        invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (maxLimitEnabled && value >= 60)
                {
                    // With the limit on, the value is forced to 60. The 180 is then replaced by
                    // the angle recomputed from the value below.
                    value = 60;
                    angle = 180;
                    ToastUtils.showToast(context, "已达极限值60W");
                }
                pendingWrite = true;
                // Snaps the knob to the exact step of the final value. For example, min 15, scale
                // 6 and value 20 give 5 * 6 * 3.6 = 108 degrees.
                angle = (value - minValue) * scale * 3.6f;
                tempChangeListener.onTempChanged(value);
                isPressed = false;
                isDragging = false;
                invalidate();
                break;
        }
        // Claiming every event keeps the following move and up events coming to this view.
        return true;
    }

    public void setOnTempChangeListener(OnTempChangeListener listener)
    {
        tempChangeListener = listener;
    }

    public void setBleClient(BleClient bleClient)
    {
        this.bleClient = bleClient;
    }
}
