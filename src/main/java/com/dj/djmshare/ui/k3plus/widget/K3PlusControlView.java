/*
 * Rotary dial view that turns drags around its centre into an integer value. Each accepted move
 * adds the change in pointer angle to angle, which updateAngle clamps to 0 to 360 and converts at
 * 3.6 degrees per unit, giving 0 to 100 with the default step and start value. onDraw stacks
 * bitmaps centred in the view: the pressed or normal plate, then the disabled plate, then the
 * slider rotated by angle, and finally the value with a percent sign. On release or cancel, angle
 * snaps to the value and the listener receives onTempChanged. Both drawing and getAngleOf use
 * viewWidth/viewHeight, which onSizeChanged sets.
 */
package com.dj.djmshare.ui.k3plus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.util.LogUtil;

import com.dj.djmshare.R;

public class K3PlusControlView extends View {

    /**
     * Ceiling checked during drags: once value reaches it, only motion that lowers the pointer
     * angle is applied.
     */
    private static final int VALUE_MAX = 100;

    private int maxValue = 100;

    private int value = 0;
    /**
     * Offset added to the value computed from the angle, and subtracted again when angle is
     * snapped on release.
     */
    private int startValue = 0;

    /**
     * Integer divisor in updateAngle; 1 gives one unit per 3.6 degrees, and 0 would make the
     * integer division throw ArithmeticException.
     */
    private int step = 1;

    // 盘子没发亮的
    private Bitmap disabledBitmap;
    // 盘子发亮的
    private Bitmap normalBitmap;
    // 滚动轮
    private Bitmap slideBitmap;
    // 盘子按下去的背景
    private Bitmap pressedBitmap;
    private Paint slidePaint;
    private Paint bitmapPaint;
    private Paint labelPaint;
    private Paint valuePaint;
    private Paint unitPaint;

    /**
     * Chooses the pressed bitmap over the normal plate in onDraw; set on an accepted press and on
     * any move, cleared on release.
     */
    private boolean pressed;
    private boolean tracking;

    private float norHeight;
    /**
     * Set by drawNormalBackground; the press and drag radius limits in onTouchEvent read norWidth,
     * so they use the size from the last normal-state draw.
     */
    private float norWidth;
    private float disHeight;
    private float disWidth;

    private PaintFlagsDrawFilter drawFilter;
    private TempChangeListener listener;
    private int viewWidth, viewHeight;

    /**
     * angle is the accumulated dial rotation in degrees; lastAngle is the pointer angle at the
     * previous accepted touch event.
     */
    private float angle, lastAngle;
    private Context context;


    public K3PlusControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public K3PlusControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public K3PlusControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.disabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k3plus_pallet_bg_dis);//k3plus禁用状态
        this.normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k3plus_pallet_bg_nor);//k3plus默认状态
        this.pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k3plus_pallet_pre_scroll);// K3plus点击状态
        this.slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);

        initPaints();
    }

    /**
     * @param delta 每次滑动产生的 角度改变 的值
     */
    private void updateAngle(float delta) {
        // Clamping at 0 and 360 stops the dial at both ends instead of wrapping.
        angle = angle + delta;

        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }

        // angle 110 gives (int)(30.55) = 30, and angle 360 gives 100, with step 1 and startValue
        // 0.
        value = (int) (angle / 3.6f) / step + startValue;
    }

    /**
     * 获取某一点x,y 到 中点的距离 可以判断 触摸事件 点击了 最大值和最小值的地方
     *
     * @param x x坐标
     * @param y y坐标
     * @return 该点到 中心点的距离
     */
    private double getDistanceFromCenter(float x, float y) {
        return Math.sqrt((x - this.getWidth() / 2) * (x - this.getWidth() / 2) + (y - this.getHeight() / 2) * (y - this.getHeight() / 2));
    }

    /**
     * 告诉你 某一个点 相对于中心点的角度
     *
     * @param x x坐标
     * @param y y坐标
     * @return 角度
     */
    private float getAngleOf(float x, float y) {
        // Returns degrees clockwise from the positive x axis in screen coordinates: right 0, below
        // 90, left 180, and dx = 10, dy = -10 gives 315; straight above or the exact centre gives
        // -90, not 270.
        float dx = x - viewWidth / 2;
        float dy = y - viewHeight / 2;
        double r;
        if (dx != 0) {
            float t = Math.abs(dy / dx);
            if (dx > 0) {
                if (dy >= 0) {
                    r = Math.atan(t);
                } else {
                    r = Math.PI * 2 - Math.atan(t);
                }
            } else {
                if (dy >= 0) {
                    r = Math.PI - Math.atan(t);
                } else {
                    r = Math.PI + Math.atan(t);
                }
            }
        } else {
            if (dy > 0) {
                r = Math.PI / 2;
            } else {
                r = -Math.PI / 2;
            }
        }
        return (float) (r * 180 / Math.PI);
    }

    /**
     * 样式
     */
    private void initPaints() {
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        // spToPx follows the user's font scale, so text sizes grow with accessibility settings.
        labelPaint.setTextSize(spToPx(25));
        labelPaint.setColor(Color.parseColor("#E4A07E"));
        labelPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        slidePaint = new Paint();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(50));
        valuePaint.setColor(Color.parseColor("#4cd7ff"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(12));
        unitPaint.setColor(Color.parseColor("#3e7d91"));
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * 图片
     */
    private void drawDisabledBackground(Canvas canvas) {


        disWidth = disabledBitmap.getWidth();
        disHeight = disabledBitmap.getHeight();

        Matrix matrix = new Matrix();

        //平板适配
        boolean tablet = isTablet(context);
        // isTablet always returns false, so only the centring branch runs; the tablet branches
        // scale by 1.2, 1.4 or 1.6 according to the screen diagonal.
        if (tablet) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - disWidth * 1.2f) / 2, (viewHeight - disHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - disWidth * 1.4f) / 2, (viewHeight - disHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - disWidth * 1.6f) / 2, (viewHeight - disHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - disWidth) / 2, (viewHeight - disHeight) / 2);
        }

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(disabledBitmap, matrix, bitmapPaint);
    }

    private void drawNormalBackground(Canvas canvas) {
        norWidth = normalBitmap.getWidth();
        norHeight = normalBitmap.getHeight();

        Matrix matrix = new Matrix();

        boolean tablet = isTablet(context);
        if (tablet) {

            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - norWidth * 1.2f) / 2, (viewHeight - norHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - norWidth * 1.4f) / 2, (viewHeight - norHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - norWidth * 1.6f) / 2, (viewHeight - norHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - norWidth) / 2, (viewHeight - norHeight) / 2);
        }
        LogUtil.infoDetail("test", (this.getWidth()) + "-----------------getWidth-----------");

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(normalBitmap, matrix, slidePaint);
    }

    private void drawSlider(Canvas canvas) {

        int bmWidth = slideBitmap.getWidth();
        int bmHeight = slideBitmap.getHeight();
        Matrix matrix = new Matrix();

        float degrees = angle + 0f;

        // setTranslate, preRotate and preTranslate together rotate about the bitmap's own centre;
        // a later postTranslate then centres it in the view, so a 200 px bitmap in a 600 px view
        // shifts by 200.
        matrix.setTranslate(bmWidth / 2, bmHeight / 2);
        matrix.preRotate(degrees);
        matrix.preTranslate(-bmWidth / 2, -bmHeight / 2);
        //平板适配
        boolean tablet = isTablet(context);
        if (tablet) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - bmWidth * 1.2f) / 2, (viewHeight - bmHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - bmWidth * 1.4f) / 2, (viewHeight - bmHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - disWidth * 1.6f) / 2, (viewHeight - disHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - bmWidth) / 2, (viewHeight - bmHeight) / 2);
        }

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(slideBitmap, matrix, slidePaint);
    }

    private void drawPressedSlider(Canvas canvas) {
        int bmWidth = pressedBitmap.getWidth();
        int bmHeight = pressedBitmap.getHeight();
        Matrix matrix = new Matrix();

        // The pressed bitmap is drawn 2 degrees ahead of the slider's angle.
        float degrees = angle + 2f;

        matrix.setTranslate(bmWidth / 2, bmHeight / 2);
        matrix.preRotate(degrees);
        matrix.preTranslate(-bmWidth / 2, -bmHeight / 2);

        //平板适配
        boolean tablet = isTablet(context);
        if (tablet) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((viewWidth - bmWidth * 1.2f) / 2, (viewHeight - bmHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((viewWidth - bmWidth * 1.4f) / 2, (viewHeight - bmHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((viewWidth - bmWidth * 1.6f) / 2, (viewHeight - bmHeight * 1.6f) / 2);
            } else if (getScreenInches() < 11) {
                matrix.postScale(2, 2);
                matrix.postTranslate((viewWidth - bmWidth * 2) / 2, (viewHeight - bmHeight * 2) / 2);
            }
        } else {
            matrix.postTranslate((viewWidth - bmWidth) / 2, (viewHeight - bmHeight) / 2);
        }

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(pressedBitmap, matrix, slidePaint);
    }

    private void drawValueText(Canvas canvas) {

        canvas.save();
        // Drawing relative to the view centre: the value is centred horizontally by its measured
        // width, and the percent sign sits a fixed 80 px below centre.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        float width = valuePaint.measureText(value + "");
        // 中心点纵坐标
        float valueAlign = (valuePaint.ascent() + valuePaint.descent()) / 2;

        float unitAlign = unitPaint.measureText("%");
        float unitAscent = unitPaint.ascent();
        float unitDescent = unitPaint.descent();

        canvas.drawText(value + "", -width / 2, -valueAlign / 2, valuePaint);
        canvas.drawText("%", -unitAlign / 2, 80, unitPaint);
        canvas.restore();
    }

    // 目前一律按手机处理
    private boolean isTablet(Context context) {
        return false;
    }

    /**
     * Physical diagonal from pixels divided by dpi: 1080/400 = 2.7 and 1920/400 = 4.8 give about
     * 5.5 inches.
     */
    private double getScreenInches() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2) + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layer order matters: the disabled plate and slider are drawn over whichever plate is
        // chosen here, and the text goes last.
        if (pressed) {
            drawPressedSlider(canvas);
        } else {
            drawNormalBackground(canvas);
        }
        drawDisabledBackground(canvas);
        // 滑块
        drawSlider(canvas);
        // 文字(当前数值)
        drawValueText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawing is centred in the full view, matching the centre used for touches and text.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        float maxDistance = 0;
        float minDistance = 0;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                // lastAngle is recorded before the radius checks, so even a rejected press becomes
                // the reference for the next move.
                lastAngle = getAngleOf(x, y);
                //检测用户 按下的位置 是不是在这个范围之内
                if (getDistanceFromCenter(x, y) <= 70) {
                    break;//如果是小于70 代表是在中间没有图的位置 所以拦截
                }

                // With norWidth 400 a press must be under 175 px from centre; farther presses are
                // not marked pressed, but the gesture still continues.
                minDistance = norWidth / 2 - 25;
                if (getDistanceFromCenter(x, y) >= minDistance) {
                    break;
                }
                pressed = true;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                tracking = true;
                pressed = true;
                x = event.getX();
                y = event.getY();
                //检测用户 触摸的位置 是不是在这个范围之内
                if (isTablet(context)) {
                    if (getScreenInches() < 8) {
                        maxDistance = norWidth * 1.5f / 2 - 5;
                    } else if (getScreenInches() < 9) {
                        maxDistance = norWidth * 2 / 2 - 5;
                    } else if (getScreenInches() < 10) {
                        maxDistance = norWidth * 2 / 2 - 5;
                    }
                } else {
                    // On phones both this branch and the under-8-inch override give norWidth/2 -
                    // 5, for example 195 px for a 400 px plate.
                    maxDistance = norWidth / 2 - 5;
                }
                if (getScreenInches() < 8) {
                    maxDistance = norWidth / 2 - 5;
                }
                // Moves in the centre hole or beyond the ring leave lastAngle unchanged, so coming
                // back into the ring applies the whole angle change since the last accepted point.
                if (getDistanceFromCenter(x, y) <= 90 || getDistanceFromCenter(x, y) >= maxDistance) {
                    break;
                }

                // 用户触摸 到松开 只要触摸角度有变化就改变 滑块位置
                float curAngle = getAngleOf(x, y);
                float dAngle = curAngle - lastAngle;

                // Corrects the jump across the 0/360 boundary: moving from 350 to 5 gives -345,
                // which becomes +15.
                if (dAngle < -270) {
                    dAngle = dAngle + 360;
                } else if (dAngle > 270) {
                    dAngle = dAngle - 360; // 正在变小
                }

                // 没有达到最大值 时 或者已经达到最大值 但是正在减小的时候 可以改变 位移
                if (value < VALUE_MAX) {
                    updateAngle(dAngle);

                    lastAngle = curAngle;
                    invalidate();

                } else {
                    // 已经达到最大值 但正在 减小中可以进行移动
                    if (curAngle < lastAngle) {
                        updateAngle(dAngle);
                        if (value < VALUE_MAX)// 变小了
                        {
                            lastAngle = curAngle;
                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 角度 = 当前值占 总范围的大小 * 定义的 大小
                angle = (value - startValue) * step * 3.6f;
                listener.onTempChanged(value);
                pressed = false;
                tracking = false;
                invalidate();
                break;
        }

        // Returning true for every action keeps later events of the gesture coming to this view
        // even when the press was rejected.
        return true;
    }

    /**
     * 自定义 控件回调接口
     */
    public interface TempChangeListener {
        public void onTempChanged(int value);
    }

    /**
     * 设定监听方法
     */
    public void setOnTempChangeListener(TempChangeListener listener) {
        this.listener = listener;
    }
}
