/*
 * Circular drag control drawn on an image view: a gradient arc plus a knob bitmap placed on a
 * circle around the view center. onDraw recomputes the center and radius from the view and bitmap
 * sizes, then places the knob from progress, which runs 0 to 100 around the full circle.
 * onTouchEvent turns the touch point into an angle measured from the top, counter-clockwise,
 * stores it in angle, derives progress (held to 12 to 88) and the reported currentProgress,
 * notifies the listener and invalidates so onDraw redraws. progressToX and progressToY read
 * centerX, centerY and arcRadius, which are only set inside onDraw.
 */
package com.dj.djmshare.ui.d1.widget;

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

/**
 * 圆弧形拖动条
 */
public class DjmMainD1CircleSeekBar extends AppCompatImageView {

    private static final String TAG = DjmMainD1CircleSeekBar.class.getSimpleName();

    //核心画笔
    private Paint paint;

    //圆圈最大刻度是100
    private int maxProgress = 100;

    //圆圈初始进度是12
    private int progress = 12;

    //回调给监听的值
    private int currentProgress = 10;

    private float arcRadius;   //整体大圆的半径

    private float trackRadius; //轨道的半径

    private int maxValue;

    private float knobX;
    private float knobY;

    private float centerX;
    private float centerY;

    //控制拖动的bitmap
    private Bitmap knobBitmap;

    /**
     * Set on ACTION_DOWN; cleared on ACTION_UP and when a drag leaves the allowed range, after
     * which further moves are ignored until the next press.
     */
    private boolean touchActive = true;

    private boolean limitRange = true;

    private OnCircleSeekBarChangeListener seekBarListener;

    //通过这个值，可以得到拖动bitmap的位置
    private float anglePointX;
    private float anglePointY;

    //bitmap左上角的位置
    private float thumbLeft;
    private float thumbTop;

    //bitmap中心的位置
    private float thumbCenterX;
    private float thumbCenterY;

    //初始角度
    private double angle = 45.1;

    /**
     * When false, onTouchEvent skips its own handling and passes the event to the image view.
     */
    boolean isScroll = true;//是否可以滑动

    public void setIsScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    //设置刻度盘中圆圈的监听
    public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    //得到bitmap左上角的x坐标
    public float getXFromAngle() {
        int width = knobBitmap.getWidth();
        // Writes back into thumbCenterX, turning the knob center into its left edge: center x 200
        // with a 60 px wide bitmap gives 170; onDraw resets thumbCenterX before each call.
        thumbCenterX = thumbCenterX - width / 2;
        return thumbCenterX;
    }

    //得到bitmap左上角的y坐标
    public float getYFromAngle() {
        int height = knobBitmap.getHeight();
        thumbCenterY = thumbCenterY - height / 2;
        return thumbCenterY;
    }

    //让bitmap到位
    public void drawKnob(Canvas canvas) {
        //通过计算的左上角的位置来绘制bitmap
        canvas.drawBitmap(knobBitmap, thumbLeft, thumbTop, null);
    }


    public int getMaxProgress() {
        return maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * 更新圆圈滑动到的位置
     */
    private void updateKnob(double perspective) {
        knobX = calcKnobX(angle, perspective);
        knobY = calcKnobY(perspective);
    }

    public DjmMainD1CircleSeekBar(Context context) {
        super(context);
    }

    public DjmMainD1CircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        //初始化运行需要的核心对象
        initPaint();
    }

    public DjmMainD1CircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //初始化运行需要的核心对象
        initPaint();
    }

    //实例化paint
    private void initPaint() {
        paint = new Paint();

        //抗锯齿
        paint.setAntiAlias(true);

        //画笔颜色
        paint.setColor(0xffffff00);

        //画笔宽度
        paint.setStrokeWidth(DensityUtil.dp2px(getContext(), 3));

        //只描边
        paint.setStyle(Paint.Style.STROKE);

        //圆头线帽
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);

        knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_cww_btn_adjust);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //View以左上角为原点坐标系，将centerX/Y定位View的中心坐标
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // Integer math: a 60 px wide bitmap gives 60 / 3 * 2 = 40, so a 400 px wide view gets
        // radius 200 - 40 = 160.
        arcRadius = centerX - knobBitmap.getWidth() / 3 * 2;

        anglePointX = progressToX(progress);
        anglePointY = progressToY(progress);

        thumbCenterX = anglePointX;
        thumbCenterY = anglePointY;

        thumbLeft = getXFromAngle();
        thumbTop = getYFromAngle();

        //深蓝色
        int darkerBlue = Color.parseColor("#2B57AA");
        //浅蓝色
        int lightBlue = Color.parseColor("#03ABC6");
        // The gradient turns around the point (width / 2, width / 2) with evenly spaced colors
        // that begin and end with the same red.
        SweepGradient shader = new SweepGradient(getWidth() / 2, getWidth() / 2, new int[] {Color.parseColor("#FF4C40"), darkerBlue, lightBlue, lightBlue, Color.parseColor("#F08019"), Color.parseColor("#FF4C40")}, null);
        // The arc below starts at 225 canvas degrees (upper left, as canvas angles run clockwise
        // from 3 o'clock) and sweeps angle - 45 degrees counter-clockwise on screen; with the
        // starting angle 45.1 the sweep is about 0.1 degrees.
        paint.setShader(shader);

        //画弧
        canvas.drawArc(new RectF(getWidth() / 15, getHeight() / 14, getWidth()  - getWidth() / 14, getHeight() - getHeight() / 15), 225, (float) -(angle-45), false, paint);
        drawKnob(canvas);
    }

    /**
     * 根据触摸位置计算角度、进度并通知监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScroll) {

            //触摸点相对本View的坐标
            float touchX = ev.getX();
            float touchY = ev.getY();

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchActive = true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchActive = false;
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(
                            DjmMainD1CircleSeekBar.this, currentProgress
                    );
                }
            }

            //如果在操作
            if (touchActive) {
                //如果是移动或者这个点在圆圈的范围内
                if (ev.getAction() == MotionEvent.ACTION_MOVE || isInsideRing(touchX, touchY)) {
                    /**
                     * 这个sin是sin(a)的值
                     */
                    float sin = sinFromTouch(touchX, touchY);

                    /**
                     * 如果当前的坐标是在外圈的左半边就需要转换一下，因为要求的角度是圆心到这个点的与水平坐标夹角
                     * 小于180度为内圈左半边，大于180度为内圈右半边
                     */
                    double touchAngle;
                    // acos(sin) is 0 to 180 degrees; mirroring it by the side of the center gives
                    // an angle from the top, counter-clockwise: straight left gives sin 0 and 90,
                    // straight below 180, straight right 270, straight above 0 or 360.
                    if (touchX < getWidth() / 2) {
                        touchAngle = 180 - Math.acos(sin) * (180 / Math.PI);
                    } else {
                        touchAngle = 180 + Math.acos(sin) * (180 / Math.PI);
                    }

                    //超出范围时停止拖动，角度保持不变
                    if (limitRange) {
                        // The top gap, above 316 or below 40 degrees, stops the drag and leaves
                        // angle unchanged; with limitRange false any angle is taken.
                        if (touchAngle > 316) {
                            touchActive = false;
                        } else if (touchAngle < 40) {
                            touchActive = false;
                        } else {
                            angle = touchAngle;
                        }
                    } else {
                        angle = touchAngle;
                    }

                    //圆圈滑动的进度
                    currentProgress = getSelectedValue();
                    // Angle to progress is round(angle) / 360 times 100 (the * 100 / 100 cancels):
                    // angle 180 gives 50, angle 316 gives 87.8. This local shadows the field and
                    // keeps its fraction for the mapping below.
                    float progress = Math.round((float) angle) / 360f * 100 / 100 * getMaxProgress();
                    //仿照水平滚动条来赋值最终值
                    this.progress = Math.round(progress);

                    //限定滑动的进度值范围在12-88
                    if (this.progress < 12 && this.progress >= 0) {
                        // Clamping also ends the drag; angle 40 gives 11.1, rounded to 11, raised
                        // to 12.
                        touchActive = false;
                        this.progress = 12;
                    } else if (this.progress > 88) {
                        touchActive = false;
                        this.progress = 88;
                    }

                    //设置当前滑动到的进度值
                    setProgress(this.progress);

                    // Overwrites the getSelectedValue() result with a map of 12 to 88 onto 10 to
                    // 100 from the unrounded progress: 50 gives (38 / 76) * 90 + 10 = 55, 87.2
                    // gives 99, and 87.3 or more jumps to 100.
                    if (progress >= 87.3) {
                        this.currentProgress = 100;
                    } else {
                        this.currentProgress = (int) ((progress - 12) / 76.0 * 90) + 10;
                    }

                    // Below 12 the formula drops under 10: 11.1 gives (int) -1.07 = -1, plus 10 is
                    // 9, raised to 10.
                    if (this.currentProgress < 10 && this.currentProgress > 0) {
                        this.currentProgress = 10;
                    }
                    //判断圆圈应该出现的位置以及更新本身
                    updateKnob(sin);
                    if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(
                                DjmMainD1CircleSeekBar.this, currentProgress
                        );
                    }
                    // Update our UI
                    invalidate();
                }
            }
            // Returning true claims the gesture so later MOVE and UP events keep arriving here.
            return true;
        }
            return super.onTouchEvent(ev);
    }
        public float progressToX(int progress) {
            // Progress maps to theta = progress * 3.6 degrees - 90; x = cx - r cos theta and y =
            // cy + r sin theta put 0 at the top, 25 on the left and 50 at the bottom, so 12 to 88
            // spans the circle except a gap at the top.
            return (float) (centerX - arcRadius * Math.cos((float) (progress * 2 * Math.PI / 100f) - Math.PI / 2));
        }

        public float progressToY(int progress) {
            return (float) (centerY + arcRadius * Math.sin((float) (progress * 2 * Math.PI / 100f) - Math.PI / 2));
        }

    /**
     * 从触摸坐标原点得到正弦值
     * getWidth() / 2为圆心
     */
    private float sinFromTouch(float x, float y) {
        float x0 = getWidth() / 2;
        float y0 = getHeight() / 2;

        x0 = x - x0;
        y0 = y - y0;

        float v = (float) Math.sqrt(x0 * x0 + y0 * y0);
        // Screen y grows downward, so sin is positive below the center; a touch exactly at the
        // center gives 0 / 0, so sin is NaN.
        float sin = y0 / v;
        return sin;
    }

    /**
     * 按270度的比例换算选中值
     */
    private int getSelectedValue() {
        // Rounds maxValue * angle / 270; with maxValue 100 and angle 135 this gives 50.
        return Math.round(maxValue * ((float) angle / 270));
    }

    /**
     * 判断该坐标点是否在圆圈内
     */
    private boolean isInsideRing(float x, float y) {
        // The bound is (2 * width - paddings) / 2 in integer math and is compared with the squared
        // distance as a radius: width 400 with no padding accepts any point within 400 px of the
        // center.
        double diameter = (getWidth() - getPaddingLeft() - getPaddingRight() + getWidth()) / 2;

        double dist = Math.pow((double) (getWidth() / 2) - x, 2) + Math.pow((double) (getHeight() / 2) - y, 2);

        if (dist < diameter * diameter) {
            return true;
        }
        return false;
    }

    /**
     * 根据圆圈所在点的角度转换为圆圈的x坐标
     */
    private float calcKnobX(double angle, double radian) {
        float x;
        if (angle < 180) {
            x = (float) (getMeasuredWidth() / 2 +
                    Math.sqrt(1 - radian * radian) * trackRadius);
        } else {
            x = (float) (getMeasuredWidth() / 2 -
                    Math.sqrt(1 - radian * radian) * trackRadius);
        }
        return x;
    }

    /**
     * 计算圆圈的y坐标
     */
    private float calcKnobY(double radian) {
        return getMeasuredWidth() / 2 +
                trackRadius * (float) radian;
    }


    /**
     * onProgressChanged fires on each accepted touch and onStopTrackingTouch on ACTION_UP; both
     * receive currentProgress.
     */
    public interface OnCircleSeekBarChangeListener {

        void onProgressChanged(DjmMainD1CircleSeekBar djmD1CircleSeekBar, int progress);

        void onStopTrackingTouch(DjmMainD1CircleSeekBar djmD1CircleSeekBar, int progress);
    }

}
