/*
 * A ring-shaped touch control that turns a touch angle into a value. onTouchEvent converts the
 * touch point to an angle and clamps it, stores a display progress of 12 to 88 and a reported
 * value of 10 to 100, then calls the listener. onDraw paints a gradient arc sized by the angle and
 * places the thumb bitmap on a circle at the stored progress. The fields angle, progress and
 * currentProgress are shared between these two paths, and dragging decides whether a touch still
 * moves the control after it hits a limit.
 */
package com.dj.djmshare.ui.k23.widget;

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
 * 圆形选择器
 * CircleSeekBar
 */
public class DjmMainK23CircleSeekBar extends AppCompatImageView {

    private static final String TAG = DjmMainK23CircleSeekBar.class.getSimpleName();

    /**
     * 进度值
     */
    private int maxProgress = 100;
    /**
     * Display progress on the 0..maxProgress circle, used to place the thumb; onTouchEvent keeps
     * it within 12..88.
     */
    private int progress = 12;
    /**
     * Value handed to the listener, 10 to 100 as computed in onTouchEvent.
     */
    private int currentProgress = 10;

    private Paint paint;
    private Bitmap thumbBitmap;
    /**
     * Reset to true on each ACTION_DOWN and set false on ACTION_UP or when a touch passes a limit;
     * after that, moves are ignored until the next press.
     */
    private boolean dragging = true;
    /**
     * When true, touch angles above 316 or below 40 degrees stop the drag and leave angle
     * unchanged.
     */
    private boolean clampAngle = true;


    /**
     * 转过的角度，初始值为45.1
     */
    private double angle = 45.1;

    /*圆心的X、Y坐标*/
    private float centerX;
    private float centerY;
    /*滑动点的X、Y坐标*/
    private float pointX;
    private float pointY;
    /*绘制初始点的X、Y坐标*/
    private float drawX;
    private float drawY;
    /*根据滑动角度获取绘制图片的偏移量*/
    private float offsetY;
    private float offsetX;
    /*滑块所在圆的半径*/
    private float radius;


    private float knobX;
    private float knobY;
    private float arcRadius;
    private int range;



    public interface CircleSeekBarListener {
        void onProgressChanged(DjmMainK23CircleSeekBar circleSeekBar, int progress);

        void onProgressFinished(DjmMainK23CircleSeekBar circleSeekBar, int progress);
    }

    public DjmMainK23CircleSeekBar(Context context) {
        super(context);
        initPaint();
    }

    public DjmMainK23CircleSeekBar(Context context,@Nullable AttributeSet attrs){
        super(context, attrs);
        initPaint();
    }

    public DjmMainK23CircleSeekBar(Context context,@Nullable AttributeSet attrs,int defSyleAttr) {
        super(context,attrs,defSyleAttr);
        initPaint();
    }

    private float computeKnobX(final double angle ,final double sinOf) {
        return (float) (angle < 180.0 ?
                (getMeasuredWidth() /2 + Math.sqrt(1.0 - sinOf*sinOf)*arcRadius) :
                (getMeasuredWidth() /2 - Math.sqrt(1.0 - sinOf*sinOf)*arcRadius));
    }

    private float computeKnobY(final double sinOf) {
        return getMeasuredWidth() /2 + arcRadius*(float)sinOf;
    }

    private float sinOfTouch(final float touchX,final float touchY) {
        final float dX = touchX - getWidth() /2;
        final float dY = touchY - getHeight() /2;
        // Sine of the touch direction from the view centre, positive below it; a touch exactly at
        // the centre divides 0 by 0 and yields NaN.
        return dY/(float)Math.sqrt(dX*dX + dY*dY);
    }



    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(DensityUtil.dp2px(getContext(), 3));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k23_btn_adjust);
    }

    private int getSelectedValue() {
        return Math.round(range*((float)angle/270));
    }

    /**
     * True when the squared distance from the view centre is below the square of half the computed
     * diameter; this lets an ACTION_DOWN change the value without any movement.
     */
    private boolean isTouchInsideRing(float x, float y) {
        final int diameter = (getWidth() - (getPaddingLeft()) - getPaddingRight() + getWidth());
        final double radius = diameter/2;
        final double touchX = getWidth() / 2;
        final double touchY = getHeight() / 2;
        final double distance = Math.pow(touchX - x, 2.0) + Math.pow(touchY - y, 2.0);
        return distance < radius*radius;
    }

    private void updateKnob(double sinOfTouch){
        knobX = computeKnobX(angle, sinOfTouch);
        knobY = computeKnobY(sinOfTouch);
    }

    /**
     * 绘制滑块的位置
     */
    public void drawThumb(Canvas canvas) {
        canvas.drawBitmap(thumbBitmap, drawX, drawY, null);
    }

    /**
     * 通过进度获取横坐标
     */
    public float progressToX(int progress) {
        // Progress maps linearly to a full turn, shifted back a quarter turn. With x = centre −
        // r·cos and y = centre + r·sin, progress 0 lies at the top, 25 (of 100) at the left (angle
        // 0, x = centerX − radius) and 50 at the bottom.
        double angle = (float) (progress * 2 * Math.PI / maxProgress);
        angle = angle - Math.PI / 2;
        float pointX = (float) (centerX - radius * Math.cos(angle));
        return pointX;
    }

    /**
     * 通过进度值获取纵坐标
     */
    public float progressToY(int progress) {
        double angle = (float) (progress * 2 * Math.PI / maxProgress);
        angle = angle - Math.PI / 2;
        float pointY = (float) (centerY + radius * Math.sin(angle));
        return pointY;
    }


    /**
     * 获取当前进度值
     */
    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * 获取最大进度值
     */
    public int getMaxProgress() {
        return maxProgress;
    }


    /**
     * 通过角度获取X坐标偏移量
     */
    public float getXFromAngle() {
        int thumbWidth = thumbBitmap.getWidth();
        // Moves the thumb point left by half the bitmap width so drawBitmap, which takes the
        // top-left corner, centres the thumb on the circle; onDraw resets offsetX first, so the
        // shift is applied once per draw.
        offsetX = offsetX - thumbWidth / 2;
        return offsetX;
    }


    /**
     * 通过角度获取Y坐标偏移量
     */
    public float getYFromAngle() {
        int thumbHeight = thumbBitmap.getHeight();
        offsetY = offsetY - thumbHeight/2;
        return offsetY;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = getWidth()/2;
        centerY = getHeight()/2;
        // The thumb circle is inset by two thirds of the thumb width, with integer division done
        // first.
        radius = centerX - thumbBitmap.getWidth()/3*2;
        pointX = this.progressToX(progress);
        pointY = this.progressToY(progress);
        offsetX = pointX;
        offsetY = pointY;
        drawX = getXFromAngle();
        drawY = getYFromAngle();
        final SweepGradient tempSweepGradient =
                new SweepGradient(getWidth()/2,getWidth()/2,new int[]{Color.parseColor("#FF4C40"),
                        Color.parseColor("#2B57AA"),Color.parseColor("#03ABC6"),Color.parseColor("#03ABC6"),Color.parseColor("#F08019"),Color.parseColor("#FF4C40")},null);
        paint.setShader(tempSweepGradient);

        // The arc starts at 225 degrees in Canvas terms (upper left) and sweeps counter-clockwise
        // by angle − 45. With angle 180 it covers 135 degrees and ends at the bottom, where a
        // touch of angle 180 lies.
        canvas.drawArc(new RectF(getWidth()/15, getHeight()/14,getWidth()-getWidth()/14, getHeight()-getHeight()/15), 225f, -(float)(angle-45), false, paint);
        drawThumb(canvas); //绘制指示滑块
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            dragging = true;
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            if (seekBarListener != null) {
                seekBarListener.onProgressFinished(this, currentProgress);
            }
        }
        // 在外围触发或者在内圆也可以触发
        if (dragging && (event.getAction() == MotionEvent.ACTION_MOVE || isTouchInsideRing(x, y))) {
            final float sOfTouch = sinOfTouch(x, y);
            double angleTans;
            if (x < getWidth() / 2) {
                // Degrees counted counter-clockwise from the top: a touch straight left gives sine
                // 0, acos 90, so 180 − 90 = 90; straight right gives 180 + 90 = 270; straight
                // below gives 180.
                angleTans = 180. - Math.acos(sOfTouch )*(180/Math.PI);
            } else {
                angleTans = 180. + Math.acos(sOfTouch )*(180/Math.PI);
            }
            if (clampAngle){
                if(angleTans>316){
                    dragging=false;
                }else if(angleTans<40){
                    dragging=false;
                }else {
                    angle= angleTans;
                }
            }else {
                angle = angleTans;
            }
            currentProgress = getSelectedValue();
            // showProgress is the angle as a share of 100, so angle 180 gives 180 / 360 × 100 =
            // 50; below 12 or above 88 it is pinned and dragging stops.
            float drawAngle = Math.round((float) angle);
            float degressRound = drawAngle / 360F * 100;
            float scale = degressRound / 100;
            float maxScale = scale * getMaxProgress() ;
            int showProgress = Math.round(maxScale);
            if (showProgress < 12 && showProgress >= 0) {
                showProgress = 12;
                dragging=false;
            }else if (showProgress>88){
                showProgress = 88;
                dragging=false;
            }

            setProgress(showProgress);

            if (maxScale>=87.3){
                currentProgress= 100;
            }else {
                // Maps display range 12..88 onto 10..100: maxScale 50 gives (38 / 76) × 90 + 10 =
                // 55, and anything from 87.3 up reports 100.
                currentProgress = (int) ((maxScale - 12.)/76.*90.) + 10;
            }
            if (currentProgress < 10 && currentProgress >0) {
                currentProgress = 10;

            }
            updateKnob(sOfTouch);

            if (seekBarListener != null) {
                seekBarListener.onProgressChanged(this, currentProgress);

            }
            // Redraws so onDraw uses the new angle and progress; returning true keeps the gesture
            // coming to this view.
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);


    }

    public void setOnSeekBarChangeListener(CircleSeekBarListener listener) {
        this.seekBarListener = listener;
    }

    private CircleSeekBarListener seekBarListener;

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
