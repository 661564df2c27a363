/*
 * Draws a power-over-time step chart: a y axis with labelled horizontal grid lines up to 80, an x
 * axis with labels and an arrowhead, and a staircase line through the stored points.
 * setShowItemData supplies the points and setX may replace the x labels. Each onDraw recomputes
 * all layout sizes from the view height, rebuilds the paints from them, then draws the x axis, the
 * y axis and the data line, in that order. scaleX and scaleY depend on the geometry fields set
 * during that draw.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.ArrayList;
import java.util.List;

/**
 * Data x is plotted at 600 units per x tick and data y at 10 units per y tick.
 */
public class LineChartView_k21_power extends View {


    /**
     * 原点的X坐标
     */
    private float originX;
    /**
     * X的刻度长度
     */
    private float xScale;
    /**
     * X轴的长度
     */
    private float xLength;
    /**
     * Y轴的长度
     */
    private float yLength;
    /**
     * Y的刻度长度
     */
    private float yScale;
    /**
     * 原点的Y坐标
     */
    private float originY;

    private Paint defaultPaint;
    private Paint linePaint;
    private Path path;
    private Paint axisPaint;
    private Paint labelPaint;
    private Paint titlePaint;
    private Typeface typeface;
    //自动绘制的各个折点的坐标集合
    private List<Points> points;
    Points currentPoint;
    private float plotX;
    /**
     * Set by setX to the gap between the first two x labels, and read by drawXAxis to place
     * labels. scaleX sets it to 10, so once a draw has plotted two or more points, later draws use
     * drawXAxis's last branch.
     */
    private float labelStep = 0;
    //x轴的刻度值
    private String[] xLabels;
    //y轴的刻度值
    private String[] yLabels;
    /**
     * These sizes are fractions of the view height, set at the start of every onDraw and 0 before
     * the first one.
     */
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float tickTextSize;
    private float axisTextSize;
    private float auxiliaryPadding;
    private float auxiliaryInset;
    private float tickHeight;
    private float textOffset;
    private float tickLength;
    private float labelOffsetY;
    private float labelOffsetX;



    /**
     * Paints are left for onDraw, which rebuilds them from the current sizes on every draw.
     */
    public LineChartView_k21_power(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields(context);
    }

    public LineChartView_k21_power(Context context) {
        super(context);
        initFields(context);
        // The sizes are all still 0 here, so these paints have zero widths and text sizes until
        // the first onDraw replaces them.
        initPaints();
    }

    /**
     * Draws a staircase. Each pair of consecutive points gives a horizontal segment at the earlier
     * y up to the later x, then a vertical segment at that x from the earlier y to the later y.
     * Example: (600,30) then (1200,70) gives a run from tick 1 to tick 2 at three y ticks, then a
     * rise to seven. At least two points are needed to draw anything, and a null list fails on
     * size().
     */
    private void drawDataLines(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                //先画水平的折线
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
                //再画垂直的折线
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }
        }
    }


    /**
     * Converts data x to screen x at 600 units per x tick; x = 3000 gives originX + 5 * xScale. It
     * also stores the result in plotX and sets labelStep to 10.
     */
    private float scaleX(float x) {
        labelStep = 10f;
        plotX = originX + xScale * x / 600f;
        return plotX;
    }

    /**
     * Seven x labels by default, the count for which onDraw keeps its fixed xScale. The y labels
     * run from an empty origin entry through 80, nine entries in all.
     */
    private void initFields(Context context) {
        currentPoint = new Points();
        points = new ArrayList<>();
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60", "70", "80"};

    }

    /**
     * Uses the widths and text sizes computed in onDraw, so it has to run after they are assigned.
     * The label and title paints share colour, text size and the LIGHTEN mode.
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(Color.rgb(95, 96, 96));
        titlePaint = new Paint();
        titlePaint.setColor(Color.rgb(179, 179, 179));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(tickTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        titlePaint.setTypeface(typeface);
        labelPaint = new Paint();
        labelPaint.setColor(Color.rgb(179, 179, 179));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(tickTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

        defaultPaint = new Paint();
        defaultPaint.setColor(Color.BLACK);
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStrokeWidth(axisStrokeWidth);
        defaultPaint.setTextSize(axisTextSize);
        defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        defaultPaint.setFilterBitmap(false);

    }


    /**
     * @description: 画X轴
     * @param: [canvas]
     * @return: void
     */
    private void drawXAxis(Canvas canvas) {
        // An empty label array skips the axis line and arrowhead, but the title below is still
        // drawn.
        if (xLabels.length > 0) {
            // 绘制x轴
            canvas.drawLine(originX, originY, originX + xLength, originY, axisPaint);
            for (int i = 0; i < xLabels.length; i++) {
                //X轴刻度
                canvas.drawLine(originX + xLength, originY, originX + xLength - tickLength, originY + tickHeight, axisPaint);
                canvas.drawLine(originX + xLength, originY, originX + xLength - tickLength, originY - tickHeight, axisPaint);
                //X轴文字
                if (labelStep <= 0.5) {
                    canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                } else if (labelStep <= 1) {
                    if (i <= 9) {
                        canvas.drawText(xLabels[i], originX + i * xScale - auxiliaryInset, originY + labelOffsetY, labelPaint);

                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                } else if (labelStep <= 2) {
                    if (i <= 4) {
                        canvas.drawText(xLabels[i], originX + i * xScale - auxiliaryInset, originY + labelOffsetY, labelPaint);

                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                } else if (labelStep <= 3) {
                    if (i <= 3) {
                        canvas.drawText(xLabels[i], originX + i * xScale - auxiliaryInset, originY + labelOffsetY, labelPaint);

                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                } else if (labelStep <= 4) {
                    if (i <= 2) {
                        canvas.drawText(xLabels[i], originX + i * xScale - auxiliaryInset, originY + labelOffsetY, labelPaint);

                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                } else {
                    if (i <= 1) {
                        canvas.drawText(xLabels[i], originX + i * xScale - auxiliaryInset, originY + labelOffsetY, labelPaint);

                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                }


            }
        }
        // Drawn just beyond the right end of the x axis, textOffset across and down.
        canvas.drawText(getResources().getString(R.string.x_axis), originX + xLength + textOffset, originY + textOffset, titlePaint);
    }


    private void drawYAxis(Canvas canvas) {
        // 绘制y轴
        canvas.drawLine(originX, originY - yLength, originX, originY, axisPaint);
        // 刻度标签数组越界时由 catch 忽略
        for (int i = 0; i * yScale < yLength; i++) {
            try {
                //Y轴文字
                canvas.drawText(yLabels[i],
                        originX - labelOffsetX,
                        originY - yScale * i + textOffset,
                        labelPaint);
                //Y轴参考线
                canvas.drawLine(originX, originY - yScale * i, originX + xLength, originY - yScale * i, axisPaint);
            } catch (Exception e) {

            }
        }


        //y轴刻度

        canvas.drawLine(originX, originY - yLength, originX + textOffset, originY - yLength + tickLength, axisPaint);
        // Paired with the stroke above, this makes the y axis arrowhead: textOffset to the right,
        // tickHeight to the left, both tickLength below the top.
        canvas.drawLine(originX, originY - yLength, originX - tickHeight, originY - yLength + tickLength, axisPaint);

        //y轴文字说明
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbxdy_power_w),
                originX - labelOffsetX,
                originY - yLength - textOffset,
                titlePaint);
    }


    /**
     * Converts data y to screen y at 10 units per y tick, going up from originY. For example, y =
     * 80 gives originY - 8 * yScale, level with the top label "80".
     */
    public float scaleY(float y) {
        float plotY = originY - y / 10 * yScale;
        return plotY;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float originalWidth = getWidth();//获取原始宽度
        float originalHeight = getHeight();//获取原始高度

        LogUtil.info("getWidth-----------" + originalWidth);
        LogUtil.info("getHeight----------" + originalHeight);


        // These values are recomputed on each draw from the height alone; for a label count
        // other than seven, xScale is derived from xLength as in setX.
        originX = 0.249f * originalHeight;
        // Example at height 400: originX 99.6, originY 355.2, xScale 119.2, yScale 32.4, xLength
        // 746 and yLength 302. The "80" row sits 259.2 above the origin, below the axis top.
        originY = 0.888f * originalHeight;
        xScale = 0.298f * originalHeight;

        yScale = 0.081f * originalHeight;


        xLength = 1.865f * originalHeight;
        yLength = 0.755f * originalHeight;
        if (xLabels.length != 7) {
            // With ten labels at height 400, xScale becomes (746 - 5) / 10 = 74.1.
            xScale = (xLength - 5f) / xLabels.length;
        }

        axisStrokeWidth = 0.005f * originalHeight;


        lineStrokeWidth = 0.0075f * originalHeight;
        tickTextSize = 0.075f * originalHeight;

        axisTextSize = 0.0298f * originalHeight;

        auxiliaryPadding = axisStrokeWidth;
        auxiliaryInset = lineStrokeWidth;
        tickHeight = 0.01f * originalHeight;
        textOffset = 0.0125f * originalHeight;
        tickLength = 0.015f * originalHeight;
        // Places x labels one text height below the axis line.
        labelOffsetY = tickTextSize;

        // Horizontal gap from the y axis to the y labels and the y title.
        labelOffsetX = 0.087f * originalHeight;



        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);

        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);


        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);


        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("textSize_03--------轴文字大小-----------" + axisTextSize);


        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + auxiliaryPadding);
        LogUtil.info("auxiliarySize_03--------辅助尺寸--------" + auxiliaryInset);
        LogUtil.info("auxiliarySize_04--------辅助尺寸--------" + tickHeight);
        LogUtil.info("auxiliarySize_05--------辅助尺寸--------" + textOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + tickLength);
        LogUtil.info("auxiliarySize_30--------辅助尺寸--------" + labelOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + labelOffsetX);
        //画笔大小
        initPaints();
        //画x轴
        drawXAxis(canvas);
        //画y轴
        drawYAxis(canvas);
        //画路径
        path = new Path();

        // Runs after the axes so the line covers the grid. Its scaleX calls leave labelStep at 10
        // for the next draw.
        drawDataLines(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Stores the caller's list without invalidating, so the chart changes only on the next draw.
     * It must not be null, because drawDataLines calls size() on it.
     */
    public void setShowItemData(List<Points> points) {
        this.points = points;
    }

    /**
     * Throws when there are fewer than two labels or when they are non-numeric. xScale is derived
     * from the last drawn xLength, and the next onDraw recomputes it, from the current xLength for
     * a label count other than seven.
     */
    public void setX(String[] str) {
        xLabels = str;
        xScale = (xLength - 5f) / xLabels.length;
        // Example: labels 0, 20, 40 give 20, which selects drawXAxis's last branch; 0, 1, 2 give
        // 1, so the first ten labels use auxiliaryInset.
        labelStep = Float.parseFloat(xLabels[1]) - Float.parseFloat(xLabels[0]);
        invalidate();
    }


}
