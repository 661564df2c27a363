/*
 * Turns touches around a ring into a progress of 0 to 60 over a 270 degree sweep, from the upper
 * left (45 degrees) down through the bottom to the upper right (315 degrees), 4.5 degrees per
 * step. onDraw places the knob from mainProgress and draws the background, a gradient arc whose
 * length follows curAngle, and the knob bitmap. onTouchEvent turns each accepted touch into
 * curAngle and a rounded progress, stores both progress fields, notifies the listener and redraws;
 * setMainProgress sets the same state from code. Touches are judged against markPointX and
 * markPointY, which only onDraw sets, so they refer to the knob as last drawn.
 */
package com.dj.djmshare.pro.k1pro.widget;

import static java.lang.Math.PI;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.util.DensityUtil;
import app.util.LogUtil;

import com.dj.djmshare.R;

public class DjmK1ProCircleSeekBar extends AppCompatImageView {
    private Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k1pro_vacuum_bg);
    private int mainProgress = 0; //定义一个点作为初始点，表示连接点的初始位置
    private int currentProgress = 0; // 当前进度
    private Paint arcPaint;
    private boolean isTouching = true;// 是否可触摸
    private OnKnobChangeListener listener;
    private float radius, centerX, centerY, knobX, knobY, bitmapX, bitmapY, markPointX, markPointY;
    private Bitmap knobBitmap;
    private PaintFlagsDrawFilter drawFilter;
    private Paint bitmapPaint;
    private float bitmapWidth, bitmapHeight;
    private boolean isClampRange = true;// 控制触摸范围
    /**
     * Touch angle in degrees, 0 at the top and rising counterclockwise (90 left, 180 bottom, 270
     * right); 45 is progress 0 and 315 is progress 60. The starting 45.1 gives a 0.1 degree arc.
     */
    private double curAngle = 45.1; //点击角度

    public interface OnKnobChangeListener {
        public void onProgressChanged(DjmK1ProCircleSeekBar slidingButtonView, int curPos);

        //当手指离开滑块时回调
        public void onTouchReleased(DjmK1ProCircleSeekBar slidingButtonView, int curPos);

        //当触摸取消或手指不在滑块附近时回调
        public void onTouchCancelled(DjmK1ProCircleSeekBar slidingButtonView, int curPos);
    }

    /**
     * This constructor also runs initPaints, so arcPaint and knobBitmap are ready for onDraw.
     */
    public DjmK1ProCircleSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public DjmK1ProCircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DjmK1ProCircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Returns the vertical offset over the distance from the view centre, the cosine of the angle
     * between the touch and straight down: 1 below the centre, 0 level with it, -1 above. A touch
     * exactly at the centre gives 0/0, which is NaN.
     */
    private float getAngleRatio(float x, float y) {
        float w = x - getWidth() / 2;
        float h = y - getHeight() / 2;
        return (h / (float) sqrt(w * w + h * h));
    }

    private void drawBackground(Canvas canvas) {
        bitmapWidth = backgroundBitmap.getWidth();
        bitmapHeight = backgroundBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postTranslate((getWidth() - bitmapWidth) / 2, (getHeight() - bitmapHeight) / 2);
        canvas.setDrawFilter(drawFilter);//设置图像模糊锯齿
        canvas.drawBitmap(backgroundBitmap, matrix, bitmapPaint);
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(0xFFFFFF00);
        arcPaint.setStrokeWidth(DensityUtil.dipToPx(getContext(), 3));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);//设置防止锯齿样式
        arcPaint.setTextAlign(Paint.Align.CENTER);
        knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k1pro_btn_adjust);

        bitmapPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * 是否在触摸区内
     *
     * @param x
     * @param y
     * @return
     */
    private boolean isInsideTouchZone(float x, float y) {
        // 触摸部位半径
        double touchRadius = (getWidth() - getPaddingLeft() - getPaddingRight() + getWidth()) / 2;
        // 中心点X轴位置
        double originX = getWidth() / 2;
        // 中心点y轴位置
        double originY = getHeight() / 2;
        // The zone radius is (2 × width − horizontal padding) / 2, so with no padding it equals
        // the full width and every point of a square view passes: a 600 px view gets radius 600
        // while its corners are about 424 px from the centre. Squared distances are compared, so
        // no square root is needed.
        double pow = pow(originX - x, 2.0) + pow(originY - y, 2.0);
        return pow < touchRadius * touchRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //-----------------------------------调整背景图--------------------
        try {
            // When the view is shorter than the bitmap, the bitmap is replaced by one scaled to
            // exactly the view's width and height, and later draws skip this unless the view gets
            // shorter. Before layout the size is zero, createScaledBitmap throws
            // IllegalArgumentException, and the catch lets drawing go on with the unscaled bitmap.
            if (getHeight() < backgroundBitmap.getHeight()) {
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,getWidth() ,  getHeight(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //-----------------------------------画背景--------------------------------------
        drawBackground(canvas);
        //----------------------------------画滑槽--------------------------------------
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 半径
        radius = centerX - ((getWidth() - backgroundBitmap.getWidth()) / 2.0f)-0.10185f*backgroundBitmap.getWidth();

        //----------------------------------圆弧的左上xy 右边xy-----------------------------
        // 左上X
        float circleLeftX = ((getWidth() - backgroundBitmap.getWidth()) / 2.0f)+0.10185f*backgroundBitmap.getWidth();
        // 左上Y
        float circleLeftY = ((getHeight() - backgroundBitmap.getHeight()) / 2.0f)+0.10185f*backgroundBitmap.getHeight();

        //-----------------------------------画连接点滑块---------------------------------
        knobX = getKnobX(mainProgress);
        knobY = getKnobY(mainProgress);
        markPointX = knobX;
        markPointY = knobY;
        // markPointX and markPointY were just reset to the knob centre, so each draw shifts them
        // once by half the knob size; they end as the knob bitmap's top-left, which drawKnob uses
        // and which onTouchEvent measures touches from.
        bitmapX = getXFromAngle();
        bitmapY = getYFromAngle();

//----------------------------------画进度渐变色--------------------------------------
        SweepGradient sweepGradient = new SweepGradient(getWidth() / 2, getWidth() / 2, new int[]{
                Color.parseColor("#FF4C40"),Color.parseColor("#2B57AA"),Color.parseColor("#03ABC6")
                ,Color.parseColor("#03ABC6"),Color.parseColor("#F08019"),Color.parseColor("#FF4C40")
        }, null);//光源方向
        arcPaint.setShader(sweepGradient);
        // 圆弧左上角点x,y，圆弧右下角y
        RectF oval = new RectF(circleLeftX, circleLeftY,
                getWidth() - circleLeftX, getHeight() - circleLeftY);

        // Canvas angles start at 3 o'clock and grow clockwise, so 225 is the upper left, where
        // progress 0 sits, and the negative sweep runs counterclockwise through the left and
        // bottom. With curAngle 180 the sweep is -135 degrees and ends at the bottom, at progress
        // 30.
        canvas.drawArc(oval, 45.0f + 180, (float) -(curAngle - 45.0), false, arcPaint);

        // 画滑块
        drawKnob(canvas);
    }

    //画点滑块
    public void drawKnob(Canvas canvas) {
        canvas.drawBitmap(knobBitmap, bitmapX, bitmapY, null);
    }

    //通过进度 计算滑块坐标x
    public float getKnobX(int curPos) {
        // 80 steps make a full turn, so each step is 4.5 degrees, and the offset of 10 steps (45
        // degrees) puts progress 0 at the upper left. Progress 30 gives the bottom point (centerX,
        // centerY + radius) and progress 60 the upper right.
        float thumbX = (float) (centerX - radius * Math.cos((float) (2 * PI * (curPos + 10) / 80) - PI / 2));
        return thumbX;
    }

    //通过进度 计算滑块坐标y
    public float getKnobY(int curPos) {
        float thumbY = (float) (centerY + radius * Math.sin((float) (2 * PI * (curPos + 10) / 80) - PI / 2));
        return thumbY;
    }

    //滑块移动到指定进度
    public void setMainProgress(int p) {
        // Sets both progress values and moves the arc angle to match, so the knob and the arc
        // stay in step.
        this.mainProgress = p;
        this.currentProgress = p;
        // Uses the same 4.5 degrees per step as the touch mapping: 30 gives 180 and 60 gives 315,
        // while 0 gives 45 and is raised to 45.1. Values outside 0 to 60 are not clamped.
        this.curAngle = Math.max(45.1, 45.0 + p * 270.0 / 60);
        postInvalidate();
    }

    //设置进度
    public void setProgress(int p) {
        // Changes only where the next draw puts the knob; curAngle and currentProgress keep their
        // old values, so the arc and getCurrentProgress stay as they were, and no redraw is
        // requested here.
        this.mainProgress = p;
    }

    //获取当前进度
    public int getCurrentProgress() {
        return currentProgress;
    }

    //对外监听
    public void setOnSeekBarChangeListener(OnKnobChangeListener listener) {
        this.listener = listener;
    }

    public float getXFromAngle(){
        int imageWidth = knobBitmap.getWidth();
        markPointX -= imageWidth/2;
        return markPointX;
    }

    public float getYFromAngle(){
        int imageHeight = knobBitmap.getHeight();
        markPointY -= imageHeight/2;
        return markPointY;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸位置X
        float touchX0 = event.getX();
        // 触摸位置Y
        float touchY0 = event.getY();
        LogUtil.infoDetail("TAG","  event.getX() =  "+touchX0);
        LogUtil.infoDetail("TAG","  event.getY() =  "+touchY0);
        LogUtil.infoDetail("TAG","  markPointX =  "+markPointX);
        LogUtil.infoDetail("TAG","  markPointY =  "+markPointY);

        // 触摸点与滑块位置
        float bitmapWidth1 = 150.0f;
        // Touches more than 150 px left or right of the knob's top-left are rejected, as are those
        // too far above or below in the next check. The listener hears onTouchCancelled only on
        // the first such event of a tracked gesture, and returning true consumes the event so
        // super never sees it.
        if (touchX0 > markPointX + bitmapWidth1 || touchX0 < markPointX - bitmapWidth1) {
            if (isTouching) {
                LogUtil.info("触摸点不在滑块附近，则无效=================isCanTouch = true");
                isTouching = false;
                // listener is null-checked here, as on the onProgressChanged path.
                if (this.listener != null) {
                    this.listener.onTouchCancelled(this, this.currentProgress);
                }
            }
                return true;
        }
        if (touchY0 > markPointY + bitmapWidth1 || touchY0 < markPointY - bitmapWidth1) {
            if (isTouching) {
                LogUtil.info("触摸点不在滑块附近，则无效=================isCanTouch = true");
                isTouching = false;
                if (this.listener != null) {
                    this.listener.onTouchCancelled(this, this.currentProgress);
                }
            }
                return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.info("MotionEvent.ACTION_DOWN");
            isTouching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtil.info("MotionEvent.ACTION_UP");
            isTouching = false;
            if (this.listener != null) {
                this.listener.onTouchReleased(this, this.currentProgress);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            LogUtil.info("MotionEvent.ACTION_CANCEL");
            isTouching = false;
            if (this.listener != null) {
                this.listener.onTouchCancelled(this, this.currentProgress);
            }
        }

        // 有效的触摸点
        if (isTouching && (event.getAction() == MotionEvent.ACTION_MOVE || isInsideTouchZone(touchX0, touchY0))) {
            //获取角度
            float ratio = getAngleRatio(touchX0, touchY0);
            // Left of the centre the angle is 180 minus acos(ratio) in degrees (57.2957... degrees
            // per radian), right of it 180 plus. A touch level with the centre on the left gives
            // 90 (progress 10); straight below gives 180 (progress 30).
            double curTouchAngle = 0.0;
            if (touchX0 < (getWidth() * 0.5)) {
                curTouchAngle = (180.0 - Math.acos(ratio) * 57.29577951308232);
            } else {
                curTouchAngle = (180.0 + Math.acos(ratio) * 57.29577951308232);
            }

            // Outside 40 to 316 degrees tracking stops and curAngle keeps its last value, yet the
            // code below still reports progress from that old angle. Angles from 40 to 45 are
            // accepted and end as progress 0.
            if (isClampRange) {
                // 大于316和小于40的时候，就无视掉了
                if (curTouchAngle > 316.0) {
                    isTouching = false;
                } else if (curTouchAngle < 45.0 - 5) {
                    isTouching = false;
                } else {
                    curAngle = curTouchAngle;
                }
            } else {
                curAngle = curTouchAngle;
            }
            //获取最后的滑块角度
            LogUtil.infoDetail("TAG","  mCurAngle =  "+curAngle);
            float tmpAngle = (float) curAngle - 45.0f;
            if (tmpAngle < 0.0f) {
                tmpAngle = 0.0f;
            }
            // Rounds to one of 61 steps: 180 degrees gives round(135 / 270 × 60) = 30, and 316
            // gives round(60.2) = 60. The arc follows the unrounded curAngle while the knob jumps
            // to the rounded step.
            float angle = Math.round(tmpAngle / 270.0f * 60);//  取到0~60
            if (angle < 0) {
                isTouching = false;
                angle = 0;
            } else if (angle > 60) {
                isTouching = false;
                angle = 60;
            }

            this.currentProgress = (int) angle;
            setProgress((int) angle);
            if (this.listener != null) {
                this.listener.onProgressChanged(this, this.currentProgress);
            }
            invalidate();//重绘布局
            return true;//返回true代表事件被消费
        }
        // Reached when tracking has stopped, or when a non-MOVE event falls outside
        // isInsideTouchZone; such events get the ImageView default handling.
        return super.onTouchEvent(event);
    }
}
