/*
 * Draws a circular gauge in three layers: a full gray ring, a gradient arc starting at twelve
 * o'clock whose sweep is progress divided by total, and the progress value formatted by
 * DateFormatUtils.formatDurationHms in the center. setProgress stores new values and schedules a
 * redraw. onDraw derives every size from the smaller view side, rebuilds the paints through
 * initPaints and paints the layers in order, so later layers cover earlier ones. computeRatio
 * supplies the arc fraction, the gradient stop and the half-turn branch choice.
 */
package com.dj.djmshare.ui.xsd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.util.DateFormatUtils;
import app.util.LogUtil;

import com.dj.djmshare.R;

public class XsdRemainTimeView  extends View {
    private Context context;
    private Paint backgroundPaint;
    private Paint progressPaint;
    // 默认中心点 x 坐标
    private float centerX;
    // 默认中心点 Y 坐标
    private float centerY;
    // 强度圆环半径
    private float strengthRadius;
    // 进度条(颜色渐变圆环) 的宽度
    private float ringWidth;
    // 文字大小
    private float textSize;
    private Paint textPaint;
    private int progress = 0;

    /**
     * Denominator of the arc fraction; 15*60 = 900 until setProgress replaces it.
     */
    private int total = 15*60;

    /**
     * Neither value is clamped, so a progress above total gives a fraction above 1; postInvalidate
     * lets this be called off the UI thread.
     */
    public void setProgress(int progress,int total) {
        this.progress = progress;
        this.total  = total;
        postInvalidate();
    }

    public XsdRemainTimeView(Context context) {
        super(context);
        this.context = context;
    }

    public XsdRemainTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public XsdRemainTimeView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs,defStyleAttr);
        this.context = context;
    }

    /**
     * Must run after onDraw has set ringWidth, because both ring paints use it as stroke width;
     * the paints are rebuilt on every frame, so a size change takes effect on the next draw.
     */
    private void initPaints() {
        // ====================== 强度仪 =====================
        backgroundPaint = new Paint();
        // 抗锯齿
        backgroundPaint.setAntiAlias(true);
        // 画笔颜色为灰色
        backgroundPaint.setColor(context.getResources().getColor(R.color.DJM_C_FF2B454D));
        // 设置画笔风格为空心
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // 设置画笔宽度
        backgroundPaint.setStrokeWidth(ringWidth);

        // 大圆环画笔设置
        progressPaint = new Paint();
        // 抗锯齿
        progressPaint.setAntiAlias(true);
        // 画笔颜色为橘黄色
        progressPaint.setColor(context.getResources().getColor(R.color.djm_text_e87907));
        // 设置画笔风格为空心
        progressPaint.setStyle(Paint.Style.STROKE);
        // 设置画笔宽度
        progressPaint.setStrokeWidth(ringWidth);
        // 文字画笔设置
        textPaint = new Paint();
        // 抗锯齿
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 确定拟合到 宽高最小值的 正圆
        centerX = this.getWidth() / 2f;
        centerY = this.getHeight() / 2f;
        // For a 200 x 300 view, w = 200 gives radius 92.6, ring width 13.8 and text size 27.6; the
        // ring's outer edge at 92.6 + 6.9 = 99.5 stays inside the 100 px half side.
        float w =  this.getWidth() > this.getHeight() ?  this.getHeight() : this.getWidth();
        strengthRadius = w * 0.463f;
        // 圆环宽度
        ringWidth = w * 0.069f;
        textSize = w * 0.138f;
        initPaints();
        LogUtil.infoDetail("TAG", "-------------- getWidth() ----------- " + this.getWidth());
        LogUtil.infoDetail("TAG", "-------------- getHeight() ---------- " + this.getHeight());
        LogUtil.infoDetail("TAG", "-------------- mXCenter ------------- " + centerX);
        LogUtil.infoDetail("TAG", "-------------- mYCenter ------------- " +  centerY);
        LogUtil.infoDetail("TAG", "-------------- mStrengthRadius ------ " + strengthRadius);
        LogUtil.infoDetail("TAG", "-------------- mRingWidth ----------- " + ringWidth);
        LogUtil.infoDetail("TAG", "-------------- textSize_03 ---------- " + textSize);

        // ===================== 开始绘制 最外层的 灰色 圆环 ======================
        RectF outerRectF = new RectF();
        outerRectF.left = centerX - strengthRadius;
        outerRectF.top = centerY - strengthRadius;
        // Equals centerX + strengthRadius, so the rectangle bounds the ring's centerline and the
        // stroke spreads half its width to each side.
        outerRectF.right = centerX - strengthRadius + 2 * strengthRadius;
        outerRectF.bottom = centerY - strengthRadius + 2 * strengthRadius;
        canvas.drawArc(outerRectF, 0, 360, false, backgroundPaint);


        // ===================== 开始 圆环进度条 的绘制 ====================

        // 渐变色的颜色
        int[] colors = new int[]{context.getResources().getColor(R.color.DJM_C_FF9D5000), context.getResources().getColor(R.color.DJM_C_FFFFC600),context.getResources().getColor(R.color.DJM_C_FFFFC600)};
        // 扫描渐变
        Matrix matrix = new Matrix();
        // SweepGradient starts at three o'clock; rotating it -90 degrees about the center moves
        // position 0 to twelve o'clock, where the arc begins.
        matrix.setRotate(-90, centerX, centerY);
        RectF progressRectF = new RectF();
        progressRectF.left = centerX - strengthRadius;
        progressRectF.top = centerY - strengthRadius;
        progressRectF.right = centerX - strengthRadius + 2 * strengthRadius;
        progressRectF.bottom = centerY - strengthRadius + 2 * strengthRadius;
        // Colors go dark to bright from 0 to the arc's end fraction, then stay bright up to 1, so
        // the arc brightens toward its tip at any length; progress 300 of 900 reaches full
        // brightness at 0.3333, about 120 degrees.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, new float[]{0, computeRatio(progress,total), 1});
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);
        // 判断当前是第二个半圆还是第一个半圆 弧度
        if (computeRatio(progress,total)*360 < 180) {

            // 设置笔刷的样式为圆弧 Cap.ROUND,或方形 Cap.SQUARE
            progressPaint.setStrokeCap(Paint.Cap.ROUND);

            // Below half a turn the arc ends before six o'clock, e.g. ratio 0.25 sweeps 90 degrees
            // to three o'clock; the round cap at its start bulges back past twelve, and the gray
            // arc from 180 to 270 degrees covers that bulge without touching the progress.
            canvas.drawArc(progressRectF, -90, computeRatio(progress,total)*360, false, progressPaint);

            // 重绘左上方的灰色圆弧
            canvas.drawArc(outerRectF, 180, 90, false, backgroundPaint);
        } else {
            // 超过半圈：先用方头绘制整段进度
            progressPaint.setStrokeCap(Paint.Cap.BUTT);
            // The square-ended arc draws the full sweep, e.g. ratio 0.75 ends at 180; the
            // round-capped arc below starts 5 degrees later and is 5 shorter (-85 + 265 = 180), so
            // it ends at the same angle and adds only a rounded tip.
            canvas.drawArc(progressRectF, -90, computeRatio(progress,total)*360, false, progressPaint);

            // 设置画笔样式为圆形,这是为了后面和前面的弧度区分开
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            // 用圆头重绘进度末端
            canvas.drawArc(progressRectF, -85, (computeRatio(progress,total)*360) - 5, false, progressPaint);
        }

        int[] textColors = new int[]{context.getResources().getColor(R.color.DJM_C_FFFFC600), context.getResources().getColor(R.color.DJM_C_FF9D5000)};
        float[] textPositions = new float[]{0, 1};

        // ====================== 开始绘制 文字渐变 text ===========================
        // 设置文字尺寸
        textPaint.setTextSize(textSize);
        // 设置居中
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The digit width of progress sets the span of the text gradient around centerX; CLAMP
        // holds the end colors beyond it.
        float textNums = textPaint.measureText(String.valueOf(progress));

        // 设置渐变
        LinearGradient textGradient = new LinearGradient(centerX -textNums/2, getHeight(), centerX +textNums/2,  getHeight(), textColors, textPositions, Shader.TileMode.CLAMP);
        // The text below is centered horizontally by Align.CENTER, and its baseline sits
        // textSize*0.3 under centerY (8.28 px for 27.6 px text) so the glyphs sit near the center.
        textPaint.setShader(textGradient);
        // 绘制文字
        canvas.drawText(DateFormatUtils.formatDurationHms(progress), this.centerX,  this.centerY+textSize*0.3f, textPaint);

    }

    /**
     * 百分比计算，保留四位小数
     */
    public float computeRatio(int value, int total) {
        // Divides in floating point and truncates toward zero to four decimals: 1 of 3 gives
        // 0.33333, then 3333, then 0.3333; with value and total both 0 the NaN quotient casts to
        // 0.
        float f = (value / (float) total);
        int i = (int) (f * 10000);
        return i / 10000f;
    }


}
