/*
 * Draws a step chart on a custom View against three Y levels labelled with Roman numerals under a
 * negative-pressure title, with an X axis whose ticks read 0 to 30. setData keeps the list and
 * invalidates. On each draw the layout is computed from the height, the paints are rebuilt at
 * those sizes, and the axes, then the step line, then the dots are painted. toScreenX and
 * toScreenY depend on the origin and scales that onDraw writes, so they are only meaningful once
 * the view has drawn.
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
 * 阶梯折线图，纵轴为负压档位
 */
public class LineChartViewItem_rmj_negative_pressure extends View {
    private float originX;            // 原点X坐标
    private float originY;            // 原点Y坐标
    private float xAxisLength;        // X轴长度
    private float yAxisLength;        // Y轴长度
    private float xScale;             // X轴刻度间隔
    private float yScale;             // Y轴刻度间隔

    private String[] xLabels;         // X轴标签
    private String[] yLabels;         // Y轴标签

    private Paint axisPaint;          // 坐标轴画笔
    private Paint gridPaint;          // 网格线画笔
    private Paint linePaint;          // 折线画笔
    private Paint pointPaint;         // 数据点画笔
    private Paint titleTextPaint;     // 文本画笔
    /**
     * Tick-label paint shared by both axes; its alignment is reset by drawXAxis and drawYAxis
     * before use.
     */
    private Paint tickTextPaint;

    /**
     * The list stays null until a non-null list reaches setData, and onDraw skips the data while
     * it is null. The reference is kept as given, not copied.
     */
    private List<Points> points;

    /**
     * These sizes are recalculated as fractions of the height on every draw and consumed by
     * initPaints and the axis and data drawing.
     */
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float tickTextSize;
    private float pointRadius;
    private float arrowLength;
    private float tickInset;
    private float arrowWidth;
    private float labelGap;
    private float arrowHeight;
    private float xLabelOffset;
    private float titleOffset;

    public LineChartViewItem_rmj_negative_pressure(Context context) {
        super(context);
        // Labels need no size information, so they are filled in once at construction.
        initLabels();
    }

    public LineChartViewItem_rmj_negative_pressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * 设置X轴和Y轴标签
     */
    private void initLabels() {

        // Tick i sits at i × xScale, which toScreenX equates to data value 300 × i.
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};

        // The empty first entry matches the origin and is never drawn. Entries 1 to 3 mark y
        // values 1 to 3.
        yLabels = new String[]{"", "Ⅰ", "Ⅱ", "Ⅲ"};

    }

    /**
     * 初始化画笔
     */
    private void initPaints() {

        // 坐标轴画笔
        axisPaint = new Paint();
        // Paints are created per draw because their widths and text sizes come from the height
        // measured in onDraw.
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
        // LIGHTEN blends by keeping the lighter value per channel of source and destination.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);
        // 数据点画笔
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

        titleTextPaint = new Paint();
        titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titleTextPaint.setAntiAlias(true);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titleTextPaint.setFilterBitmap(false);

        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));

        tickTextPaint.setAntiAlias(true);

        tickTextPaint.setTextSize(tickTextSize);

        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

        tickTextPaint.setFilterBitmap(false);
    }

    /**
     * 绘制横轴
     *
     * @param canvas
     */
    private void drawXAxis(Canvas canvas) {
        //绘制线
        canvas.drawLine(originX, originY, originX + xAxisLength + arrowLength, originY, axisPaint);
        //绘制字
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // Labels are centred at originX + i × xScale. At height 100 that is 24.9, 52.3, 79.7
            // and so on up to 189.3 for "30".
            canvas.drawText(xLabels[i], originX + xScale * i, originY + xLabelOffset, tickTextPaint);
        }
        // 绘制箭头
        canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowHeight, originY - arrowWidth, axisPaint);
        // Lower arrowhead stroke, mirroring the upper one below the axis and starting arrowLength
        // lower.
        canvas.drawLine(originX + xAxisLength, originY + arrowLength, originX + xAxisLength - arrowHeight, originY + arrowLength + arrowWidth, axisPaint);
        //绘制标签
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        // The time title begins just past the axis end at about 2.14 × height, so narrower views
        // clip it.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelGap, originY + titleOffset, titleTextPaint);
    }

    /**
     * 绘制纵轴
     *
     * @param canvas
     */
    private void drawYAxis(Canvas canvas) {
        //绘制线
        canvas.drawLine(originX, originY - yAxisLength - arrowLength, originX, originY, axisPaint);
        //绘制字
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // Each level gets a right-aligned numeral and a grid line spanning to the X axis end.
            // The numeral's baseline drops by arrowHeight to line up with its line.
            canvas.drawText(yLabels[i], originX - labelGap, originY - yScale * i + arrowHeight, tickTextPaint);
            canvas.drawLine(originX + tickInset, originY - yScale * i, originX + xAxisLength, originY - yScale * i, gridPaint);
        }
        //绘制箭头
        canvas.drawLine(originX, originY - yAxisLength, originX - arrowWidth, originY - yAxisLength + arrowHeight, axisPaint);
        canvas.drawLine(originX + arrowLength, originY - yAxisLength, originX + arrowLength + arrowWidth, originY - yAxisLength + arrowHeight, axisPaint);
        //绘制标签
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        // Title centred over the Y axis, titleOffset above the arrow tip.
        canvas.drawText(getContext().getString(R.string.djm_rmj_negative_pressure), originX, originY - yAxisLength - titleOffset, titleTextPaint);
    }

    /**
     * 绘制阶梯折线
     *
     * @param canvas
     */
    private void drawPolyline(Canvas canvas) {
        // 绘制折线图
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // Horizontal segment first at the earlier level, then a vertical one at the new x,
                // giving a staircase. For example, at height 100, (0,1) then (900,3) runs along y
                // 66.3 from x 24.9 to 107.1, then rises to 21.3.
                canvas.drawLine(toScreenX(points.get(i - 1).getX()), toScreenY(points.get(i - 1).getY()), toScreenX(points.get(i).getX()), toScreenY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(toScreenX(points.get(i).getX()), toScreenY(points.get(i - 1).getY()), toScreenX(points.get(i).getX()), toScreenY(points.get(i).getY()), linePaint);
            }
        }
    }

    private void drawPoints(Canvas canvas) {
        // 绘制数据点
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                // Dots come last so they sit on top of the step joints. This draws even when there
                // is only one point.
                canvas.drawCircle(toScreenX(points.get(i).getX()), toScreenY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }


    /**
     * 将数据点X的值转换为屏幕坐标，不超出X轴末端
     *
     * @param xValue 数据点的X坐标
     * @return 屏幕坐标
     */
    public float toScreenX(float xValue) {
        // 300 data units equal one tick spacing. At height 100, xValue 600 maps to 24.9 + 54.8 =
        // 79.7.
        float screenX = originX + xScale * xValue / 300;

        float valueX = originX + xAxisLength;

        // x is capped at the axis end (211.4 at height 100, near xValue 2042). Anything later is
        // drawn on that edge.
        if (screenX > valueX) {
            screenX = valueX;
        }

        return screenX;
    }

    /**
     * 将数据点Y的值转换为屏幕坐标
     *
     * @param yValue 数据点的Y坐标
     * @return 屏幕坐标
     */
    public float toScreenY(float yValue) {
        // Unclamped. At height 100, levels 1, 2 and 3 map to 66.3, 43.8 and 21.3, and values above
        // about 3.36 rise past the tip at 13.3.
        return originY - yScale * yValue;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // 获取View的宽度和高度
        float width = getWidth();
        float height = getHeight();

        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // Positions depend on height only; width is logged but unused. At height 100 the origin is
        // at (24.9, 88.8).
        originX = 0.249F * height;//原点的X坐标
        originY = 0.888F * height;//原点的Y坐标

        xScale = 0.274F * height;//X的刻度长度
        // Three levels take 0.675 × height, inside the 0.755 × height axis, so the top grid line
        // stays under the arrow.
        yScale = 0.225F * height;//Y的刻度长度

        xAxisLength = 1.865F * height;//X轴的长度
        yAxisLength = 0.755F * height;//Y轴的长度

        // These must be set before initPaints runs below, since the paints copy them.
        axisStrokeWidth = 0.005F * height;//轴线宽度
        lineStrokeWidth = 0.007F * height;//折线宽度
        titleTextSize = 0.099F * height;//时间，强度；文本大小
        tickTextSize = 0.075F * height;//刻度文本大小
        pointRadius = 0.015F * height;//圆点半径


        // Offsets for arrowheads, label spacing and title placement, all scaled with height.
        arrowLength = 0.0025F * height;//辅助尺寸
        tickInset = 0.005F * height;//辅助尺寸
        arrowWidth = 0.015F * height;//辅助尺寸
        labelGap = 0.0249F * height;//辅助尺寸
        arrowHeight = 0.0298F * height;//辅助尺寸
        titleOffset = 0.0373F * height;//辅助尺寸
        xLabelOffset = height * 0.087F;//辅助尺寸

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yAxisLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelGap);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowHeight);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // 初始化画笔
        initPaints();
        // 绘制横轴
        drawXAxis(canvas);
        // 绘制纵轴
        drawYAxis(canvas);
        // Data is drawn only after setData has given a list, and after the axes so it paints over
        // them.
        if (points != null) {
            // 绘制折线图
            drawPolyline(canvas);
            // 绘制点
            drawPoints(canvas);
        }


    }

    /**
     * View's default measuring is kept. The parent has to allow about 2.14 × height of width for
     * the full chart to show.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置数据
     *
     * @param points 数据点，为 null 时保留原有数据
     */
    public void setData(List<Points> points) {

        // null leaves the current list in place but still forces a redraw. An empty list shows
        // just the axes.
        if (points != null) {
            this.points = points;
        }

        // 重绘View
        invalidate();
    }
}
