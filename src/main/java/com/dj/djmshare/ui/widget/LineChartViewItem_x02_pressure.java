/*
 * Draws a pressure-over-time chart as a custom View. onDraw sizes everything from the view height,
 * rebuilds the paints, draws the x labels with short tick marks, then the y labels, seven
 * horizontal grid lines and the title, and then the data as a stepped line. No separate axis line
 * or arrow is drawn; the bottom grid line at originY serves as the x axis. setData stores the list
 * and requests a redraw, and toScreenX and toScreenY depend on the origin and scale fields that
 * onDraw sets.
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

public class LineChartViewItem_x02_pressure extends View {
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

    public LineChartViewItem_x02_pressure(Context context) {
        super(context);
        // 初始化坐标轴标签
        initLabels();
    }

    public LineChartViewItem_x02_pressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化坐标轴标签
        initLabels();
    }

    // 初始化坐标轴标签
    private void initLabels() {
        // Five x labels one xScale apart; toScreenX puts 300 data units on each spacing, so label
        // "10" sits where x = 600 lands.
        xLabels = new String[]{"0", "5", "10", "15", "20"};
        // Seven labels from -30 to 30, one yScale apart, with -30 on the baseline; drawYAxis skips
        // the text for index 0 but still draws its grid line.
        yLabels = new String[]{"-30", "-20", "-10", "0", "10", "20", "30"};
    }

    // 初始化画笔
    private void initPaints() {

        // 初始化坐标轴画笔
        axisPaint = new Paint();
        // initPaints reads the size fields, so it must run after onDraw has computed them; the
        // paints are rebuilt on every draw.
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF404040));

        //初始化折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        linePaint.setAntiAlias(true);//设置画笔抗锯齿
        linePaint.setStrokeWidth(lineStrokeWidth);//设置画笔宽度
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//变亮显示
        linePaint.setFilterBitmap(false);//图片滤波

        // 初始化高亮画笔
        highlightPaint = new Paint();
        highlightPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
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
        labelTextPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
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

        // This left alignment applies to the pressure title, which drawYAxis draws after this
        // method returns.
        labelTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    // 绘制Y轴
    private void drawYAxis(Canvas canvas) {

        // Text for indices 1 to 6 is right-aligned labelOffset to the left of originX and moved
        // down by arrowWidth. Grid lines are drawn for all seven indices, from arrowLength right
        // of originX to the x axis end; the index-0 line forms the baseline. The title is placed
        // at a fixed (tickLabelOffset, titleOffset) from the view's top-left corner, not relative
        // to the origin.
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
        canvas.drawText(getContext().getString(R.string.djm_record_line_pressure), tickLabelOffset, titleOffset, labelTextPaint);
    }

    public float toScreenX(float x) {
        // Example: x = 600 gives originX + 2 × xScale, under "10". Anything past x = 1200 is
        // clamped to the "20(T)" tick, because xLength is exactly four spacings.
        float screenX = originX + (xScale * x) / 300f;
        if (screenX > originX + xLength) {
            screenX = originX + xLength;
        }
        return screenX;
    }

    public float toScreenY(float y) {
        //修正y值
        y += 30;
        // Shifting by 30 and scaling by 0.1 maps -30..30 onto 0..6 grid steps: y = -30 lands on
        // the baseline, y = 0 on the "0" line three steps up, and y = 30 on the top line. Nothing
        // is clamped, so values outside that range fall outside the grid.
        y = y * 0.1f;
        return originY - y * yScale;
    }

    // 绘制折线
    private void drawDataLines(Canvas canvas) {
        if (points.size() > 1) { // 如果集合中至少有2个数据点
            for (int i = 1; i < points.size(); i++) { // 遍历集合中从2个数据点开始的每个数据点
                // Example: for (0, 0) followed by (300, 10), this draws a horizontal run at 3 ×
                // yScale from originX to originX + xScale, and the next line rises at that x to 4
                // × yScale. Lists of 0 or 1 points draw nothing.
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
        // Example for height 400: origin (72, 340), xScale 168, yScale 40 and xLength 672, so the
        // top grid line lies at y 100 and the axis ends at x 744.
        originY = height * 0.85f; // 原点Y坐标
        xScale = height * 0.42f; // X轴刻度长度
        yScale = height * 0.1f; // Y轴刻度长度
        // xLength follows the number of x labels, so adding a label lengthens the axis and moves
        // toScreenX's clamp.
        xLength = xScale * (xLabels.length - 1); // X轴长度

        axisStrokeWidth = height * 0.005f; // 坐标轴线的宽度
        lineStrokeWidth = height * 0.007f; // 折线的宽度

        labelTextSize = height * 0.075f; // 标签文本的大小
        tickTextSize = height * 0.066f; // 刻度文本的大小
        dotRadius = height * 0.015f; // 数据点标记圆点半径

        // The auxiliary sizes are multiples of tickGap. At height 400, tickGap is about 0.842, so
        // tick marks are about 12.6 long, tick text sits about 29.5 below the baseline, and the
        // title sits at about (29.5, 58.9).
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
