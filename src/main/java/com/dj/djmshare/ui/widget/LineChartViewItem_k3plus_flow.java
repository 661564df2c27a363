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
 * Same layout as the vacuum chart, but with four Y levels, data point circles and a slower X
 * scale.
 */
public class LineChartViewItem_k3plus_flow extends View {

    // Sizes below are recomputed from the view height in onDraw
    // Origin of the axes
    private float originX;
    private float originY;
    // Distance between two ticks
    private float xScale;
    private float yScale;
    // Axis lengths
    private float xAxisLength;
    private float yAxisLength;
    // Stroke width of the axes and grid lines
    private float axisStrokeWidth;
    // Stroke width of the data line
    private float lineStrokeWidth;
    // Text size of the axis titles
    private float labelTextSize;
    // Text size of the tick labels
    private float tickTextSize;
    // Radius of the data point circles
    private float pointRadius;
    // Auxiliary sizes
    private float auxTickLength;
    private float tickStartOffset;
    private float tickLength;
    private float yLabelOffsetX;
    private float arrowWidth;
    private float xTitleOffsetY;
    private float xLabelOffsetY;

    // Paints
    private Paint axisPaint;
    private Paint linePaint;
    private Paint pointPaint;
    private Paint titlePaint;
    private Paint xLabelPaint;
    private Paint gridPaint;
    // Tick labels
    private String[] xLabels;
    private String[] yLabels;
    // Data points of the line
    private List<Points> points;

    public LineChartViewItem_k3plus_flow(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_k3plus_flow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Draws a circle at every data point.
     *
     * @param canvas
     */
    private void drawPoints(Canvas canvas) {
        // An empty list draws no circles, and a single point still gets its circle even though no
        // line is drawn.
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    /**
     * Connects the data points with a step line.
     *
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        // Horizontal to the next X, then vertical to the next Y
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * Initialises the tick labels of both axes.
     */
    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Index 0 is empty and is skipped when drawing, so the four visible labels sit on grid
        // lines 1 to 4.
        yLabels = new String[]{"", "\u2160", "\u2161", "\u2162", "\u2163"};
    }

    /**
     * Initialises the paints.
     */
    private void initPaints() {
        // Axes
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // Grid lines
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // Data line
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);

        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        // Data points
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

        // Axis titles
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(labelTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        // Tick labels
        xLabelPaint = new Paint();
        xLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setTextSize(tickTextSize);
        xLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xLabelPaint.setFilterBitmap(false);
    }

    /**
     * Draws the X axis with its tick labels, arrow and title.
     * Screen coordinates: Y grows downwards, X grows to the right.
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + xAxisLength+auxTickLength, originY, axisPaint);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, xLabelPaint);
        }
        // Arrow at the end of the X axis
        canvas.drawLine(originX+xAxisLength, originY , originX+xAxisLength-arrowWidth, originY-tickLength, axisPaint);
        canvas.drawLine(originX+xAxisLength, originY+auxTickLength, originX+xAxisLength-arrowWidth, originY+auxTickLength+tickLength, axisPaint);

        // Title to the right of the X axis end
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX+xAxisLength+yLabelOffsetX, originY+xTitleOffsetY, titlePaint);
    }

    /**
     * Draws the Y axis with its tick labels, grid lines, arrow and title.
     *
     * @param canvas
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY-yAxisLength-auxTickLength, originX, originY, axisPaint);
        // The tick paint is switched to right alignment for the Y labels. drawXAxis runs first and
        // sets it to centred, so this order matters.
        xLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // Tick labels and horizontal grid lines
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX-yLabelOffsetX, originY-i*yScale+arrowWidth, xLabelPaint);
            canvas.drawLine(originX+tickStartOffset, originY-i* yScale, originX+xAxisLength, originY-i*yScale, gridPaint);
        }
        // Arrow at the top of the Y axis
        canvas.drawLine(originX, originY-yAxisLength, originX-tickLength, originY-yAxisLength+arrowWidth, axisPaint);
        canvas.drawLine(originX+auxTickLength, originY-yAxisLength, originX+auxTickLength+tickLength, originY-yAxisLength+arrowWidth, axisPaint);
        // Title above the Y axis
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.flow), originX, originY-yAxisLength-xTitleOffsetY, titlePaint);
    }

    /**
     * Maps a data X value to a screen X, clamped to the end of the X axis.
     *
     * @param x
     * @return
     */
    public float scaleX(float x) {
        // One X tick spans 600 data units, so x = 3000 lands on the "50" tick. Values past the
        // axis end are clamped, and negative values are not.
        float value = originX + xScale * x / 600;
       if (value > xAxisLength+originX){
           value = xAxisLength+originX;
       }
        return value;
    }

    /**
     * Maps a data Y value to a screen Y.
     *
     * @param y
     * @return
     */
    public float scaleY(float y) {
        // One Y unit equals one grid step, so y = 2 lands on the second grid line. The step is
        // 0.1665 of the height, so y = 4 reaches 0.666 of the height, below the axis end of 0.755.
        float value = originY - y * yScale;
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);
        // All sizes are proportional to the view height
        originX = 0.249f * height;
        originY = 0.888f * height;
        xScale = 0.274f * height;
        yScale = 0.1665f * height;
        xAxisLength = 1.865f * height;
        yAxisLength = 0.755f * height;
        axisStrokeWidth = 0.005f * height;
        lineStrokeWidth = 0.007f * height;
        labelTextSize = 0.099f * height;
        tickTextSize = 0.075f * height;
        pointRadius = 0.015f * height;
        auxTickLength = 0.0025f * height;
        tickStartOffset = axisStrokeWidth;
        // The arrow strokes reuse the point radius as their extent across the axis.
        tickLength = pointRadius;
        yLabelOffsetX = 0.0249f * height;
        arrowWidth = 0.0298f * height;
        xTitleOffsetY = 0.0373f * height;
        xLabelOffsetY = 0.087F * height;

        LogUtil.d("XPoint-------------\u539f\u70b9\u7684X\u5750\u6807----------" + originX);
        LogUtil.d("YPoint-------------\u539f\u70b9\u7684Y\u5750\u6807----------" + originY);
        LogUtil.d("XScale-------------X\u7684\u523b\u5ea6\u957f\u5ea6----------" + xScale);
        LogUtil.d("YScale-------------Y\u7684\u523b\u5ea6\u957f\u5ea6----------" + yScale);
        LogUtil.d("XLength------------X\u8f74\u7684\u957f\u5ea6------------" + xAxisLength);
        LogUtil.d("YLength------------Y\u8f74\u7684\u957f\u5ea6------------" + yAxisLength);
        LogUtil.d("strokeWidth_01-----\u8f74\u7ebf\u5bbd\u5ea6-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----\u6298\u7ebf\u5bbd\u5ea6-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------\u65f6\u95f4\uff0c\u5f3a\u5ea6\u6587\u672c\u5927\u5c0f---" + labelTextSize);
        LogUtil.d("textSize_02--------\u523b\u5ea6\u6587\u672c\u5927\u5c0f---------" + tickTextSize);
        LogUtil.d("textSize_03--------\u5706\u70b9\u534a\u5f84-------------" + pointRadius);
        LogUtil.d("auxiliarySize_01--------\u8f85\u52a9\u5c3a\u5bf8--------" + auxTickLength);
        LogUtil.d("auxiliarySize_02--------\u8f85\u52a9\u5c3a\u5bf8--------" + tickStartOffset);
        LogUtil.d("auxiliarySize_06--------\u8f85\u52a9\u5c3a\u5bf8--------" + tickLength);
        LogUtil.d("auxiliarySize_10--------\u8f85\u52a9\u5c3a\u5bf8--------" + yLabelOffsetX);
        LogUtil.d("auxiliarySize_12--------\u8f85\u52a9\u5c3a\u5bf8--------" + arrowWidth);
        LogUtil.d("auxiliarySize_15--------\u8f85\u52a9\u5c3a\u5bf8--------" + xTitleOffsetY);
        LogUtil.d("auxiliarySize_35--------\u8f85\u52a9\u5c3a\u5bf8--------" + xLabelOffsetY);

        // The paints must be built after the sizes above, because they read the stroke widths and
        // text sizes.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            // The lines are drawn before the points so the circles sit on top of the line ends.
            drawLines(canvas);
            drawPoints(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the data points and redraws; null keeps the previous data.
     *
     * @param points
     */
    public void setData(List<Points> points) {
        // A null argument still triggers a redraw but keeps the old list. The list is stored by
        // reference, not copied.
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
