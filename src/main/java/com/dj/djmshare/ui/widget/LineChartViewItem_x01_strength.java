/*
 * Draws a strength-over-time chart as a custom View. Each onDraw derives every position, stroke
 * width and text size from the view height, rebuilds the paints from those sizes, draws the x
 * axis, then the y axis with its grid, and then the data as a stepped line. setData keeps the
 * caller's list and requests a redraw; until a non-null list arrives, only the axes are drawn.
 * toScreenX and toScreenY read the same origin and scale fields as the axes, so they give
 * meaningful results only after onDraw has set those fields.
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

public class LineChartViewItem_x01_strength extends View {

    // 定义坐标轴原点位置
    private float originX; // 原点X坐标
    private float originY; // 原点Y坐标

    // 定义坐标轴刻度长度
    private float xScale; // X轴刻度长度
    private float yScale; // Y轴刻度长度

    // 定义坐标轴长度
    private float xLength; // X轴长度
    private float yLength; // Y轴长度

    // 定义坐标轴画笔参数
    private float axisStrokeWidth; // 坐标轴线的宽度

    // 定义折线画笔参数
    private float lineStrokeWidth; // 折线的宽度

    // 定义文本大小
    private float labelTextSize; //时间，强度文本大小
    private float tickTextSize; // 刻度文本的大小

    // 定义辅助尺寸
    private float axisOvershoot; // 坐标轴轴线超出距离
    private float tickGap; // 网格线起点偏移
    private float arrowLength; // 箭头长度
    private float labelOffset; //时间和强度文本到坐标轴距离
    private float arrowWidth; // 箭头的宽度
    private float titleOffset; // 标题偏移量
    private float tickLabelOffset;//刻度文本到坐标轴距离

    // 定义画笔对象
    private Paint axisPaint; // 坐标轴画笔
    private Paint gridPaint; // 网格画笔
    private Paint linePaint; // 折线画笔
    private Paint labelTextPaint; // 时间，强度文本画笔
    private Paint tickTextPaint; // 刻度文本画笔

    // 定义坐标轴标签.
    private String[] xLabels; // X轴标签
    private String[] yLabels; // Y轴标签

    // 定义数据点集合
    private List<Points> points; // 数据点集合

    public LineChartViewItem_x01_strength(Context context) {
        super(context);
        // 初始化坐标轴标签
        initLabels();
    }

    public LineChartViewItem_x01_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化坐标轴标签
        initLabels();
    }

    // 初始化坐标轴标签
    private void initLabels() {
        // Seven x labels one xScale apart from the origin; toScreenX puts 600 data units on each
        // spacing, so label "30" sits where x = 1800 lands.
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // The first y label is empty and drawYAxis starts at index 1, so the origin gets no y
        // text; labels 2 to 10 sit on grid lines one yScale apart, which matches toScreenY's half
        // step per unit.
        yLabels = new String[]{"", "2", "4", "6", "8", "10"};
    }

    // 初始化画笔
    private void initPaints() {
        // 初始化坐标轴画笔
        axisPaint = new Paint();
        // initPaints reads axisStrokeWidth and the other size fields, so it gives correct sizes
        // only when called after onDraw has computed them; the paints are created afresh on every
        // draw.
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 初始化网格画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        //初始化折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);//设置画笔抗锯齿
        linePaint.setStrokeWidth(lineStrokeWidth);//设置画笔宽度
        // LIGHTEN keeps the lighter of the line colour and what is already drawn, channel by
        // channel, so the line is not darkened where it crosses the grid.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        linePaint.setFilterBitmap(false);//图片滤波

        // 初始化标签画笔
        labelTextPaint = new Paint();
        labelTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelTextPaint.setAntiAlias(true);//设置画笔抗锯齿
        labelTextPaint.setTextSize(labelTextSize);//设置画笔字体大小
        labelTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        labelTextPaint.setFilterBitmap(false);//图片滤波

        // 初始化刻度画笔
        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickTextPaint.setAntiAlias(true);//设置画笔抗锯齿
        tickTextPaint.setTextSize(tickTextSize);//设置画笔字体大小
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        tickTextPaint.setFilterBitmap(false);//图片滤波
    }

    // 绘制X轴
    private void drawXAxis(Canvas canvas) {
        // 绘制X轴线
        canvas.drawLine(originX, originY, originX + xLength + axisOvershoot, originY, axisPaint);

        // Both axes share tickTextPaint, so each draw method sets the alignment before drawing:
        // centred under the x ticks here, right-aligned left of the y axis in drawYAxis.
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        // 绘制X轴刻度
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + tickLabelOffset, tickTextPaint);
        }

        // 绘制箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - arrowLength, axisPaint);
        // The two arrow strokes start at the axis end and slant back by arrowWidth; this lower one
        // starts axisOvershoot below the axis line.
        canvas.drawLine(originX + xLength, originY + axisOvershoot, originX + xLength - arrowWidth, originY + axisOvershoot + arrowLength, axisPaint);

        // 绘制X轴标签
        labelTextPaint.setTextAlign(Paint.Align.LEFT);
        // The time title is left-aligned, starting labelOffset past the axis end and titleOffset
        // below the axis line.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffset, originY + titleOffset, labelTextPaint);
    }

    // 绘制Y轴
    private void drawYAxis(Canvas canvas) {
        // 绘制Y轴线
        canvas.drawLine(originX, originY - yLength - axisOvershoot, originX, originY, axisPaint);

        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // 绘制Y轴刻度
        for (int i = 1; i < yLabels.length; i++) {
            // Adding arrowWidth moves each label's baseline down, so the text sits level with its
            // grid line rather than above it.
            canvas.drawText(yLabels[i], originX - labelOffset, originY - i * yScale + arrowWidth, tickTextPaint);
            // Grid lines start tickGap to the right of the y axis, a gap equal to the axis stroke
            // width, and run to the x axis end; five are drawn, the top one at 5 × yScale.
            canvas.drawLine(originX + tickGap, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        // 绘制箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowLength, originY - yLength + arrowWidth, axisPaint);
        // This stroke mirrors the first arrow stroke, shifted right by axisOvershoot.
        canvas.drawLine(originX + axisOvershoot, originY - yLength, originX + axisOvershoot + arrowLength, originY - yLength + arrowWidth, axisPaint);

        // 绘制Y轴标签
        labelTextPaint.setTextAlign(Paint.Align.CENTER);
        // The strength title is centred on the y axis, titleOffset above its top end.
        canvas.drawText(getContext().getString(R.string.djm_z1_record_Strength), originX, originY - yLength - titleOffset, labelTextPaint);
    }

    public float toScreenX(float x) {
        // Each xScale covers 600 data units: x = 1800 gives originX + 3 × xScale, which is under
        // the label "30".
        float screenX = originX + (xScale * x) / 600f;
        // The result is clamped at the x axis end. The last label sits at 6 × xScale = 1.644 ×
        // height, inside xLength = 1.865 × height, so values up to about 4084 still map inside the
        // axis. Negative x is not clamped and lands left of the origin.
        if (screenX > originX + xLength) {
            screenX = originX + xLength;
        }
        return screenX;
    }

    public float toScreenY(float y) {
        // Values above 10 are pinned to the top grid line, and other values get half a step per
        // unit: y = 6 gives 3 × yScale on the "6" line, and y = 10 gives 5 steps. There is no
        // lower clamp, so negative values fall below the x axis.
        if (y > 10) {
            y = 5;
        } else {
            y = y * 0.5f;
        }
        return originY - y * yScale;
    }

    // 绘制数据点集合中的数据点
    private void drawDataLines(Canvas canvas) {
        if (points.size() > 1) { // 如果集合中至少有2个数据点
            for (int i = 1; i < points.size(); i++) { // 遍历集合中从2个数据点开始的每个数据点
                // Example: for (0, 2) followed by (600, 6), this draws a horizontal run at height
                // yScale from originX to originX + xScale, and the next line rises at that x to 3
                // × yScale. Lists of 0 or 1 points draw nothing.
                canvas.drawLine(toScreenX(points.get(i - 1).getX()), toScreenY(points.get(i - 1).getY()), toScreenX(points.get(i).getX()), toScreenY(points.get(i - 1).getY()), linePaint); // 绘制数据点之间的水平线段
                canvas.drawLine(toScreenX(points.get(i).getX()), toScreenY(points.get(i - 1).getY()), toScreenX(points.get(i).getX()), toScreenY(points.get(i).getY()), linePaint); // 绘制数据点之间的竖直线段
            }
        }
    }

    /**
     * Uses View's default measuring, so the layout alone decides the size that the chart scales
     * to.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取view的宽度和高度
        float width = getWidth();
        // Only the height drives the geometry. The width is read just for the log, so the drawing
        // reaches about 2.11 × height before the time title, whatever the actual width.
        float height = getHeight();

        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // 初始化参数
        originX = height * 0.249f; // 原点X坐标
        originY = height * 0.888f; // 原点Y坐标
        xScale = height * 0.274f; // X轴刻度长度
        yScale = height * 0.1332f; // Y轴刻度长度
        xLength = height * 1.865f; // X轴长度
        yLength = height * 0.755f; // Y轴长度

        // These sizes must be set before initPaints runs, because it copies them into the paints.
        axisStrokeWidth = height * 0.005f; // 坐标轴线的宽度
        lineStrokeWidth = height * 0.007f; // 折线的宽度

        labelTextSize = height * 0.099f; // 时间，强度文本的大小
        tickTextSize = height * 0.075f; // 刻度文本的大小

        axisOvershoot = height * 0.0025f; // 坐标轴轴线超出距离
        tickGap = axisStrokeWidth; // 网格线起点偏移
        arrowLength = height * 0.015f; // 箭头长度
        labelOffset = height * 0.0249f; // 时间和强度文本到坐标轴距离
        arrowWidth = height * 0.0298f; // 箭头的宽度
        titleOffset = height * 0.0373f; // 标题偏移量
        tickLabelOffset = height * 0.087f;//刻度文本到坐标轴距离

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);

        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);

        LogUtil.info("textSize_01--------时间，强度文本大小---" + labelTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);

        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOvershoot);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickGap);

        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffset);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + tickLabelOffset);

        // 初始化画笔
        initPaints();
        // 绘制X轴
        drawXAxis(canvas);
        // 绘制Y轴
        drawYAxis(canvas);

        // Skipped until setData has supplied a list.
        if (points != null) {
            // 绘制数据点集合中的数据点
            drawDataLines(canvas);
        }
    }

    public void setData(List<Points> points) {
        // A null argument keeps the previous list, so data can't be cleared this way, but a redraw
        // is still requested. The list reference is stored rather than copied, so later changes to
        // it appear at the next redraw.
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }


}
