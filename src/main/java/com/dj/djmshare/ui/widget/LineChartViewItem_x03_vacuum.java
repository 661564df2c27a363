/*
 * Draws a step chart of values on a 0 to 100 Y scale against seven X ticks labelled 0 to 30, from
 * points passed to setData. Every layout size is a fraction of the view height and is recomputed
 * at the start of each onDraw, while the width is only logged. onDraw then builds the paints from
 * those sizes and draws both axes with ten labelled grid rows. When points are set, it draws the
 * step lines, and the points themselves get no dots.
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

public class LineChartViewItem_x03_vacuum extends View {
    /**
     * Zero until the first onDraw sets them, so mapX and mapY return 0 before then.
     */
    private float originX; // 原点X坐标
    private float originY; // 原点Y坐标
    private float xScale; // X刻度长度
    private float yScale; // Y刻度长度
    private float xLength; // X轴长度
    private float yLength; // Y轴长度

    // 线条的粗细
    private float axisStrokeWidth;    //轴线宽度
    private float lineStrokeWidth;    //折线宽度
    private float titleTextSize;       //时间，强度文本大小
    private float tickTextSize;       //刻度文本大小

    // 辅助尺寸
    private float axisExtension; // 坐标轴延长线尺寸
    private float tickStartOffset; // 坐标刻度网格线偏移量
    private float arrowWidth; // 箭头宽度
    private float timeTextOffsetX; // 时间文本X偏移
    private float arrowLength; // 箭头长度
    private float titleOffsetY; // 标题Y偏移
    private float xLabelOffset; // X轴标签偏移
    private String[] xLabels;
    private String[] yLabels;
    /**
     * Null until setData gets a non-null list; onDraw skips drawLines while it is null.
     */
    private List<Points> points;                // 坐标点
    private Paint linePaint;                        // 画线
    private Paint axisPaint;                        // 画轴线
    private Paint gridPaint;                        // 画坐标网格线
    private Paint tickTextPaint;                    // 画刻度文本
    private Paint titleTextPaint;                   // 画时间，强度文本

    /**
     * Every 300 units move one X tick, and the result is capped at the axis end, originX +
     * xLength. View 300 px tall: originX 74.7 and xScale 82.2, so x = 300 gives 156.9, the
     * position of the "5" label, and any x above about 2042 is pinned to the end.
     */
    public float mapX(float x) {
        float finalX = originX + xScale * x / 300f;
        if (finalX > originX + xLength)
            finalX = originX + xLength;
        return finalX;
    }

    /**
     * Each 10 units climb one grid row: y = 10 lands on the "10" row and y = 100 on the top row,
     * 0.666 of the height up, below the axis top at 0.755. View 300 px tall: originY 266.4 and
     * yScale 19.98, so y = 50 maps to 166.5. Float division keeps fractions, and values outside 0
     * to 100 are not clamped.
     */
    public float mapY(float y) {
        return originY - y / 10 * yScale;
    }

    /**
     * Joins consecutive points as steps: horizontal at the earlier Y from its X to the next X,
     * then vertical at the next X to the next Y, so each value holds until the next sample. Fewer
     * than two points draw nothing.
     */
    private void drawLines(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(mapX(points.get(i - 1).getX()), mapY(points.get(i - 1).getY()),
                        mapX(points.get(i).getX()), mapY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(mapX(points.get(i).getX()), mapY(points.get(i - 1).getY()),
                        mapX(points.get(i).getX()), mapY(points.get(i).getY()), linePaint);

            }
        }
    }

    /**
     * Labels are set in both constructors so they exist before the first draw.
     */
    public LineChartViewItem_x03_vacuum(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_x03_vacuum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * 初始化标签数组
     */
    private void initLabels() {
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        // Index 0 is an empty placeholder for the origin; drawYAxis starts at 1, drawing "10" to
        // "100" on rows 1 to 10.
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
    }

    /**
     * 初始化所有画笔
     */
    private void initPaints() {
        // 轴线画笔
        axisPaint = new Paint();
        // Uses sizes that onDraw computes just before calling initPaints; any earlier they would
        // be zero.
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));
        // 网格线画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));
        // 折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // LIGHTEN keeps the lighter of this paint's colour and the pixel already drawn.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);
        // 刻度文本画笔
        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextSize(tickTextSize);  // 使用计算出的值
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickTextPaint.setFilterBitmap(false);
        // 时间，强度文本画笔
        titleTextPaint = new Paint();
        titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titleTextPaint.setAntiAlias(true);
        titleTextPaint.setTextSize(titleTextSize);   // 使用计算出的值
        titleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titleTextPaint.setFilterBitmap(false);
    }

    /**
     * 绘制X轴
     */
    private void drawXAxis(Canvas canvas) {
        // 绘制X轴
        canvas.drawLine(originX, originY,
                originX + xLength + axisExtension,
                originY, axisPaint);

        // 绘制刻度文本
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        // Label i is centred at originX + i * xScale, the spot mapX gives for x = 300 * i, and
        // xLabelOffset below the axis.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i],
                    originX + (i * xScale),
                    originY + xLabelOffset,
                    tickTextPaint);
        }

        // 绘制箭头
        canvas.drawLine(originX + xLength, originY,
                originX + xLength - arrowLength,
                originY - arrowWidth, axisPaint);
        // Second arrow stroke starts axisExtension below the tip and slopes down by arrowWidth,
        // mirroring the first.
        canvas.drawLine(originX + xLength,
                originY + axisExtension,
                originX + xLength - arrowLength,
                originY + axisExtension + arrowWidth, axisPaint);

        // 绘制标题"时间"
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time),
                originX + xLength + timeTextOffsetX,
                originY + titleOffsetY,
                titleTextPaint);
    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {
        // 绘制Y轴
        canvas.drawLine(originX, originY - yLength - axisExtension, originX, originY, axisPaint);

        // 绘制刻度文本
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Starts at 1 to skip the placeholder; row i lies i * yScale above the origin, where mapY
        // puts y = 10 * i.
        for (int i = 1; i < yLabels.length; i++) {
            // Each label is right-aligned timeTextOffsetX left of the axis, with its baseline
            // lowered by arrowLength from its grid line.
            canvas.drawText(yLabels[i],
                    originX - (timeTextOffsetX),
                    originY - (i * yScale) + (arrowLength),
                    tickTextPaint);
            // Grid lines start one axis stroke width right of the axis so they do not paint over
            // it.
            canvas.drawLine(originX + tickStartOffset,
                    originY - (i * yScale),
                    originX + xLength,
                    originY - (i * yScale),
                    gridPaint);
        }

        // 绘制箭头
        canvas.drawLine(originX, originY - yLength,
                originX - arrowWidth,
                originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisExtension,
                originY - yLength,
                originX + axisExtension + arrowWidth,
                originY - yLength + arrowLength, axisPaint);

        // 绘制Y轴标题
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.vacuum),
                originX,
                originY - yLength - titleOffsetY,
                titleTextPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the height drives the layout; the X title starts about 2.14 times the height from
        // the left edge, whatever the width.
        float screenWidth = getWidth();
        float screenHeight = getHeight();

        // 按视图高度的比例计算各种尺寸
        // 计算原点坐标
        originX = 0.249f * screenHeight; // 原点横坐标X
        originY = 0.888f * screenHeight; // 原点纵坐标Y

        // 计算坐标轴刻度长度
        xScale = 0.274f * screenHeight; // X轴刻度长度
        yScale = 0.0666f * screenHeight; // Y轴刻度长度

        // 计算坐标轴长度
        xLength = 1.865f * screenHeight; // X轴长度
        yLength = 0.755f * screenHeight; // Y轴长度

        // 计算线条粗细
        axisStrokeWidth = 0.005f * screenHeight; // 轴线宽度
        lineStrokeWidth = 0.007f * screenHeight; // 折线宽度
        titleTextSize = 0.099f * screenHeight; // 时间，强度文本大小
        tickTextSize = 0.075f * screenHeight; // 刻度文本大小

        // 计算辅助尺寸
        axisExtension = 0.0025f * screenHeight;
        tickStartOffset = axisStrokeWidth;
        arrowWidth = 0.015f * screenHeight;
        timeTextOffsetX = 0.0249f * screenHeight;
        arrowLength = 0.0298f * screenHeight;
        titleOffsetY = 0.0373f * screenHeight;
        xLabelOffset = 0.087f * screenHeight;

        LogUtil.info("getWidth-----------" + screenWidth);
        LogUtil.info("getHeight----------" + screenHeight);
        LogUtil.info("XPoint-------------" + "原点的X坐标" + "----------" + originX);
        LogUtil.info("YPoint-------------" + "原点的Y坐标" + "----------" + originY);
        LogUtil.info("XScale-------------" + "X的刻度长度" + "----------" + xScale);
        LogUtil.info("YScale-------------" + "Y的刻度长度" + "----------" + yScale);
        LogUtil.info("XLength------------" + "X轴的长度" + "------------" + xLength);
        LogUtil.info("YLength------------" + "Y轴的长度" + "------------" + yLength);
        LogUtil.info("strokeWidth_01-----" + "轴线宽度" + "-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----" + "折线宽度" + "-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------" + "时间，强度文本大小" + "---" + titleTextSize);
        LogUtil.info("textSize_02--------" + "刻度文本大小" + "---------" + tickTextSize);
        LogUtil.info("auxiliarySize_01--------" + "辅助尺寸" + "--------" + axisExtension);
        LogUtil.info("auxiliarySize_02--------" + "辅助尺寸" + "--------" + tickStartOffset);
        LogUtil.info("auxiliarySize_06--------" + "辅助尺寸" + "--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------" + "辅助尺寸" + "--------" + timeTextOffsetX);
        LogUtil.info("auxiliarySize_12--------" + "辅助尺寸" + "--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------" + "辅助尺寸" + "--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------" + "辅助尺寸" + "--------" + xLabelOffset);

        // 初始化画笔
        initPaints();

        // 绘制X轴和Y轴
        drawXAxis(canvas);
        drawYAxis(canvas);

        // Axes are drawn first so the data lines land on top; without setData only empty axes
        // appear.
        if (points != null) {
            drawLines(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null list is ignored and the earlier points stay, yet the view is still invalidated; the
     * list is kept, not copied, so later changes to it show on the next redraw.
     */
    public void setData(List<Points> list) {
        if (list != null) {
            this.points = list;
        }
        invalidate();
    }
}
