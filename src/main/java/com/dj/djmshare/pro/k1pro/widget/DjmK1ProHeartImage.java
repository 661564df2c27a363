/*
 * Scrolls a strip of three frame bitmaps to the left, 2 px every 50 ms while animating, in colour
 * when working and grey otherwise. startAnimation sets the flag and requests a draw, and each
 * animating draw schedules the next; stopAnimation only clears the flag, so the strip halts where
 * it was last drawn. setWorkState picks the frame set used from the next draw on, and the first
 * draw resizes the view to the first frame.
 */
package com.dj.djmshare.pro.k1pro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.util.DensityUtil;

import com.dj.djmshare.R;

/**
 * @describe 底部心跳图
 */
public class DjmK1ProHeartImage extends View {
    private Bitmap[] workFrames;      // 工作状态帧（彩色）
    private Bitmap[] idleFrames;      // 非工作状态的灰色帧
    private Bitmap[] currentFrames;   // 当前使用的帧
    private Paint paint;
    private float firstX, secondX, thirdX;
    private float gapPx = DensityUtil.dipToPx(getContext(), 2); // dp转 像素值
    private boolean isAnimating;  // 是否执行动画（开始，结束）
    private boolean isFirstDraw = true;
    private boolean isWorking = false; // 工作 or 非工作状态
    private int frameSize;

    public DjmK1ProHeartImage(Context context) {
        super(context);
        initResources();
    }

    public DjmK1ProHeartImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public DjmK1ProHeartImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        // 初始化工作状态帧（彩色）
        workFrames = new Bitmap[3];
        workFrames[0] = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k1pro_gradient3);
        workFrames[1] = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k1pro_gradient2);
        workFrames[2] = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k1pro_gradient1);

        // 初始化非工作状态帧（灰色）
        idleFrames = new Bitmap[3];
        idleFrames[0] = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k1pro_gradient1_1);
        idleFrames[1] = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k1pro_gradient2_2);
        idleFrames[2] = BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_k1pro_gradient3_3);

        // 根据状态选择初始帧集
        currentFrames = isWorking ? workFrames : idleFrames;

        // Positions assume every frame is as wide as the first; the strip starts with frames at x
        // = 0, frameSize and 2 × frameSize.
        frameSize = currentFrames[0].getWidth();
        secondX = frameSize;
        thirdX = frameSize * 2;

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void startAnimation() {
        isAnimating = true;
        postInvalidate();
    }

    public void stopAnimation() {
        isAnimating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // 状态切换时更新帧集
            if (isWorking) {
                currentFrames = workFrames;
            } else {
                currentFrames = idleFrames;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 首次绘制时，按帧尺寸设置布局
        if (isFirstDraw) {
            isFirstDraw = false;
            // Needs layout params, so the view must already be in a parent; the new size applies
            // on the next layout pass.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = currentFrames[0].getWidth();
            layoutParams.height = currentFrames[0].getHeight();
            setLayoutParams(layoutParams);
            canvas.drawBitmap(currentFrames[0], firstX, 0, paint);
        }

        // 绘制当前帧集
        canvas.drawBitmap(currentFrames[0], firstX, 0, paint);
        canvas.drawBitmap(currentFrames[1], secondX, 0, paint);
        canvas.drawBitmap(currentFrames[2], thirdX, 0, paint);

        // 动画滚动逻辑
        if (isAnimating) {
            // Positions wrap before each 2 px step. With frameSize 100, after 100 steps the third
            // frame is at 0 and the first at -200, so the first moves to 100; 50 steps later the
            // second has passed -200, and the second and third move back to 100 and 200.
            if (thirdX <= 0 && firstX <= 0 - frameSize * 2) {
                firstX = frameSize;
            }
            if (firstX <= 0 && secondX < 0 - frameSize * 2) {
                secondX = frameSize;
                thirdX = frameSize * 2;
            }
            firstX -= 2;
            secondX -= 2;
            thirdX -= 2;
            // About 20 draws a second, so roughly 40 px of scrolling per second when draws keep
            // up.
            postInvalidateDelayed(50);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 设置工作状态
     * @param working true=工作状态（彩色），false=非工作状态（灰色）
     */
    public void setWorkState(boolean working) {
        this.isWorking = working;
        postInvalidate(); // 刷新界面
    }
}
