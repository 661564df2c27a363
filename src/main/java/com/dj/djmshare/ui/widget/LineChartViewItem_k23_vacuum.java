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
 * Chart view whose whole geometry scales with the view height, so the same layout fits any height.
 * The width is read but never used in any size.
 */
public class LineChartViewItem_k23_vacuum extends View {

    // Sizes below are recomputed from the view height in onDraw
    // Origin of the axes
    private float originX ;
    private float originY ;
    // Distance between two ticks
    private float xScale ;
    private float yScale ;
    // Axis lengths
    private float xAxisLength ;
    private float yAxisLength ;
    // Stroke width of the axes and grid lines
    private float axisStrokeWidth ;
    // Stroke width of the data line
    private float lineStrokeWidth ;
    // Text size of the axis titles
    private float labelTextSize ;
    // Text size of the tick labels
    private float tickTextSize ;
    // Axis overhang and offset of the second arrow stroke
    private float auxTickLength ;
    // Left inset of the horizontal grid lines
    private float tickStartOffset ;
    // Arrow stroke extent across the axis
    private float arrowLength ;
    // Horizontal offset of the X title and the Y tick labels
    private float xTitleOffsetX ;
    // Arrow stroke extent along the axis
    private float arrowWidth ;
    // Vertical offset of the axis titles
    private float xTitleOffsetY ;
    // Vertical offset of the X tick labels below the axis
    private float xLabelOffsetY ;




    // Paints
    private Paint axisPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint xLabelPaint;
    private Paint gridPaint;
    // Tick labels
    private String[] xLabels;
    private String[] yLabels;
    // Data points of the line
    private List<Points> points;

    public LineChartViewItem_k23_vacuum(Context context){
        super(context);
        initLabels();
    }

    public LineChartViewItem_k23_vacuum(Context context, AttributeSet attrs){
        super(context, attrs);
        initLabels();
    }

    /**
     * Initialises the tick labels of both axes.
     */
    private void initLabels(){
        xLabels = new String[]{"0", "5", "10", "15", "20","25", "30"};
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60","70", "80", "90", "100"};
    }

    /**
     * Initialises the paints.
     */
    private void initPaints(){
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
    private void drawXAxis(Canvas canvas){
        canvas.drawLine(originX, originY, originX + xAxisLength+auxTickLength, originY, axisPaint);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, xLabelPaint);
        }
        // Arrow at the end of the X axis
        canvas.drawLine(originX+xAxisLength, originY , originX+xAxisLength-arrowWidth, originY-arrowLength, axisPaint);
        // The second arrow stroke is offset by auxTickLength below the axis, matching the axis
        // line's overhang past xAxisLength.
        canvas.drawLine(originX+xAxisLength, originY+auxTickLength, originX+xAxisLength-arrowWidth, originY+auxTickLength+arrowLength, axisPaint);

        // Title to the right of the X axis end
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX+xAxisLength+xTitleOffsetX, originY+xTitleOffsetY, titlePaint);
    }

    private void drawYAxis(Canvas canvas){
        canvas.drawLine(originX, originY-yAxisLength-auxTickLength, originX, originY, axisPaint);
        // The shared tick paint is switched to right alignment here, so the labels end left of the
        // axis. drawXAxis sets it back to centred.
        xLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // Tick labels and horizontal grid lines
        for (int i = 1; i < yLabels.length; i++) {
            // Index 0 of yLabels is skipped, so no label or grid line is drawn at the origin. The
            // label baseline is shifted down by arrowWidth to sit roughly centred on its grid
            // line.
            canvas.drawText(yLabels[i], originX-xTitleOffsetX, originY-i*yScale+arrowWidth, xLabelPaint);
            canvas.drawLine(originX+tickStartOffset, originY-i* yScale, originX+xAxisLength, originY-i*yScale, gridPaint);
        }

        // Arrow at the top of the Y axis
        canvas.drawLine(originX, originY-yAxisLength, originX-arrowLength, originY-yAxisLength+arrowWidth, axisPaint);
        canvas.drawLine(originX+auxTickLength, originY-yAxisLength, originX+auxTickLength+arrowLength, originY-yAxisLength+arrowWidth, axisPaint);
        // Title above the Y axis
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.vacuum), originX, originY-yAxisLength-xTitleOffsetY, titlePaint);
    }

    /**
     * Maps a data X value to a screen X, clamped to the end of the X axis.
     * @param x
     * @return
     */
    public float scaleX(float x) {
        // One X tick spans 300 data units, so x = 1500 lands on the "5" tick at originX + 5 *
        // xScale. Values past the axis end are clamped to the axis end; negative values are not
        // clamped.
        float value = originX + xScale * x / 300;
       if (value > xAxisLength+originX){
           value = xAxisLength+originX;
       }
        return value;
    }

    public float scaleY(float y) {
        // One Y tick spans 10 data units, so y = 50 lands on the "50" grid line at originY - 5 *
        // yScale. Y is not clamped, so values above 100 draw above the axis arrow.
        float value = originY -  y / 10.0f * yScale;
        return value;
    }

    private void drawDataLines(Canvas canvas) {
        // Step line: horizontal to the next X, then vertical to the next Y
        if (points.size()>1){
            for (int i = 1; i < points.size(); i++) {
                // The horizontal segment keeps the previous Y up to the new X, so each value holds
                // until the next sample.
                canvas.drawLine(scaleX(points.get(i-1).getX()),scaleY(points.get(i-1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i-1).getY()),linePaint);
                // The vertical segment then jumps at the new X from the previous Y to the new Y.
                canvas.drawLine(scaleX(points.get(i).getX()),scaleY(points.get(i-1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i).getY()),linePaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        LogUtil.d("getWidth-----------"+width);
        LogUtil.d("getHeight----------"+height);

        // All sizes are proportional to the view height
        originX = 0.249f * height;
        originY = 0.888f * height;
        xScale = 0.274f * height;
        // Ten grid steps of 0.0666 each reach 0.666 of the height, which stays below the Y axis
        // length of 0.755, so the arrow stands above the "100" line.
        yScale = 0.0666f * height;
        xAxisLength = 1.865f * height;
        yAxisLength = 0.755f * height;
        axisStrokeWidth = 0.005f * height;
        lineStrokeWidth = 0.007f * height;
        labelTextSize = 0.099f * height;
        tickTextSize = 0.075f * height;
        auxTickLength = 0.0025f * height;
        // The grid lines start one axis stroke to the right of the axis, so they do not overdraw
        // it.
        tickStartOffset = axisStrokeWidth;
        arrowLength = 0.015f * height;
        xTitleOffsetX = 0.0249f * height;
        arrowWidth= 0.0298f * height;
        xTitleOffsetY= 0.0373f * height;
        xLabelOffsetY= 0.087F * height;

        LogUtil.d("XPoint-------------\u539f\u70b9\u7684X\u5750\u6807----------"+originX);
        LogUtil.d("YPoint-------------\u539f\u70b9\u7684Y\u5750\u6807----------"+originY);
        LogUtil.d("XScale-------------X\u7684\u523b\u5ea6\u957f\u5ea6----------"+xScale);
        LogUtil.d("YScale-------------Y\u7684\u523b\u5ea6\u957f\u5ea6----------"+yScale);
        LogUtil.d("XLength------------X\u8f74\u7684\u957f\u5ea6------------"+xAxisLength);
        LogUtil.d("YLength------------Y\u8f74\u7684\u957f\u5ea6------------"+yAxisLength);
        LogUtil.d("strokeWidth_01-----\u8f74\u7ebf\u5bbd\u5ea6-------------"+axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----\u6298\u7ebf\u5bbd\u5ea6-------------"+lineStrokeWidth);
        LogUtil.d("textSize_01--------\u65f6\u95f4\uff0c\u5f3a\u5ea6\u6587\u672c\u5927\u5c0f---"+labelTextSize);
        LogUtil.d("textSize_02--------\u523b\u5ea6\u6587\u672c\u5927\u5c0f---------"+tickTextSize);
        LogUtil.d("auxiliarySize_01--------\u8f85\u52a9\u5c3a\u5bf8--------" + auxTickLength);
        LogUtil.d("auxiliarySize_02--------\u8f85\u52a9\u5c3a\u5bf8--------" + tickStartOffset);
        LogUtil.d("auxiliarySize_06--------\u8f85\u52a9\u5c3a\u5bf8--------" + arrowLength);
        LogUtil.d("auxiliarySize_10--------\u8f85\u52a9\u5c3a\u5bf8--------" + xTitleOffsetX);
        LogUtil.d("auxiliarySize_12--------\u8f85\u52a9\u5c3a\u5bf8--------" + arrowWidth);
        LogUtil.d("auxiliarySize_15--------\u8f85\u52a9\u5c3a\u5bf8--------" + xTitleOffsetY);
        LogUtil.d("auxiliarySize_35--------\u8f85\u52a9\u5c3a\u5bf8--------" + xLabelOffsetY);

        // The paints are rebuilt on every draw because their stroke widths and text sizes come
        // from the sizes computed just above. Building them in the constructor would leave them at
        // zero.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Before any non-null data arrives only the axes are drawn.
        if (points!=null){
            drawDataLines(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the data points and redraws; null keeps the previous data.
     * @param points
     */
    public void setData(List<Points> points) {
        // A null argument still triggers a redraw but keeps the old list. The list is stored by
        // reference, so later changes to it show on the next draw.
        if (points!=null){
            this.points = points;
        }
        invalidate();
    }
}
