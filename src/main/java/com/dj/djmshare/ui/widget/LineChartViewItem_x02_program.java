/*
 * Draws a program-over-time chart as a custom View. Each onDraw sizes everything from the view
 * height, rebuilds the paints, draws the x labels with tick marks, then the y labels, five
 * horizontal grid lines and the title, and then the data as a stepped line. The grid line at
 * originY doubles as the x axis, since no separate axis line is drawn. setData hands over the list
 * and triggers a redraw; toScreenX and toScreenY rely on the origin and scale fields computed in
 * onDraw.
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

public class LineChartViewItem_x02_program extends View {
    // 定义坐标轴原点位置
    private float originX; // 原点X坐标
    private float originY; // 原点Y坐标

    // 定义坐标轴刻度长度
    private float xScale; // X轴刻度长度
    private float yScale; // Y轴刻度长度

    // 定义坐标轴长度
    private float xLength; // X轴长度

    // 定义坐标轴画笔参数
    private float axisStrokeWidth; // 坐标轴线的宽度

    // 定义折线画笔参数
    private float lineStrokeWidth; // 折线的宽度

    // 定义文本大小
    private float labelTextSize; //标签文本大小
    private float tickTextSize; // 刻度文本的大小

    // 定义其他辅助尺寸
    private float tickLength; // 刻度长度
    private float tickLabelOffset; // 刻度到数字标签的偏移量
    private float dotRadius; // 数据点标记圆点半径

    private float tickGap; // 辅助尺寸基准单位
    private float arrowLength; // 网格线起点偏移
    private float labelOffset; // Y轴刻度文本到坐标轴距离
    private float arrowWidth; // Y轴刻度文本竖直偏移
    private float titleOffset; // 标题偏移量

    // 定义画笔对象
    private Paint axisPaint; // 坐标轴画笔
    private Paint linePaint; // 折线画笔
    private Paint outlinePaint; // 折线覆盖画笔
    private Paint highlightPaint; // 折线高亮显示画笔
    private Paint tickTextPaint; // 刻度文本画笔
    private Paint labelTextPaint; // 标签文本画笔

    // 定义坐标轴标签和刻度标签
    private String[] xLabels; // X轴标签
    private String[] yLabels; // Y轴标签

    // 定义数据点集合
    private List<Points> points; // 数据点集合

    public LineChartViewItem_x02_program(Context context) {
        super(context);
        // 初始化坐标轴标签
        initLabels();
    }

    public LineChartViewItem_x02_program(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化坐标轴标签
        initLabels();
    }

    // 初始化坐标轴标签
    private void initLabels() {
        // Five x labels one xScale apart; toScreenX puts 300 data units on each spacing, so label
        // "15" sits where x = 900 lands.
        xLabels = new String[]{"0", "5", "10", "15", "20"};
        // Five y labels from 0 to 4, one yScale apart; drawYAxis skips the text for "0" but draws
        // its grid line as the baseline.
        yLabels = new String[]{"0", "1", "2", "3", "4"};
    }

    // 初始化画笔
    private void initPaints() {

        // 初始化坐标轴画笔
        axisPaint = new Paint();
        // The size fields read by initPaints are set in onDraw just before it runs, and the paints
        // are rebuilt on every draw.
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF404040));

        //初始化折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF25B7AA));
        linePaint.setAntiAlias(true);//设置画笔抗锯齿
        linePaint.setStrokeWidth(lineStrokeWidth);//设置画笔宽度
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        linePaint.setFilterBitmap(false);//图片滤波

        // 初始化高亮画笔
        highlightPaint = new Paint();
        highlightPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF25B7AA));
        highlightPaint.setAntiAlias(true);//设置画笔抗锯齿
        highlightPaint.setStrokeWidth(lineStrokeWidth);//设置画笔宽度
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        highlightPaint.setFilterBitmap(false);//图片滤波

        // 初始化轮廓画笔
        outlinePaint = new Paint();
        outlinePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FFFFFFFF));
        outlinePaint.setAntiAlias(true);//设置画笔抗锯齿
        outlinePaint.setStrokeWidth(lineStrokeWidth);//设置画笔宽度
        outlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        outlinePaint.setFilterBitmap(false);//图片滤波

        // 初始化标签画笔
        labelTextPaint = new Paint();
        labelTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF25B7AA));
        labelTextPaint.setAntiAlias(true);//设置画笔抗锯齿
        labelTextPaint.setTextSize(labelTextSize);//设置画笔字体大小
        labelTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        labelTextPaint.setFilterBitmap(false);//图片滤波

        // 初始化刻度画笔
        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF666666));
        tickTextPaint.setAntiAlias(true);//设置画笔抗锯齿
        tickTextPaint.setTextSize(tickTextSize);//设置画笔字体大小
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        tickTextPaint.setFilterBitmap(false);//图片滤波
        // Narrows the tick text to 80 % of its normal width.
        tickTextPaint.setTextScaleX(0.8f);
    }

    // 绘制X轴
    private void drawXAxis(Canvas canvas) {

        tickTextPaint.setTextAlign(Paint.Align.CENTER);

        // 绘制X轴刻度
        for (int i = 0; i < xLabels.length; i++) {
            // Only the last x label gets "(T)" appended, giving "20(T)".
            if (i == xLabels.length - 1) {
                // 绘制X轴文本
                canvas.drawText(xLabels[i] + "(T)", originX + i * xScale, originY + tickLabelOffset, tickTextPaint);
            } else {
                // 绘制X轴文本
                canvas.drawText(xLabels[i], originX + i * xScale, originY + tickLabelOffset, tickTextPaint);
            }
            // Each tick mark rises tickLength above the baseline at its label's x.
            canvas.drawLine(originX + i * xScale, originY, originX + i * xScale, originY - tickLength, axisPaint);
        }

        // This left alignment applies to the program title, which drawYAxis draws afterwards.
        labelTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    // 绘制Y轴
    private void drawYAxis(Canvas canvas) {

        // Text for indices 1 to 4 is right-aligned labelOffset to the left of originX and moved
        // down by arrowWidth. Grid lines are drawn for indices 0 to 4, from arrowLength right of
        // originX to the x axis end. The title is placed at a fixed (tickLabelOffset, titleOffset)
        // from the view's top-left corner, not relative to the origin.
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);

        // 绘制Y轴刻度
        for (int i = 1; i < yLabels.length; i++) {
            // 绘制y轴文本
            canvas.drawText(yLabels[i], originX - labelOffset, originY - i * yScale + arrowWidth, tickTextPaint);
        }

        //绘制每个值到x轴延长线
        for (int i = 0; i < yLabels.length; i++) {
            // 绘制Y轴小线
            canvas.drawLine(originX + arrowLength, originY - i * yScale, originX + xLength, originY - i * yScale, axisPaint);
        }

        // 绘制Y轴标签
        canvas.drawText(getContext().getString(R.string.djm_record_line_program), tickLabelOffset, titleOffset, labelTextPaint);
    }

    public float toScreenX(float x) {
        // Example: x = 900 gives originX + 3 × xScale, under "15". Values past 1200 are clamped to
        // the last tick, because xLength is exactly four spacings.
        float screenX = originX + (xScale * x) / 300f;
        if (screenX > originX + xLength) {
            screenX = originX + xLength;
        }
        return screenX;
    }

    public float toScreenY(float y) {
        // One data unit is one grid step, with no offset or clamp: y = 2 lands on the "2" line,
        // and y = 4 on the top line at 0.25 × height from the view top. y = 6 would be at -0.05 ×
        // height, above the view, and negative values fall below the baseline.
        return originY - y * yScale;
    }

    // 绘制折线
    private void drawDataLines(Canvas canvas) {
        if (points.size() > 1) { // 如果集合中至少有2个数据点
            for (int i = 1; i < points.size(); i++) { // 遍历集合中从2个数据点开始的每个数据点
                // Example: for (0, 1) followed by (300, 3), this draws a horizontal run at yScale
                // from originX to originX + xScale, and the next line rises at that x to 3 ×
                // yScale. Lists of 0 or 1 points draw nothing.
                canvas.drawLine(toScreenX(points.get(i - 1).getX()), toScreenY(points.get(i - 1).getY()), toScreenX(points.get(i).getX()), toScreenY(points.get(i - 1).getY()), linePaint); // 绘制数据点之间的水平线段
                canvas.drawLine(toScreenX(points.get(i).getX()), toScreenY(points.get(i - 1).getY()), toScreenX(points.get(i).getX()), toScreenY(points.get(i).getY()), linePaint); // 绘制数据点之间的竖直线段
            }
        }

    }

    /**
     * Uses View's default measuring; nothing here depends on the chart geometry.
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
        // Only the height drives the geometry; the width is read just for logging.
        float height = getHeight();
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);
        // 初始化参数
        originX = height * 0.18f; // 原点X坐标
        // Example for height 400: origin (72, 340), xScale 168, yScale 60 and xLength 672, so the
        // top grid line for "4" lies at y 100 and the axis ends at x 744.
        originY = height * 0.85f; // 原点Y坐标
        xScale = height * 0.42f; // X轴刻度长度
        yScale = height * 0.15f; // Y轴刻度长度
        // xLength follows the number of x labels, so adding a label lengthens the axis and moves
        // toScreenX's clamp.
        xLength = xScale * (xLabels.length - 1); // X轴长度

        axisStrokeWidth = height * 0.005f; // 坐标轴线的宽度
        lineStrokeWidth = height * 0.007f; // 折线的宽度

        labelTextSize = height * 0.075f; // 标签文本的大小
        tickTextSize = height * 0.066f; // 刻度文本的大小
        dotRadius = height * 0.015f; // 数据点标记圆点半径

        // The auxiliary sizes are multiples of tickGap. At height 400, tickGap is about 0.842, so
        // y text sits about 8.4 left of the axis, its baseline drops about 10.1, and tick marks
        // are about 12.6 long.
        tickGap = height * 0.002105f; // 辅助尺寸基准单位
        arrowLength = 2.0f * tickGap; // 网格线起点偏移
        labelOffset = 10.0f * tickGap; // Y轴刻度文本到坐标轴距离
        arrowWidth = 12.0f * tickGap; // Y轴刻度文本竖直偏移
        tickLength = 15.0f * tickGap; // 刻度长度
        tickLabelOffset = 35.0f * tickGap;//刻度文本到坐标轴距离
        titleOffset = tickGap * 70.0f; // 标题偏移量

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);

        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);

        LogUtil.info("textSize_01--------时间，强度文本大小---" + labelTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + dotRadius);

        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + tickGap);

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
        // A null argument leaves the previous list in place, but a redraw is still requested. The
        // caller's list reference is kept, so later edits to it show at the next redraw.
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }


}
