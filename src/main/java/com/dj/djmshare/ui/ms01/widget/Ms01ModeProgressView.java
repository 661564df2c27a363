/*
 * Draws a horizontal row of step circles on one track line, with the current step highlighted, a
 * check mark inside every earlier step and a label under each circle. All three constructors store
 * the context and call initConfig, which reads the pixel sizes, colours and eight default labels
 * from resources. setProgress changes the current and total step and requests a redraw, and onDraw
 * recomputes the spacing from the view width on each pass. The labels always come from the default
 * set, so more than eight steps runs past the label array.
 */
package com.dj.djmshare.ui.ms01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.LogUtil;
import app.util.MathUtil;

import com.dj.djmshare.R;

public class Ms01ModeProgressView extends View {

    // 步进圆圈线宽度
    private float strokeWidth = 6;
    // step 勾的线宽高度
    private float checkStrokeWidth = 5;
    // 步骤圆圈的半径
    private float dotRadius = 20;
    // 文字的大小
    private float labelTextSize = 20;

    // 当前步骤
    private int currentStep = 4;
    // 总步数
    private int stepCount = 8;

    // 未选中的圆圈的颜色
    private Paint stepPaint;
    // 背景线的颜色
    private Paint trackPaint;
    // 标记出来的步骤的颜色
    private Paint activePaint;
    //步骤中那个 勾的颜色
    private Paint checkPaint;

    // 步骤名称
    private String[] stepLabels;

    // 默认步骤名称
    private String[] defaultStepLabels;

    //步骤间距
    private float stepSpacing;

    // 用于读取尺寸和颜色资源
    private Context mContext;

    /**
     * The context is stored before initConfig because initConfig reads every resource through
     * mContext.
     */
    public Ms01ModeProgressView(Context context) {
        super(context);
        mContext = context;
        initConfig();
    }

    /**
     * Dimensions are read with getDimensionPixelSize, so each size becomes a whole pixel count
     * that replaces the field defaults. stepPaint and activePaint also get centred text settings
     * because they draw the labels too.
     */
    private void initConfig() {
        this.defaultStepLabels = new String[]{
                getContext().getString(R.string.djm_ms01_mode01_step_01),
                getContext().getString(R.string.djm_ms01_mode01_step_02),
                getContext().getString(R.string.djm_ms01_mode01_step_03),
                getContext().getString(R.string.djm_ms01_mode01_step_04),
                getContext().getString(R.string.djm_ms01_mode01_step_05),
                getContext().getString(R.string.djm_ms01_mode01_step_06),
                getContext().getString(R.string.djm_ms01_mode01_step_07),
                getContext().getString(R.string.djm_ms01_mode01_step_08)
        };
        this.stepLabels = defaultStepLabels;

        strokeWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ms01_width_01);
        checkStrokeWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ms01_width_02);
        dotRadius = mContext.getResources().getDimensionPixelSize(R.dimen.ms01_size_01);
        labelTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.ms01_size_02);

        LogUtil.info("MS01 尺寸 width_01 ============= " + strokeWidth);
        LogUtil.info("MS01 尺寸 width_02 ============= " + checkStrokeWidth);
        LogUtil.info("MS01 尺寸 size_01 ============== " + dotRadius);
        LogUtil.info("MS01 尺寸 size_02 ============== " + labelTextSize);

        // 初始化背景线样式
        this.trackPaint = new Paint();
        trackPaint.setColor(mContext.getResources().getColor(R.color.DJM_C_FFEF8616));
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // 初始化未选中步骤样式
        this.stepPaint = new Paint();
        stepPaint.setColor(mContext.getResources().getColor(R.color.DJM_C_FFF0B789));
        stepPaint.setStrokeWidth(strokeWidth);
        stepPaint.setAntiAlias(true);
        stepPaint.setStrokeCap(Paint.Cap.ROUND);
        stepPaint.setTextAlign(Paint.Align.CENTER);
        stepPaint.setTextSize(labelTextSize);

        // 初始化选中步骤样式
        this.activePaint = new Paint();
        activePaint.setColor(mContext.getResources().getColor(R.color.DJM_C_FFEF8616));
        activePaint.setStrokeWidth(strokeWidth);
        activePaint.setAntiAlias(true);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setTextAlign(Paint.Align.CENTER);
        activePaint.setTextSize(labelTextSize);

        // 初始化选中步骤后的勾样式
        this.checkPaint = new Paint();
        checkPaint.setColor(mContext.getResources().getColor(R.color.DJM_C_FFFFFFFF));
        checkPaint.setStrokeWidth(checkStrokeWidth);
        checkPaint.setAntiAlias(true);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param stepNum    当前的步数
     * @param totalSteps 一共多少步
     * @param type       未使用
     */
    public void setProgress(int stepNum, int totalSteps, int type) {
        // Values are not range checked: a step of 0 or below highlights nothing, and a step above
        // the label count makes the current label lookup throw inside onDraw's try block.
        this.currentStep = stepNum;
        this.stepCount = totalSteps;

        // type is never read; the labels are always reset to the eight defaults.
        this.stepLabels = defaultStepLabels;

        // postInvalidate schedules the redraw on the UI thread, so this method may be called from
        // another thread.
        postInvalidate();
    }


    public Ms01ModeProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initConfig();
    }

    public Ms01ModeProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initConfig();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The width is split into stepCount + 1 equal gaps so circle i sits at i * stepSpacing
        // with one gap of margin at each end; for example, width 900 and 8 steps give a spacing of
        // 100 and circles from 100 to 800.
        stepSpacing = (float) MathUtil.divide(width, stepCount + 1, 4);

        // 绘制背景线
        canvas.drawLine(stepSpacing, 3 * dotRadius, width - stepSpacing, 3 * dotRadius, trackPaint);

        // 绘制所有步骤的圆圈
        for (int i = 1; i <= stepCount; i++) {
            // Every circle is drawn in stepPaint first, so the active circle drawn next covers its
            // own.
            canvas.drawCircle(stepSpacing * i, 3 * dotRadius, dotRadius, stepPaint);
        }
        // 绘制已选的圆圈
        if (currentStep >= 1) {
            // Only the current step is recoloured; earlier steps keep the stepPaint colour and get
            // a check mark instead.
            canvas.drawCircle(stepSpacing * currentStep, 3 * dotRadius, dotRadius, activePaint);
        }


        // 绘制已选圆圈 内的 勾
        if (currentStep > 1) {
            // Steps 1 to currentStep - 1 get a check; with currentStep 4, steps 1 to 3 are checked
            // and step 4 is the highlighted one.
            for (int i = 1; i < currentStep; i++) {

                //勾由两条线段组成，都从圆心略偏下的点画出
                canvas.drawLine(stepSpacing * i - (dotRadius * 0.05f), 3 * dotRadius + (dotRadius * 0.35f), stepSpacing * i - (dotRadius * 0.5f), 3 * dotRadius, checkPaint);
                // With dotRadius 20, both strokes start at (x - 1, y + 7); the first ends at (x -
                // 10, y) and this one at (x + 10, y - 9).
                canvas.drawLine(stepSpacing * i - (dotRadius * 0.05f), 3 * dotRadius + (dotRadius * 0.35f), stepSpacing * i + (dotRadius * 0.5f), 3 * dotRadius - (dotRadius * 0.45f), checkPaint);
            }
        }


        // 绘制步骤标签
        try {
            //绘制所有步骤的文字
            for (int i = 1; i <= stepCount; i++) {
                // Labels sit at y = 6 * dotRadius and are centred under each circle by the paint's
                // CENTER alignment; a stepCount above eight throws at index 8 after the first
                // eight labels are drawn.
                canvas.drawText(stepLabels[i - 1], stepSpacing * i, 6 * dotRadius, stepPaint);
            }

            //绘制当前步骤的文字
            if (currentStep >= 1) {
                // Redraws the current label in activePaint over the one just drawn in stepPaint.
                canvas.drawText(stepLabels[currentStep - 1], stepSpacing * currentStep, 6 * dotRadius, activePaint);
            }
        } catch (Exception e) {
            // A failed label lookup is printed and ends the frame without the remaining labels;
            // the circles and checks above are already drawn.
            e.printStackTrace();
        }

    }

}
