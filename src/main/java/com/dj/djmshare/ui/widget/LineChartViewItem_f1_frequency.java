/*
 * Draws a step chart with a dot at each point, over time labels 0 to 60 and level labels loaded
 * from string resources. onDraw works out every size and offset from the view height, builds the
 * paints from those sizes, and draws the X axis and then the Y axis with one grid line per level
 * label. It then draws the step line and, last, the dots so they sit on top of the line. setData
 * stores the caller's list and calls invalidate; until a non-null list arrives, only the axes are
 * drawn. Y values are level indexes matched to the label order, not scaled measurements.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.List;

public class LineChartViewItem_f1_frequency extends View {
    private float xLength, yLength; // 坐标轴长度
    private float xScale, yScale; // 刻度长度
    private float originX, originY; // 坐标轴原点
    private String[] xLabels, yLabels; // X轴Y轴刻度
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list appear on the next
     * redraw.
     */
    private List<Points> points; // 点的坐标
    // 笔刷
    private Paint axisPaint, linePaint,pointPaint, titlePaint, tickPaint,gridPaint;

    // 画笔大小
    private float axisStrokeWidth, lineStrokeWidth,titleTextSize,tickTextSize,pointRadius;
    // 辅助尺寸：箭头、网格线与文字的偏移
    private float arrowOffset,tickGap,arrowLength,labelGap,arrowWidth,titleOffsetY,xLabelOffset;

    public LineChartViewItem_f1_frequency(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_f1_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Runs in the constructors after super has attached the Context, so getString works here.
     * Index 0 stays empty for the origin, and the five resource strings follow as levels 1 to 5.
     */
    private void initLabels() {
        xLabels = new String[]{"0","10","20","30","40","50","60"};
        yLabels = new String[]{"",
                getContext().getString(R.string.djm_f1_record_zxt_mode_01),
                getContext().getString(R.string.djm_f1_record_zxt_mode_02),
                getContext().getString(R.string.djm_f1_record_zxt_mode_03),
                getContext().getString(R.string.djm_f1_record_zxt_mode_04),
                getContext().getString(R.string.djm_f1_record_zxt_mode_05)};
    }

    /**
     * Must run after onDraw has set the stroke widths, text sizes and radius, because each Paint
     * takes the field values current at this moment; new Paint objects are built on every draw.
     */
    private void initPaints() {

        //坐标轴
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        //线
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));// 设置颜色
        linePaint.setAntiAlias(true);// 设置抗锯齿
        linePaint.setStrokeWidth(lineStrokeWidth);// 设置线画笔的宽度
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);// 过滤

        //点
        pointPaint = new Paint() ;
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907)); // 设置颜色
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);// 设置线画笔的宽度
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);// 过滤

        //文本
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));// 设置颜色
        titlePaint.setAntiAlias(true);// 设置抗锯齿
        titlePaint.setTextSize(titleTextSize); // 设置文字大小
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);// 过滤

        //刻度
        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));// 设置颜色
        tickPaint.setAntiAlias(true);// 设置抗锯齿
        tickPaint.setTextSize(tickTextSize); // 设置文字大小
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);// 过滤


    }

    /**
     * Labels sit xScale apart and are centred below the axis. Both arrow strokes start at the axis
     * tip, and the title is left-aligned just past it.
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + xLength + arrowOffset, originY, axisPaint);// 画x轴线

        tickPaint.setTextAlign(Paint.Align.CENTER);// 文本居中显示
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickPaint);// 给X轴加刻度

        }

        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth,
                originY - arrowLength, axisPaint); // 增加x轴箭头
        canvas.drawLine(originX + xLength, originY + arrowOffset, originX + xLength - arrowWidth,
                originY + arrowOffset + arrowLength, axisPaint);


        titlePaint.setTextAlign(Paint.Align.LEFT); // 文本居左显示
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelGap,
                originY + titleOffsetY, titlePaint); // 在指定位置上绘制文字

    }

    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength - arrowOffset, originX, originY, axisPaint);// 画Y轴线

        tickPaint.setTextAlign(Paint.Align.RIGHT); // 文本居右显示
        // There are five passes, one for each resource label, each placing the label and a grid
        // line at i*yScale above the origin, the same height toPixelY gives level i.
        for (int i = 1; i < yLabels.length; i++) {

            canvas.drawText(yLabels[i], originX - labelGap, originY - yScale * i + arrowWidth, tickPaint); // 在指定位置上绘制文字

            // Grid lines start one axis stroke width right of the Y axis so they don't paint over
            // it.
            canvas.drawLine(originX + tickGap  , originY - yScale * i, originX + xLength,
                    originY - yScale * i, gridPaint); // 增加点转折点y轴的坐标线
        }

        canvas.drawLine(originX, originY - yLength, originX - arrowLength, originY - yLength + arrowWidth,
                axisPaint); // 增加y轴箭头
        canvas.drawLine(originX + arrowOffset, originY - yLength, originX + arrowOffset + arrowLength,
                originY - yLength + arrowWidth, axisPaint);


        titlePaint.setTextAlign(Paint.Align.CENTER); // 文本居中显示
        canvas.drawText(getContext().getString(R.string.djm_z1_record_Function), originX,
                originY - yLength - titleOffsetY, titlePaint); // 在指定位置上绘制文字
    }

    // X轴的坐标值转换为实际像素
    public float toPixelX(float value) {
        // 600 input units span one X tick, so 1800 lands on the "30" label. Results are clamped to
        // the axis tip, which happens above about 4084 units because xLength/xScale ≈ 6.8.
        float returnValue = xScale * value / 600 + originX ;
        float realXlength = originX + xLength ;
        return returnValue > realXlength ? realXlength : returnValue ;
    }

    // Y轴的坐标转换为实际像素
    public float toPixelY(float value) {
        // Values of 6 or more are drawn at level 0, on the X axis, just like 0 itself. Values 1 to
        // 5 land on the grid lines of the matching labels; for example 3 maps to originY −
        // 3*yScale, the third label's line, and fractions fall between lines.
        value = value >= 6 ? 0 : value;
        return originY - value  * yScale;
    }

    // 画点
    private void drawPoints(Canvas canvas) {
        // Each point gets its own dot, including a lone point that drawLines would skip.
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), pointRadius , pointPaint);// 画点
            }
        }
    }

    // 画折线
    private void drawLines(Canvas canvas) {

        // Each consecutive pair draws a flat run at the earlier level up to the later X, then a
        // vertical change to the later level. For example, (0,1) then (600,4) stays on level 1 to
        // the "10" mark and jumps to level 4 there.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), linePaint);

                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);
            }
        }
    }



    public void setData(List<Points> list) {
            // A null list keeps the previous points but still triggers a redraw.
            if (list != null){
                this.points = list;
            }
        invalidate(); // 必不可少，刷新界面
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float getW = getWidth();
        // Only the height drives the layout: at height 200, yScale is 26.64 and pointRadius is 3.
        // Level 5 then sits at 177.6 − 133.2 = 44.4, below the Y axis tip at 177.6 − 151 = 26.6.
        float getH = getHeight();

        LogUtil.info("getWidth-----------" + getW);
        LogUtil.info("getHeight----------" + getH);
        originX = getH*0.249f;
        originY = getH*0.888f;
        xScale = getH*0.274f;
        yScale = getH*0.1332f;

        xLength = getH*1.865f;
        yLength = getH*0.755f;

        axisStrokeWidth = getH*0.005f;
        lineStrokeWidth = getH*0.007f;
        titleTextSize = getH*0.099f;
        tickTextSize = getH*0.075f;
        pointRadius = getH*0.015f;
        arrowOffset = getH*0.0025f ;
        tickGap = axisStrokeWidth ;
        arrowLength = pointRadius;
        labelGap = getH*0.0249f;
        arrowWidth = getH*0.0298f;
        titleOffsetY = getH*0.0373f;
        xLabelOffset = getH*0.087f;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);

        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);

        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);

        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);

        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + arrowOffset);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickGap);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelGap);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        //初始化笔刷
        initPaints();
        //画X轴
        drawXAxis(canvas);
        //画Y轴
        drawYAxis(canvas);
    // The lines are drawn before the dots so that each dot covers the corner where its segments
    // meet.
    if (points != null) {
        //画线
        drawLines(canvas);
        //画点
        drawPoints(canvas);
    }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
