/*
 * Draws a step-shaped line chart of values over time on a canvas, with labelled axes, arrowheads
 * and horizontal grid lines, and titles the y axis from the k66_gear_txt string resource. setData
 * stores a list of Points and requests a redraw. Each onDraw then computes all geometry from the
 * view height, builds paints sized from it, and draws the x axis, the y axis and the data, in that
 * order. scaleX and scaleY convert values to pixels with the same origin and tick spacing as the
 * axes, which keeps points aligned with the tick labels.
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

public class LineChartViewItem_k66_gear extends View {

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titleTextPaint;
    private Paint tickTextPaint;

    /**
     * Recomputed from the height at the start of every onDraw; before the first draw they are all
     * zero, so scaleX and scaleY return 0 then.
     */
    private float xScale;
    private float yScale;
    private float xAxisLength;
    private float yAxisLength;
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float tickTextSize;
    private float tickLength;
    private float gridOffset;
    private float arrowSize;
    private float originX;
    private float originY;
    private float xLabelOffset;
    private float yLabelOffset;
    private float titleOffset;
    private float tickLabelOffset;

    /**
     * The blank first y label is never drawn, since the y loop begins at index 1; label i sits i
     * ticks above the origin.
     */
    private String[] xLabels;
    private String[] yLabels;

    /**
     * Reference to the caller's list from setData; while it is null, onDraw draws axes only.
     */
    private List<Points> points;

    public LineChartViewItem_k66_gear(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_k66_gear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }


    /**
     * Each pair of neighbouring points becomes a step: a level segment at the earlier y spanning
     * both x positions, then a vertical riser at the later x up or down to the later y. With zero
     * or one point nothing is drawn. Example: (0, 3) then (300, 9) draws level at the 3 line from
     * label 0 to label 5, then rises to the 9 line.
     */
    private void drawDataLines(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                float startX = scaleX(points.get(i - 1).getX());
                float stopX = scaleX(points.get(i).getX());
                float startY = scaleY(
                        points
                                .get(i - 1)
                                .getY());
                // Reads point i-1 again, so this segment stays level.
                float stopY = scaleY(
                        points
                                .get(i - 1)
                                .getY());
                canvas.drawLine(
                        startX,
                        startY,
                        stopX,
                        stopY,
                        linePaint);
                float startX2 = scaleX(points.get(i).getX());
                float stopX2 = startX2;
                float startY2 = scaleY(
                        points
                                .get(i - 1)
                                .getY());
                float stopY2 = scaleY(
                        points
                                .get(i).getY());
                canvas.drawLine(startX2,
                        startY2,
                        stopX2,
                        stopY2,
                        linePaint);
            }
        }
    }

    /**
     * Seven x ticks from 0 to 30 in steps of 5 and y ticks from 3 to 15. These must match the
     * divisors in scaleX (300 per tick) and scaleY (3 per tick) so plotted values meet their
     * labels.
     */
    private void initLabels() {
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        yLabels = new String[]{"", "3", "6", "9", "12", "15"};
    }

    /**
     * Stroke widths and text sizes depend on fields that onDraw has just computed, which is why
     * the paints are rebuilt on each draw rather than once in the constructor.
     */
    private void initPaints() {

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
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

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
     * Draws the axis line plus tickLength, then labels centred one xScale apart from the origin.
     * The arrowhead at the axis end is two strokes, each going back by yLabelOffset and out by
     * arrowSize. The time title is placed after the arrow.
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, (originX + xAxisLength) + tickLength, originY, axisPaint);
        // Alignment must be set here because drawYAxis leaves the shared tickTextPaint
        // right-aligned.
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + (xScale * i), originY + tickLabelOffset, tickTextPaint);
        }


        canvas.drawLine((originX + xAxisLength), originY, (originX + xAxisLength) - yLabelOffset, originY - arrowSize, axisPaint);
        canvas.drawLine((originX + xAxisLength), originY + tickLength, (originX + xAxisLength) - yLabelOffset, (originY + tickLength) + arrowSize, axisPaint);
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + xLabelOffset, originY + titleOffset, titleTextPaint);
    }

    /**
     * For label indexes from 1, places a right-aligned value left of the axis and a grid line at
     * that height, starting gridOffset right of the axis so it does not cover the axis stroke.
     * Five lines reach 0.633 of the height, under the axis top at 0.755. The arrowhead and the
     * centred title are drawn above.
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, (originY - yAxisLength) - tickLength, originX, originY, axisPaint);
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            String yLabel = yLabels[i];
            canvas.drawText(yLabel, originX - xLabelOffset, (originY - (yScale * i)) + yLabelOffset, tickTextPaint);
            canvas.drawLine(originX + gridOffset, originY - (i * yScale), originX + xAxisLength, originY - (i * yScale), gridPaint);
        }


        canvas.drawLine(originX, originY - yAxisLength, originX - arrowSize, (originY - yAxisLength) + yLabelOffset, axisPaint);
        canvas.drawLine(originX + tickLength, originY - yAxisLength, (originX + tickLength) + arrowSize, (originY - yAxisLength) + yLabelOffset, axisPaint);
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.k66_gear_txt), originX, (originY - yAxisLength) - titleOffset, titleTextPaint);

    }

    /**
     * Uses 300 data units per tick, so x = 600 lands two ticks from the origin, under label 10.
     * Anything past the axis end is clamped to it: with an axis of 1.865h and ticks of 0.274h,
     * every x above about 2042 draws at the end. Negative x is not clamped.
     */
    public float scaleX(float x) {
        float xPoint = (xScale * x / 300) + originX;
        if (xPoint > originX + xAxisLength) {
            xPoint = originX + xAxisLength;
        }
        return xPoint;
    }

    /**
     * Uses 3 units per tick, so y = 9 lands on the 9 grid line. Without clamping, values above 15
     * go past the top grid line and negative values fall below the x axis.
     */
    public float scaleY(float y) {
        return originY - ((y / 3f) * yScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        // Horizontal positions also scale with the height, and the width is only logged. Example:
        // height 200 gives origin (49.8, 177.6), xScale 54.8 and yScale 25.32.
        originX = height*0.249f; // x轴的坐标
        originY = getHeight()*0.888f; // y轴的坐标

        xScale =  height*0.274f;// x轴的刻度长度
        yScale = getHeight()*0.1266f;  // y轴的刻度长度
        xAxisLength = height*1.865f; // x轴的长度
        yAxisLength = height*0.755f; // y轴的长度

        axisStrokeWidth = height*0.005f; // 轴线宽度
        lineStrokeWidth = height*0.007f; // 折线宽度

        titleTextSize = height*0.099f; // 时间，强度文本大小

        tickTextSize = height*0.075f;// 刻度文本大小

        tickLength = height*0.0025f; //轴的小刻度的长度

        gridOffset = axisStrokeWidth; //水平线和Y轴之间的距离

        arrowSize = height*0.015f; //时间轴箭头

        xLabelOffset = height*0.0249f; //时间

        yLabelOffset = height*0.0298f; //箭头和数值偏移量

        titleOffset = height*0.0373f; //时间和强度偏移量

        tickLabelOffset = height*0.087f; //轴数值和轴偏移量


        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yAxisLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + tickLength);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowSize);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + xLabelOffset);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + yLabelOffset);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + tickLabelOffset);


        // The paints must follow the size computations above, and drawing the data last puts it
        // over the axes and grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawDataLines(canvas);
        }
    }

    /**
     * Plain delegation, so layout parameters decide the size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Null input keeps the previous list, yet the view is still invalidated and redrawn. The list
     * is stored by reference, so edits made to it later appear on the next draw.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
