/*
 * Draws a step chart of handle state against time, with two named Y levels, a time X axis and
 * horizontal grid lines. Each onDraw derives every position, stroke width and text size from the
 * current view height. It then creates the paints from those values and draws the X axis, then the
 * Y axis, then the stepped line, so the line ends up on top. The points come only through setData;
 * while none are set, the chart shows only its axes.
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
 * 手柄阶梯折线图
 */
public class LineChartViewItem_dhl01_3_handle extends View {

    /* 轴线宽度 */
    private float axisStrokeWidth;
    /* 折线宽度 */
    private float lineStrokeWidth;
    /* 文本大小 */
    private float titleTextSize;
    /* 文本大小 */
    private float labelTextSize;

    /* 细小的尺寸 */
    private float tickSize;
    /* 细小的尺寸 */
    private float tickSizeSmall;
    /* 细小的尺寸 */
    private float tickLength;
    /* 细小的尺寸 */
    private float labelGap;
    /* 细小的尺寸 */
    private float labelOffset;
    /* 细小的尺寸 */
    private float titleOffset;
    /* 细小的尺寸 */
    private float xLabelOffset;


    /**
     * These geometry fields are recomputed on every draw and are only valid after onDraw has
     * begun.
     */
    private float xAxisLength;   // X轴长度
    private float yAxisLength; // Y轴长度


    /**
     * mapX treats one xScale as 600 data units; yScale here is twice the frequency chart's,
     * because there are only two levels.
     */
    private float xScale;    // X轴刻度长度
    private float yScale;    // Y轴刻度长度


    private float originX;           // 原点的X坐标
    private float originY;         // 原点的Y坐标


    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint labelPaint;
    private Paint titlePaint;

    /**
     * Both arrays are filled once in initLabels, and each entry is spaced one scale step from the
     * previous one.
     */
    private String[] xLabels;    // X轴标签
    private String[] yLabels;          // Y轴标签


    //曲线点
    private List<Points> points;

    /**
     * The constructor fixes the labels; sizes and paints are deferred to onDraw, when the height
     * exists.
     */
    public LineChartViewItem_dhl01_3_handle(Context context) {
        super(context);
        initLabels();
    }


    /**
     * 画图
     *
     * @param canvas
     */
    private void drawPolyline(Canvas canvas) {
        // Each pair of points draws a horizontal segment at the previous y up to the new x, then a
        // vertical one at the new x to the new y. From (0,1) to (1200,2), the line stays at level
        // Ⅰ for two xScale widths, then jumps to Ⅱ. An empty or single-point list draws nothing.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(mapX(points.get(i - 1).getX()), mapY(points.get(i - 1).getY()), mapX(points.get(i).getX()),
                        mapY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(mapX(points.get(i).getX()), mapY(points.get(i - 1).getY()), mapX(points.get(i).getX()),
                        mapY(points.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * Both constructors end with initLabels, so a view made from XML gets the same fixed labels.
     */
    public LineChartViewItem_dhl01_3_handle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * 初始化横纵坐标
     */
    private void initLabels() {
        // Label k falls where mapX(k*600) lands, so "60" corresponds to data x = 3600.
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // The blank first entry is skipped by drawYAxis; the two numerals sit at 1*yScale and
        // 2*yScale, i.e. 0.3165 and 0.633 of the height above the origin.
        yLabels = new String[]{"", "Ⅰ", "Ⅱ"};
    }


    /**
     * 初始化画笔
     */
    private void initPaints() {
        // 坐标轴画笔
        axisPaint = new Paint();
        // This uses axisStrokeWidth from the current onDraw, which is why initPaints is called
        // only after the sizes are set.
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 网格线画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 波形画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // With LIGHTEN, where this paint overlaps earlier drawing, each color channel keeps the
        // brighter of the two values.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        // 标题画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        // 刻度画笔
        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

    }

    /**
     * 创建X轴信息
     *
     * @param canvas
     */
    private void drawXAxis(Canvas canvas) {
        //X轴线
        canvas.drawLine(originX, originY, originX + xAxisLength + tickSize, originY, axisPaint);

        //X轴刻度值
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // The labels stop at originX + 6*xScale (1.644*height), inside the 1.865*height axis.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, labelPaint);
        }

        //X轴尖头
        canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - labelOffset, originY - tickLength, axisPaint);
        // This second arrow stroke is shifted down by tickSize to mirror the upper stroke below
        // the axis.
        canvas.drawLine(originX + xAxisLength, originY + tickSize, originX + xAxisLength - labelOffset, originY + tickSize + tickLength, axisPaint);

        //X轴标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The time title is left-aligned just beyond the arrow tip.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelGap, originY + titleOffset, titlePaint);

    }


    /**
     * 创建Y轴信息
     *
     * @param canvas
     */
    private void drawYAxis(Canvas canvas) {
        //Y的轴线
        canvas.drawLine(originX, originY - yAxisLength - tickSize, originX, originY, axisPaint);

        // 绘制Y轴刻度
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // Both grid lines start tickSizeSmall right of the axis and run to the end of the X axis.
        for (int i = 1; i < yLabels.length; i++) {
            //数字
            canvas.drawText(yLabels[i], originX - labelGap, originY - i * yScale + labelOffset, labelPaint);
            //刻度线
            canvas.drawLine(originX + tickSizeSmall, originY - i * yScale, originX + xAxisLength, originY - i * yScale, gridPaint);
        }
        //y轴尖头
        canvas.drawLine(originX, originY - yAxisLength, originX - tickLength, originY - yAxisLength + labelOffset, axisPaint);
        // The right-hand arrow stroke is shifted by tickSize, the same offset the X arrow uses.
        canvas.drawLine(originX + tickSize, originY - yAxisLength, originX + tickSize + tickLength, originY - yAxisLength + labelOffset, axisPaint);

        //y轴标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The Y title is a handle string resource, centered over the axis top.
        canvas.drawText(getContext().getString(R.string.djm_record_line_handle), originX, originY - yAxisLength - titleOffset, titlePaint);
    }


    /**
     * 转换X点
     *
     * @param x
     * @return
     */
    public float mapX(float x) {
        // For height 100: originX 24.9 and xScale 27.4, so x = 1800 gives 24.9 + 82.2 = 107.1.
        // Results past originX + 186.5 are clamped there; negative x is not clamped.
        float result = originX + x * xScale / 600;
        return result > originX + xAxisLength ? originX + xAxisLength : result;
    }


    /**
     * 转换Y点
     *
     * @param y
     * @return
     */
    public float mapY(float y) {
        // y = 1 and y = 2 land on the Ⅰ and Ⅱ grid lines; the result is not clamped, so values
        // above about 2.39 pass the Y axis tip.
        return originY - y * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is used only in the log lines; the layout depends on the height alone.
        final float height = getHeight();
        final float width = getWidth();


        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        // For height 100, the origin is at (24.9, 88.8).
        originX = height * 0.249f;           // 原点的X坐标
        originY = height * 0.888f;         // 原点的Y坐标

        xScale = height * 0.274f;    // X轴刻度长度
        // yScale times two levels gives 0.633*height, just under the 0.755*height Y axis.
        yScale = height * 0.3165f;    // Y轴刻度长度

        xAxisLength = height * 1.865f;   // X轴长度
        yAxisLength = height * 0.755f; // Y轴长度


        /**轴线宽度*/
        axisStrokeWidth = 0.005f * height;

        /**折线宽度*/
        lineStrokeWidth = 0.007f * height;

        /**文本大小*/
        titleTextSize = 0.099f * height;

        /**文本大小*/
        labelTextSize = 0.075f * height;

        /**细小的尺寸 */
        tickSize = 0.0025f * height;

        /**细小的尺寸 */
        tickSizeSmall = 0.005f * height;

        /**细小的尺寸 */
        tickLength = 0.015f * height;

        /**细小的尺寸 */
        labelGap = 0.0249f * height;

        /**细小的尺寸 */
        labelOffset = 0.0298f * height;

        /**细小的尺寸 */
        titleOffset = 0.0373f * height;

        /**细小的尺寸 */
        xLabelOffset = height * 0.087f;


        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yAxisLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + tickSize);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + tickSizeSmall);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + tickLength);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + labelGap);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + labelOffset);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);


        // The sizes must be set before initPaints, and the axes must be drawn before the polyline
        // so the steps stay visible over the grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // This null check is the only guard before drawPolyline, which uses points directly.
        if (points != null) {
            drawPolyline(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument leaves the old list in place, but the view is still invalidated. The stored
     * reference means later edits to the same list appear on the next draw.
     */
    public void setData(List<Points> data) {
        if (data != null) {
            this.points = data;
        }
        invalidate();
    }

}
