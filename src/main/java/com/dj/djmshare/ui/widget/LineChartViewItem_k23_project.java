/*
 * Draws a step chart of project states, two labelled levels, against time, with every size derived
 * from the view's height. setData stores the list reference and requests a redraw. Each onDraw
 * recomputes the shared layout fields from getHeight, rebuilds the paints from them, draws the
 * axes, labels and grid, then the step path and markers when a list exists. scaleX and scaleY read
 * the same fields, so they are valid only after onDraw has set them. Data value 0 maps to the
 * first labelled level and 1 to the second.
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

/**
 * 阶梯折线图，Y轴为项目（治疗/消毒），X轴为时间
 */
public class LineChartViewItem_k23_project extends View {

    /**
     * Rebuilt on each onDraw because their sizes follow the current height.
     */
    private Paint axisPaint, linePaint, pointPaint, titlePaint, labelPaint, gridPaint;
    private float originX, originY; // 原点坐标
    private float xScale, yScale; // 刻度长度
    private float xLength, yLength; // X/Y轴总长度
    private float axisStrokeWidth, lineStrokeWidth; // 线条宽度参数
    private float titleTextSize, labelTextSize, pointRadius; // 文本大小与圆点半径参数
    private float axisExtension, gridStartX, arrowWidth; // 布局尺寸参数
    private float labelOffsetX, arrowLength, titleOffsetY, xLabelOffsetY; // 偏移量参数

    private String[] xLabels; // X轴刻度标签
    private String[] yLabels; // Y轴刻度标签

    /**
     * Both constructors fill the labels, which the axis helpers read without a null check.
     */
    public LineChartViewItem_k23_project(Context context) {
        super(context);
        initLabels();
    }


    /**
     * 初始化刻度标签
     */
    private void initLabels() {
        xLabels = new String[] {"0", "5", "10", "15", "20", "25", "30"};
        // The labels are read from string resources through the context the View constructor has
        // already stored. Index 0 is empty and skipped by drawYAxis, so the two labels sit one and
        // two yScale steps above the X axis.
        yLabels = new String[] {"", getContext().getString(R.string.djm_Treatment), getContext().getString(R.string.djm_Disinfect)};
    }


    /**
     * 绘制折线连接点
     */
    private void drawDataPoints(Canvas canvas) {
        if (data.size() > 0){
            for (int i = 0; i < data.size(); i++) {
                canvas.drawCircle(scaleX(data.get(i).getX()), scaleY(data.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }


    /**
     * 绘制折线路径
     */
    private void drawStepLines(Canvas canvas) {
        if (data.size() > 1){
            // Each pair is joined in list order by a horizontal segment at the previous state out
            // to the current x, then a vertical one to the current state. At height 100, points
            // (0,0) and (900,1) give (24.9, 55.5) to (107.1, 55.5), then up to (107.1, 22.2).
            for (int i = 1 ; i < data.size(); i++) {
                canvas.drawLine(scaleX(data.get(i - 1).getX()), scaleY(data.get(i - 1).getY()), scaleX(data.get(i).getX()), scaleY(data.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(data.get(i).getX()), scaleY(data.get(i - 1).getY()), scaleX(data.get(i).getX()), scaleY(data.get(i).getY()), linePaint);
            }
        }
    }


    /**
     * 初始化画笔
     */
    private void initPaints() {
        // Relies on onDraw having set the widths and text sizes first; all of them are zero before
        // the first assignment.
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // 设置混合模式为变亮模式
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        // 关闭位图过滤
        linePaint.setFilterBitmap(false);

        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        // 设置混合模式为变亮模式
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        // 关闭位图过滤
        pointPaint.setFilterBitmap(false);

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        // 设置混合模式为变亮模式
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        // 关闭位图过滤
        titlePaint.setFilterBitmap(false);

        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        // 设置混合模式为变亮模式
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        // 关闭位图过滤
        labelPaint.setFilterBitmap(false);
    }


    /**
     * 绘制 X 轴
     */
    private void drawXAxis(Canvas canvas) {
        // The line overshoots the arrow tip at originX + xLength by axisExtension.
        canvas.drawLine(originX, originY, originX + xLength + axisExtension, originY, axisPaint);
        // drawYAxis sets this shared paint to RIGHT, so CENTER is restored here each time.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // X轴刻度标签
        for (int i = 0; i < xLabels.length; i++) {
            // Label i lines up with scaleX of 300 × i, since one xScale step covers 300 data
            // units.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, labelPaint);
        }

        // X轴箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - arrowWidth, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisExtension, originX + xLength - arrowLength, originY + axisExtension + arrowWidth, axisPaint);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // X轴标题
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffsetX, originY + titleOffsetY, titlePaint);
    }


    /**
     * 绘制 Y 轴
     */
    private void drawYAxis(Canvas canvas) {
        // The top end lies axisExtension beyond the arrow tip at originY − yLength.
        canvas.drawLine(originX, originY - yLength - axisExtension, originX, originY, axisPaint);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // Y轴刻度标签
        for (int i = 1; i < yLabels.length; i++) {
            // arrowLength doubles as a downward baseline shift so each label lines up with its
            // grid line.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + arrowLength, labelPaint);
            // Starting gridStartX, one axis stroke width, right of the Y axis, the grid stops
            // level with the X arrow tip.
            canvas.drawLine(originX + gridStartX, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        // Y轴箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisExtension, originY - yLength, originX + axisExtension + arrowWidth, originY - yLength + arrowLength, axisPaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Y轴标题
        canvas.drawText(getContext().getString(R.string.project), originX, originY - yLength - titleOffsetY, titlePaint);
    }


    public float scaleX(float xValue) {
        // At height 100, x = 900 gives 24.9 + 900 × 27.4 / 300 = 107.1.
        float scaledX = originX + xValue * xScale / 300;
        // Values above x ≈ 2042 (300 × 1.865 / 0.274) are pinned to the arrow tip.
        if (scaledX > originX + xLength) {
            return originX + xLength;
        }
        return scaledX;
    }

    public float scaleY(float yValue) {
        // The +1 puts value 0 on the first grid line and 1 on the second: at height 100 these are
        // 88.8 − 33.3 = 55.5 and 88.8 − 66.6 = 22.2. No clamping is applied, and a value of −1
        // lands on the X axis.
        return originY - (yValue+1) * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout uses the height alone; the width only reaches the log, and the chart extends to
        // 2.114 × height plus the X title regardless.
        float windowWidth, windowChange;

        //当前窗口的宽度参数
        windowWidth = getWidth();
        //当前窗口的高度参数，所有尺寸按高度计算
        windowChange = getHeight();

        LogUtil.info("getWidth-----------" + windowWidth);
        LogUtil.info("getHeight----------" + windowChange);

        //坐标轴上的参数
        // 原点坐标参数
        originX = windowChange * 0.249F;
        // At height 100 the origin is at (24.9, 88.8).
        originY = windowChange * 0.888F;

        // 刻度长度参数
        xScale = windowChange * 0.274F;
        // With two labels the top grid line falls at 0.888 − 2 × 0.333 = 0.222 × height, below the
        // axis top at 0.888 − 0.755 = 0.133 × height.
        yScale = windowChange * 0.333F;
        // 坐标轴长度参数
        xLength = windowChange * 1.865F;
        yLength = windowChange * 0.755F;

        // 坐标轴线条宽度参数
        axisStrokeWidth = windowChange * 0.005F;
        // 折线宽度参数
        lineStrokeWidth = windowChange * 0.007F;

        // 坐标轴文本大小参数
        titleTextSize = windowChange * 0.099F;
        labelTextSize = windowChange * 0.075F;

        // 圆点半径参数
        pointRadius = windowChange * 0.015F;
        // 辅助尺寸参数
        axisExtension = windowChange * 0.0025F;

        gridStartX = axisStrokeWidth ;

        // The arrow half-width reuses the point radius.
        arrowWidth = pointRadius;
        // 偏移量参数
        labelOffsetX = windowChange * 0.0249F;

        arrowLength = windowChange * 0.0298F;
        titleOffsetY = windowChange * 0.0373F;


        xLabelOffsetY = windowChange * 0.087F;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisExtension);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridStartX);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);



        // Paints are built only after every size above has been computed.
        initPaints();

        // Axes and grid are painted first, then lines, then markers, so circles cover the segment
        // corners.
        drawXAxis(canvas);
        drawYAxis(canvas);

        // data is null until setData gets a non-null list, leaving just the axes on screen.
        if (data != null)
        {
            drawStepLines(canvas);
            drawDataPoints(canvas);
        }

        
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private List<Points> data;

    //接收数据
    public void setData(List<Points> data)
    {
        // A null argument keeps the old list yet still redraws; the stored reference means later
        // edits to the list appear on the next draw.
        if (data!=null) {
            this.data = data;
        }
        invalidate();
    }


    public LineChartViewItem_k23_project(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }



}
