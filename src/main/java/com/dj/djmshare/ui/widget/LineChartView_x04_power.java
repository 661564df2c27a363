/*
 * Draws a stepped power chart as a custom Android View: labelled X and Y axes, horizontal
 * gridlines, and a line that keeps each point's Y level until the next point's X, with the Y scale
 * running to 80 in nine labels. Every onDraw derives all positions and sizes from the view height,
 * rebuilds the paints from them, then draws the X axis, the Y axis and finally the data, so the
 * line sits above the gridlines. setShowItemData supplies the points and setX the X labels, and
 * setX also sets scaleFactor, which decides how drawXAxis shifts each label. The mapping helpers
 * depend on fields written only by onDraw, so their results make sense only during or after a
 * draw.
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

public class LineChartView_x04_power extends View {
    private List<Points> showItemData;//传过来的数据 有多少个点

    private String[] yLabels;
    private String[] xLabels;

    private Path path;
    private Paint linePaint, axisPaint, labelPaint, xAxisPaint, axisTitlePaint;

    /**
     * These geometry fields, together with yLabelOffset, stay zero until the first onDraw, which
     * resets each to a fraction of the view height on every draw.
     */
    private float originX;
    private float originY;
    private float yLength;
    private float xLength;
    private float xScale;
    private float yScale;
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float labelTextSize;
    private float axisTextSize;
    private float xTickSize;
    private float labelXOffset;
    private float labelOffset;
    private float tickLength;
    private float arrowLength;
    private float arrowWidth;
    private Typeface typeface;

    private float pointX;//获取当前点的X坐标
    /**
     * setX sets this to the gap between its first two labels; toScreenX overwrites it with 10, so
     * once two or more points have been plotted drawXAxis uses its last branch.
     */
    private float scaleFactor = 0;
    private float yLabelOffset;

    Points point;

    /**
     * The paints are not created here; onDraw builds them before any drawing happens.
     */
    public LineChartView_x04_power(Context context, AttributeSet attributesSet) {
        super(context, attributesSet);
        initFields(context);
    }

    /**
     * The paints created here get zero sizes because no draw has run yet; onDraw rebuilds them
     * from the height.
     */
    public LineChartView_x04_power(Context context) {
        super(context);
        initFields(context);
        initPaints();
    }

    /**
     * Nothing is drawn with fewer than two points. Each pair gives a flat segment at the earlier Y
     * across to the later X, then a vertical one at the later X up or down to the later Y; e.g.
     * (600, 40) then (1800, 10) stays at 40 for two X steps and then drops to 10. An X smaller
     * than its predecessor makes the flat segment run left.
     */
    private void drawData(Canvas canvas) {
        if (showItemData.size() > 1) {
            for (int i = 1; i < showItemData.size(); i++) {
                canvas.drawLine(toScreenX(showItemData.get(i - 1).getX()), toScreenY(showItemData.get(i - 1).getY()), toScreenX(showItemData.get(i).getX()), toScreenY(showItemData.get(i - 1).getY()), linePaint);
                canvas.drawLine(toScreenX(showItemData.get(i).getX()), toScreenY(showItemData.get(i - 1).getY()), toScreenX(showItemData.get(i).getX()), toScreenY(showItemData.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * One xScale step covers 600 data units, so 1800 maps to originX + 3 * xScale, where the
     * fourth X label sits. Each call also sets scaleFactor to 10, which alters how drawXAxis
     * shifts labels on the following draw.
     */
    private float toScreenX(float f) {
        scaleFactor = 10;
        pointX = originX + xScale * f / 600;
        return pointX;
    }

    /**
     * One yScale step covers ten data units, so 50 maps to originY - 5 * yScale, level with the
     * label "50"; subtracting moves larger values up the screen.
     */
    public float toScreenY(float f) {
        return originY - (f / 10) * yScale;
    }


    private void initFields(Context context) {
        point = new Points();
        showItemData = new ArrayList<>();
        // Seven labels keep onDraw's fixed xScale; any other count makes onDraw divide the axis
        // length by the count instead.
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Label i is drawn i * yScale above the origin, so the empty first entry leaves the origin
        // bare and "80" lands eight steps up.
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60", "70", "80"};
    }

    /**
     * All widths and text sizes come from the size fields, so the paints fit the layout only when
     * built after onDraw has filled those fields.
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(Color.rgb(95, 96, 96));

        xAxisPaint = new Paint();
        xAxisPaint.setColor(Color.rgb(179, 179, 179));//设置轴字体颜色
        xAxisPaint.setAntiAlias(true);
        xAxisPaint.setTextSize(labelTextSize);
        xAxisPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xAxisPaint.setFilterBitmap(false);
        xAxisPaint.setTypeface(typeface);

        labelPaint = new Paint();
        labelPaint.setColor(Color.rgb(179, 179, 179));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

        axisTitlePaint = new Paint();
        axisTitlePaint.setColor(Color.BLACK);
        axisTitlePaint.setAntiAlias(true);
        axisTitlePaint.setStrokeWidth(axisStrokeWidth);
        axisTitlePaint.setTextSize(axisTextSize);
        axisTitlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        axisTitlePaint.setFilterBitmap(false);
    }

    /**
     * Draws the axis line with an arrowhead at its right end, places label i at originX + i *
     * xScale shifted left, and writes the axis title just beyond the arrow.
     */
    private void drawXAxis(Canvas canvas) {
        if (xLabels.length > 0) {
            canvas.drawLine(originX, originY, originX + xLength, originY, axisPaint);
            for (int i = 0; i < xLabels.length; i++) {
                canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY + tickLength, axisPaint);
                canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - tickLength, axisPaint);
                // At or below 0.5 every label is shifted by xScale / 4; otherwise labels up to a
                // per-branch index use the small labelXOffset and later ones xScale / 4. With
                // scaleFactor 10 only "0" and "10" take labelXOffset.
                if (scaleFactor <= 0.5f) {
                    canvas.drawText(xLabels[i], originX + i * xScale - (xScale / 4), originY + labelOffset, labelPaint);
                } else if ((scaleFactor > 0.5f) && (scaleFactor <= 1f)) {
                    if (i <= 9) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffset, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - (xScale / 4), originY + labelOffset, labelPaint);
                    }
                } else if ((scaleFactor > 1f) && (scaleFactor <= 2f)) {
                    if (i <= 4) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffset, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - (xScale / 4), originY + labelOffset, labelPaint);
                    }
                } else if ((scaleFactor > 2f) && (scaleFactor <= 3f)) {
                    if (i <= 3) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffset, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - (xScale / 4), originY + labelOffset, labelPaint);
                    }
                } else if ((scaleFactor > 3f) && (scaleFactor <= 4f)) {
                    if (i <= 2) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffset, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - (xScale / 4), originY + labelOffset, labelPaint);
                    }
                } else {
                    if (i <= 1) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffset, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - (xScale / 4), originY + labelOffset, labelPaint);
                    }
                }
            }
        }
        canvas.drawText(getResources().getString(R.string.x_axis), originX + xLength + arrowLength, originY + arrowLength, xAxisPaint);
    }

    /**
     * Draws the vertical axis, a label and a full-width gridline at each yScale step, then the
     * arrowhead at the top and the unit text above it.
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength, originX, originY, axisPaint);
        // steps follow the axis length; steps beyond the label list are skipped by the catch
        for (int i = 0; i * yScale < yLength; i++) {
            try {
                // With yScale 0.081h and yLength 0.755h the loop runs for i from 0 to 9; index 9
                // is past the nine labels, so drawText throws before the gridline call and that
                // step draws nothing.
                canvas.drawText(yLabels[i], originX - yLabelOffset, originY - yScale * i + arrowLength, labelPaint);
                canvas.drawLine(originX, originY - i * yScale, (originX + xLength), originY - i * yScale, axisPaint);
            } catch (Exception e) {
            }
        }
        // These two short strokes from the axis top make the arrowhead; the unit text that follows
        // sits left of the axis, above the tip.
        canvas.drawLine(originX, originY - yLength, originX + arrowLength, originY - yLength + arrowWidth, axisPaint);
        canvas.drawLine(originX, originY - yLength, originX - tickLength, originY - yLength + arrowWidth, axisPaint);
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbxdy_power_w), originX - yLabelOffset, originY - yLength - arrowLength, xAxisPaint);//数据单位
    }


    /**
     * The width is only logged; every measure comes from the height. At height 500 the origin is
     * (124.5, 444), each Y step is 40.5 and the axis is 377.5 tall, so the label "80" sits 324
     * above the origin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();

        LogUtil.d("getWidth-----------" + w);
        LogUtil.d("getHeight----------" + h);

        originX = h * 0.249f;
        originY = h * 0.888f;

        xScale = h * 0.298f;
        yScale = h * 0.081f;
        xLength = h * 1.865f;
        yLength = h * 0.755f;
        // Any count other than seven spreads the labels over the axis minus 5 pixels; e.g. twelve
        // labels at height 500 give (932.5 - 5) / 12 ≈ 77.3.
        if (xLabels.length != 7) {
            xScale = (xLength - 5) / xLabels.length;
        }

        axisStrokeWidth = h * 0.005f;
        lineStrokeWidth = h * 0.0075f;
        labelTextSize = h * 0.075f;
        axisTextSize = h * 0.0298f;
        xTickSize = h * 0.005f;
        labelXOffset = h * 0.0075f;
        tickLength = h * 0.01f;
        arrowLength = h * 0.0125f;
        arrowWidth = h * 0.015f;
        labelOffset = h * 0.075f;
        yLabelOffset = h * 0.087f;

        LogUtil.d("XPoint-------------" + "原点的X坐标----------" + originX);//原点的x坐标
        LogUtil.d("YPoint-------------" + "原点的Y坐标----------" + originY);//原点的Y坐标
        LogUtil.d("XScale-------------" + "X的刻度长度----------" + xScale);//刻度长度
        LogUtil.d("YScale-------------" + "Y的刻度长度----------" + yScale);//刻度长度
        LogUtil.d("XLength------------" + "X轴的长度------------" + xLength);//X轴的长度
        LogUtil.d("YLength------------" + "Y轴的长度------------" + yLength);//Y轴的长度
        LogUtil.d("strokeWidth_01-----" + "轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----" + "折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_02--------" + "刻度文本大小---------" + labelTextSize);
        LogUtil.d("textSize_03--------" + "轴文字大小-----------" + axisTextSize);
        LogUtil.d("auxiliarySize_02--------" + "辅助尺寸--------" + xTickSize);
        LogUtil.d("auxiliarySize_03--------" + "辅助尺寸--------" + labelXOffset);
        LogUtil.d("auxiliarySize_04--------" + "辅助尺寸--------" + tickLength);
        LogUtil.d("auxiliarySize_05--------" + "辅助尺寸--------" + arrowLength);
        LogUtil.d("auxiliarySize_06--------" + "辅助尺寸--------" + arrowWidth);
        LogUtil.d("auxiliarySize_30--------" + "辅助尺寸--------" + labelOffset);
        LogUtil.d("auxiliarySize_35--------" + "辅助尺寸--------" + yLabelOffset);

        // Built after the sizes above, so line widths and text sizes follow the current height.
        initPaints();

        drawXAxis(canvas);

        drawYAxis(canvas);

        path = new Path();
        drawData(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Holds the given list object and does not request a redraw; the points show on the next draw,
     * so invalidate must be called or awaited.
     */
    public void setShowItemData(List<Points> showItemData) {
        this.showItemData = showItemData;
    }

    /**
     * Requires two or more numeric labels. The next onDraw recomputes xScale, from the current
     * xLength for a label count other than seven, while scaleFactor is kept.
     */
    public void setX(String[] xLabels) {
        this.xLabels = xLabels;
        xScale = (xLength - 5) / xLabels.length;
        // For {"0", "3", "6"} this gives 3, the branch where labels up to index 3 use the small
        // shift; drawXAxis reads it on the next onDraw before drawData, whose toScreenX calls set
        // it to 10 if two or more points are plotted.
        scaleFactor = (Float.parseFloat(xLabels[1]) - Float.parseFloat(this.xLabels[0]));
        invalidate();
    }
}
