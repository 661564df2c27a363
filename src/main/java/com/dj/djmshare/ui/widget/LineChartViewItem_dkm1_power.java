/*
 * Draws a step-shaped line chart of values against time labels, over a grid of rows labelled 10 to
 * 100 on the left. onDraw derives every position and size from the view's height and rebuilds the
 * paints with those sizes. It then draws the x axis, the y axis with its grid rows, and the step
 * line from the points given to setShowItemData. setX swaps the x labels, sets the label spacing
 * step used by drawXAxis and requests a redraw. scaleX and scaleY map data values to pixels with
 * the scales of the current draw.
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

public class LineChartViewItem_dkm1_power extends View {

    Points point;
    private float originX;
    private float originY;
    private float arrowSize;
    /**
     * Difference between the first two x labels, set by setX; drawXAxis uses it to pick how many
     * leading labels get the small labelShift offset. At its starting value of 0, every label is
     * shifted left by a quarter step, and scaleX sets it to 10 whenever the line is drawn.
     */
    private float labelStep = 0.0f;
    private float lastX;

    public LineChartViewItem_dkm1_power(Context context) {
        super(context);
        // The sizes are still 0 here; onDraw builds the paints again once they are known, so the
        // attribute constructor can skip this call.
        initData(context);
        initPaints();
    }

    private void initData(Context context) {
        point = new Points();
        points = new ArrayList<Points>();
        xLabels = new String[]{"0", "10", "20", "30", "40","50","60"};
        // Index 0 is empty so nothing prints at the origin; entry i sits i rows up, matching
        // scaleY's 10 units per row.
        yLabels = new String[]{"", "10", "20", "30", "40","50","60","70","80","90","100",};
    }

    public LineChartViewItem_dkm1_power(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    /**
     * Stroke widths and text sizes are read from the size fields when each paint is created, so
     * this must run after onDraw computes them.
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);

        axisLinePaint = new Paint();
        axisLinePaint.setStrokeWidth(axisStrokeWidth);
        axisLinePaint.setColor(Color.rgb(95,96,96));

        titlePaint = new Paint();
        titlePaint.setColor(Color.rgb(179,179,179));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(labelTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        titlePaint.setTypeface(typeface);


        labelPaint = new Paint();
        labelPaint.setColor(Color.rgb(179,179,179));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

        axisPaint = new Paint();
        axisPaint.setColor(Color.BLACK);
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setTextSize(axisTextSize);
        axisPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        axisPaint.setFilterBitmap(false);
    }

    /**
     * Labels are placed at originX + i * xScale and pulled left. The first few, up to an index
     * that shrinks as labelStep grows, move by labelShift, and the rest by a quarter of xScale.
     * Example: labelStep 10 is above every threshold, so labels 0 and 1 use labelShift and labels
     * 2 onward use xScale / 4.
     */
    private void drawXAxis(Canvas canvas) {

        if (xLabels.length > 0) {

            canvas.drawLine(originX, originY, originX + xLength, originY, axisLinePaint);

            for (int i = 0; i < xLabels.length; i++) {
                // Both arrowhead strokes start at the axis end, so every pass of the loop redraws
                // them over the same pixels.
                canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY + tickLength, axisLinePaint);  //短线
                canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - tickLength, axisLinePaint);
                if (labelStep <= 0.5f) {
                    canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffset, labelPaint);
                } else {
                    if (labelStep <= 1.0f) {
                        if (i <= 9) {
                            canvas.drawText(xLabels[i], originX + i * xScale - labelShift, originY + labelOffset, labelPaint);
                        } else {
                            canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffset, labelPaint);
                        }
                    } else {
                        if (labelStep <= 2.0f) {
                            if (i <= 4) {
                                canvas.drawText(xLabels[i], originX + i * xScale - labelShift, originY + labelOffset, labelPaint);
                            } else {
                                canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffset, labelPaint);
                            }
                        } else {
                            if (labelStep <= 3.0f) {
                                if (i <= 3) {
                                    canvas.drawText(xLabels[i], originX + i * xScale - labelShift, originY + labelOffset, labelPaint);
                                } else {
                                    canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffset, labelPaint);
                                }
                            } else {
                                if (labelStep <= 4.0f) {
                                    if (i <= 2) {
                                        canvas.drawText(xLabels[i], originX + i * xScale - labelShift, originY + labelOffset, labelPaint);
                                    } else {
                                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffset, labelPaint);
                                    }
                                } else {
                                    if (i <= 1) {
                                        canvas.drawText(xLabels[i], originX + i * xScale - labelShift, originY + labelOffset, labelPaint);
                                    } else {
                                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffset, labelPaint);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

        String xTitle = getResources().getString(R.string.x_axis);
        canvas.drawText(xTitle, originX + xLength + arrowSize, originY + arrowSize, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {

        canvas.drawLine(originX, originY - yLength, originX, originY, axisLinePaint);
        // With the height-based sizes the rows run i = 0 to 11 (11 * 0.068h = 0.748h is still
        // under 0.755h), one more than the eleven labels; a height of 0 draws no rows.
        for (int i = 0; i * yScale < yLength; i++) {
            // Reading past the end of yLabels throws before the grid line is drawn, and the catch
            // skips just that row, so row 11 gets neither text nor line.
            try {
                LogUtil.info("---auxiliarySize_35-----" + yLabelOffset);
                canvas.drawText(yLabels[i], originX - yLabelOffset, originY - yScale * i + arrowSize, labelPaint);
                canvas.drawLine(originX, originY - i * yScale, originX + xLength, originY - i * yScale, axisLinePaint);
            } catch (Exception ex) {

            }
        }

        canvas.drawLine(originX, originY - yLength, originX + arrowSize, originY - yLength + arrowWidth, axisLinePaint);
        canvas.drawLine(originX, originY - yLength, originX - tickLength, originY - yLength + arrowWidth, axisLinePaint);

        String yTitle = getContext().getString(R.string.djm_record_item_cbxdy_power_w);
        canvas.drawText(yTitle, originX - yLabelOffset, originY - yLength - arrowSize, titlePaint);
    }

    /**
     * Maps x at 600 units per label step: x = 1200 gives originX + 2 * xScale, under label "20".
     * It also sets labelStep to 10, so once the line has been drawn, later drawXAxis calls lay out
     * labels as for a step above 4.
     */
    private float scaleX(float x) {

        labelStep = 10;


        return lastX = originX + xScale * x / (6 * 100);
    }

    /**
     * Maps a value at 10 units per grid row above the x axis: y = 50 gives originY - 5 * yScale,
     * level with label "50". Values are not clamped, so large ones go past the axis top.
     */
    public float scaleY(float y) {
        return originY - y / (10 * 1) * yScale;
    }

    private float xScale;
    private float yScale;
    private float xLength;
    private float yLength;
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float labelTextSize;
    private float axisTextSize;
    private float tickLength;
    private float arrowWidth;
    private float labelOffset;
    private float yLabelOffset;
    private float labelShift;
    private float tickOffset;
    private String[] xLabels;
    private String[] yLabels;
    private Paint linePaint;
    private Paint axisLinePaint;
    private Paint titlePaint;
    private Paint labelPaint;
    private Paint axisPaint;
    private List<Points> points;
    private Path path;
    private Typeface typeface;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widthSize = getWidth();
        float heightSize = getHeight();

        LogUtil.info("getWidth-----------" + widthSize);
        LogUtil.info("getHeight----------" + heightSize);

        // Everything scales with height only: the x axis ends at 2.114 times the height (0.249 +
        // 1.865), so a narrower view cuts off the right side of the chart.
        originX = heightSize * (0.249f);                    //原点X坐标
        originY = heightSize * (0.888f);                    //原点Y坐标
        xScale = heightSize * (0.298f);                    //X轴刻度长度
        yScale = heightSize * (0.068f);                    //Y轴刻度长度
        xLength = heightSize * (1.865f);                     //X轴总长度
        yLength = heightSize * (0.755f);                    //Y轴总长度
        // For a label count other than seven, ticks spread evenly over the axis less 5 px: height
        // 200 gives xLength 373, and ten labels give xScale = 368 / 10 = 36.8.
        if (xLabels.length != 7) {
            xScale = (xLength - 5) / xLabels.length;
        }
        axisStrokeWidth = heightSize * (0.005f);           //轴线宽度
        lineStrokeWidth = heightSize * (0.0075f);          //折线宽度
        labelTextSize = heightSize * (0.075f);
        axisTextSize = heightSize * (0.0298f);

        tickOffset = heightSize * (0.005f);                //辅助尺寸
        labelShift = heightSize * (0.0075f);               //辅助尺寸
        tickLength = heightSize * (0.01f);                //辅助尺寸
        arrowSize = heightSize * (0.0125f);                //辅助尺寸
        arrowWidth = heightSize * (0.015f);                //辅助尺寸
        labelOffset = heightSize * (0.075f);              //辅助尺寸
        yLabelOffset = heightSize * (0.117f);              //辅助尺寸


        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("textSize_03--------轴文字大小-----------" + axisTextSize);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickOffset);
        LogUtil.info("auxiliarySize_03--------辅助尺寸--------" + labelShift);
        LogUtil.info("auxiliarySize_04--------辅助尺寸--------" + tickLength);
        LogUtil.info("auxiliarySize_05--------辅助尺寸--------" + arrowSize);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_30--------辅助尺寸--------" + labelOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + yLabelOffset);


        // Rebuilt every draw so strokes and text sizes follow the sizes just computed.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);

        path = new Path();
        // Drawn last so the line lies over the grid rows.
        drawPolyline(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }


    /**
     * Draws a step line. For each consecutive pair it draws a flat segment at the earlier y from
     * the earlier x to the later x, then a vertical one at the later x up or down to the later y.
     * Fewer than two points draw nothing. Example: (0, 20) then (600, 40) runs flat along row 2
     * for one x step, then rises to row 4.
     */
    private void drawPolyline(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i-1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i-1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i-1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }

        }

    }

    /**
     * Keeps the caller's list itself, not a copy, and does not redraw; the new points appear at
     * the next draw.
     */
    public void setShowItemData(List<Points> points) {
        this.points = points;
    }

    /**
     * Needs at least two labels, the first two numeric, since labelStep is their difference: {"0",
     * "5", ...} gives 5.
     */
    public void setX(String[] str) {
        xLabels = str;
        // xLength is 0 before the first draw. onDraw recomputes xScale, from the current xLength
        // for a label count other than seven.
        xScale = (xLength - 5) / str.length;
        labelStep = Float.parseFloat(xLabels[1]) - Float.parseFloat(xLabels[0]);

        invalidate();//刷新

    }
}
