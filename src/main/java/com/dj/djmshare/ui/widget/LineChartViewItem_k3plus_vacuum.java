/*
 * Draws a step-shaped line chart of values over time on a canvas, with labelled axes, arrowheads
 * and horizontal grid lines, and titles the y axis from the vacuum string resource. Callers pass a
 * list of Points to setData, which stores it and asks for a redraw. onDraw then derives every size
 * and position from the view height, rebuilds the paints from those sizes, and draws the x axis,
 * the y axis and finally the data. scaleX and scaleY turn data values into pixels using the same
 * origin and tick spacing the axes use, so plotted values line up with the labels.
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

public class LineChartViewItem_k3plus_vacuum extends View {

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titleTextPaint;
    private Paint tickTextPaint;

    /**
     * Layout values below are recomputed at the start of each onDraw, so they are zero until the
     * first draw, and scaleX or scaleY called earlier return 0.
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
     * Tick label texts: yLabels[0] is blank and never drawn because the y loop starts at 1, so
     * label i sits i ticks above the origin.
     */
    private String[] xLabels;
    private String[] yLabels;

    /**
     * Data to plot, held by reference from setData; while it is null onDraw skips the data and
     * draws only the axes.
     */
    private List<Points> points;

    public LineChartViewItem_k3plus_vacuum(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_k3plus_vacuum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }


    /**
     * Draws each consecutive pair as a step: a horizontal segment at the earlier point's height
     * from its x to the later point's x, then a vertical riser at the later x from the earlier
     * height to the later one. Fewer than two points draw nothing. Example: (0, 20) then (600, 50)
     * gives a flat line at 20 from label 0 to label 10, then a rise to the 50 grid line.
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
                // The stop height also reads point i-1, which keeps this first segment horizontal.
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
     * Fixed labels: seven x ticks from 0 to 60 in steps of 10 and y ticks from 10 to 100. They
     * must agree with the divisors in scaleX (600 per tick) and scaleY (10 per tick) for values to
     * land on the matching labels.
     */
    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
    }

    /**
     * Rebuilt on every draw because stroke widths and text sizes come from fields that onDraw has
     * just set from the height; if this ran before those fields were set, widths and sizes would
     * be zero.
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
     * Draws the axis line from the origin, extended by tickLength, then centred labels one xScale
     * apart starting at the origin. Next come two strokes forming the arrowhead at the axis end,
     * each reaching back by yLabelOffset and out by arrowSize, and finally the time title to the
     * right of the arrow.
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, (originX + xAxisLength) + tickLength, originY, axisPaint);
        // tickTextPaint is shared with drawYAxis, which switches it to right alignment, so the
        // alignment has to be set here before each use.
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
     * For each label index from 1, draws a right-aligned value left of the axis and a grid line at
     * the same height. Each grid line starts gridOffset to the right of the axis so it does not
     * cover the axis stroke. Ten lines reach 0.666 of the height, below the axis top at 0.755, and
     * above them sit the arrowhead and the centred title.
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
        canvas.drawText(getContext().getString(R.string.vacuum), originX, (originY - yAxisLength) - titleOffset, titleTextPaint);

    }

    /**
     * Uses 600 data units per tick, so x = 1200 lands two ticks right of the origin, under label
     * 20. Positions past the axis end are clamped to it. Because the axis is 1.865h long and a
     * tick is 0.274h, any x above about 4084 draws at the end. Negative x is not clamped.
     */
    public float scaleX(float x) {
        float xPoint = (xScale * x / 600) + originX;
        if (xPoint > originX + xAxisLength) {
            xPoint = originX + xAxisLength;
        }
        return xPoint;
    }

    /**
     * Uses 10 units per tick upward from the origin, so y = 50 sits on the 50 grid line. There is
     * no clamping: values above 100 go past the top grid line, and negative values go below the x
     * axis.
     */
    public float scaleY(float y) {
        return originY - ((y / 10f) * yScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        // Every position, including horizontal ones, is a fraction of the height, and the width is
        // only logged. Example: height 200 gives origin (49.8, 177.6), xScale 54.8 and yScale
        // 13.32.
        originX = height*0.249f; // x轴的坐标
        originY = getHeight()*0.888f; // y轴的坐标

        xScale =  height*0.274f;// x轴的刻度长度
        yScale = getHeight()*0.0666f;  // y轴的刻度长度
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


        // Order matters: the paints need the sizes computed above, and the data is drawn last so
        // it lies over the axes and grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawDataLines(canvas);
        }
    }

    /**
     * Delegates to the default measurement, so the size comes from the layout parameters.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null list is ignored and the previous data stays, but invalidate still runs, so the view
     * redraws either way. The list is kept by reference, so later changes to it show on the next
     * draw.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
