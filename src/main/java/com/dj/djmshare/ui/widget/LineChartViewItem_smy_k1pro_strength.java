/*
 * Draws a fixed-scale chart on a custom view. It shows an x axis labelled 0 to 30 and a y axis
 * labelled 10 to 60, each with a two-stroke arrowhead and a title, plus horizontal grid lines and
 * the stored points as a step line. Each draw first recomputes every size, offset, stroke width
 * and text size as a fixed fraction of the view height alone. It then rebuilds the paints and
 * draws the x axis, the y axis and, once setData has stored a list, the points.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.List;

public class LineChartViewItem_smy_k1pro_strength extends View {

    private float labelOffset;
    private float overhang;
    private float gridStartOffset;
    private float tickLength;
    private float tickTextOffset;
    private float xLabelOffset;

    private float titleOffset;
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint labelPaint;
    private Paint titlePaint;
    private float originX;
    private float originY;
    private float xScale;
    private float yScale;
    private float xLength;
    private float yLength;
    private String[] xLabels;
    private String[] yLabels;
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float labelTextSize;
    /**
     * Stays null until setData receives a non-null list; onDraw skips the points while it is null.
     */
    private List<Points> points;

    public LineChartViewItem_smy_k1pro_strength(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_smy_k1pro_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    // Draws the data as a step line: across to the next x, then up or down to its y.
    private void drawPoints(Canvas canvas) {
        // Fewer than two points draw nothing; each pass of the loop joins point i-1 to point i.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // Horizontal run at the previous y, from the previous x to the current x; toPixelX
                // clamps both ends, so points past the axis end collapse onto it.
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), linePaint);
                // Vertical run at the current x, from the previous y to the current y. For
                // example, (0, 20) then (300, 40) gives a flat line at 20 across one x step, then
                // a rise to 40.
                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);
            }
        }
    }

    private void initLabels() {
        // Labels sit one xScale apart from the origin, so "30" at 6 * 0.274 = 1.644 times the
        // height falls short of the axis end at 1.865 times the height.
        this.xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        // Index 0 is blank and drawYAxis starts at 1, so the origin gets no y label or grid line;
        // toPixelY puts y = 10 on the "10" line.
        this.yLabels = new String[]{"", "10", "20", "30", "40", "50", "60"};

    }

    private void initPaints() {
        // Must run after onDraw sets the widths and text sizes, since each paint reads them once
        // here; the axis and grid share the axis stroke width.
        float f = this.axisStrokeWidth;
        this.axisPaint = new Paint();
        this.axisPaint.setStrokeWidth(f);
        this.axisPaint.setColor(getContext().getResources().getColor( R.color.DJM_C_FF999999));
        this.gridPaint = new Paint();
        this.gridPaint.setStrokeWidth(f);
        this.gridPaint.setColor(getContext().getResources().getColor( R.color.DJM_C_FFCCCCCC));
        this.linePaint = new Paint();
        this.linePaint.setColor(getContext().getResources().getColor( R.color.DJM_C_FF4DB3B3));
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(this.lineStrokeWidth);
        this.linePaint.setFilterBitmap(false);
        this.titlePaint = new Paint();
        this.titlePaint.setColor(getContext().getResources().getColor( R.color.DJM_C_FF999999));
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setTextSize(this.titleTextSize);
        this.titlePaint.setFilterBitmap(false);
        this.labelPaint = new Paint();
        this.labelPaint.setColor(getContext().getResources().getColor( R.color.DJM_C_FF999999));
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextSize(this.labelTextSize);
        this.labelPaint.setFilterBitmap(false);
    }

    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(this.originX, this.originY, (this.originX + this.xLength) + this.overhang, this.originY, this.axisPaint);
        // Reset on each call because drawYAxis leaves the shared label paint right-aligned.
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < this.xLabels.length; i++) {
            canvas.drawText(this.xLabels[i], this.originX + (((float) i) * this.xScale), this.originY + this.xLabelOffset, this.labelPaint);
        }
        // Two short strokes back from the axis end form the arrowhead: one above the axis and one
        // below, the lower one shifted down by overhang.
        canvas.drawLine(this.originX + this.xLength, this.originY, (this.originX + this.xLength) - this.tickTextOffset, this.originY - this.tickLength, this.axisPaint);
        canvas.drawLine(this.originX + this.xLength, this.originY + this.overhang, (this.originX + this.xLength) - this.tickTextOffset, (this.originY + this.overhang) + this.tickLength, this.axisPaint);
        this.titlePaint.setTextAlign(Paint.Align.LEFT);
        // The title starts labelOffset past the axis end, so the view must be wider than 2.114
        // times its height to show it.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), this.originX + this.xLength + this.labelOffset, this.originY + this.titleOffset, this.titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(this.originX, (this.originY - this.yLength) - this.overhang, this.originX, this.originY, this.axisPaint);
        this.labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < this.yLabels.length; i++) {
            // Right-aligned labels end labelOffset left of the axis; adding tickTextOffset lowers
            // each baseline towards its grid line.
            canvas.drawText(this.yLabels[i], this.originX - this.labelOffset, (this.originY - (this.yScale * ((float) i))) + this.tickTextOffset, this.labelPaint);
            // Grid lines start gridStartOffset right of the axis so they do not overlap the axis
            // line, and they end at the x axis end.
            canvas.drawLine(this.originX + this.gridStartOffset, this.originY - (((float) i) * this.yScale), this.originX + this.xLength, this.originY - (((float) i) * this.yScale), this.gridPaint);
        }
        canvas.drawLine(this.originX, this.originY - this.yLength, this.originX - this.tickLength, (this.originY - this.yLength) + this.tickTextOffset, this.axisPaint);
        canvas.drawLine(this.originX + this.overhang, this.originY - this.yLength, this.originX + this.overhang + this.tickLength, (this.originY - this.yLength) + this.tickTextOffset, this.axisPaint);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Strength), this.originX, (this.originY - this.yLength) - this.titleOffset, this.titlePaint);
    }

    // Maps a value to an x pixel, clamped to the end of the x axis.
    public float toPixelX(float x) {
        // Each 300 units of x is one xScale, which is one label step, so x = 1500 lands on label
        // index 5. Above about 2042 (1.865 / 0.274 * 300) the result is clamped, while negative x
        // is not.
        float pixelX = (this.originX + ((this.xScale * x) / 300.0f));
        return pixelX > this.originX + this.xLength ? this.originX + this.xLength : pixelX;
    }

    public float toPixelY(float y) {
        // Each 10 units of y is one yScale, matching the y labels; nothing is clamped, so y above
        // about 68 (0.755 / 0.111 * 10) lands over the axis top.
        return this.originY - y / 10.0f * this.yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        float width = this.getWidth();
        float height = this.getHeight();
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // Only the height drives the layout and the width is just logged. With height 400: originX
        // 99.6, originY 355.2, xScale 109.6, yScale 44.4, xLength 746, yLength 302.
        this.originX = height * 0.249F;
        this.originY = height * 0.888F;
        this.xScale = height * 0.274F;
        this.yScale = height * 0.111F;
        this.xLength = height * 1.865F;
        this.yLength = height * 0.755F;
        this.axisStrokeWidth = height * 0.005F;
        this.lineStrokeWidth = height * 0.007F;
        this.titleTextSize = height * 0.099F;
        this.labelTextSize = height * 0.075F;
        this.overhang = height * 0.0025F;
        this.gridStartOffset = height * 0.005F;
        this.tickLength = height * 0.015F;
        this.labelOffset = height * 0.0249F;
        this.tickTextOffset = height * 0.0298F;
        this.titleOffset = height * 0.0373F;
        this.xLabelOffset = height * 0.087F;

        LogUtil.info("XPoint-------------\u539f\u70b9\u7684X\u5750\u6807----------" + this.originX);
        LogUtil.info("YPoint-------------\u539f\u70b9\u7684Y\u5750\u6807----------" + this.originY);
        LogUtil.info("XScale-------------X\u7684\u523b\u5ea6\u957f\u5ea6----------" + this.xScale);
        LogUtil.info("YScale-------------Y\u7684\u523b\u5ea6\u957f\u5ea6----------" + this.yScale);
        LogUtil.info("XLength------------X\u8f74\u7684\u957f\u5ea6------------" + this.xLength);
        LogUtil.info("YLength------------Y\u8f74\u7684\u957f\u5ea6------------" + this.yLength);
        LogUtil.info("strokeWidth_01-----\u8f74\u7ebf\u5bbd\u5ea6-------------" + this.axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----\u6298\u7ebf\u5bbd\u5ea6-------------" + this.lineStrokeWidth);
        LogUtil.info("textSize_01--------\u65f6\u95f4\uff0c\u5f3a\u5ea6\u6587\u672c\u5927\u5c0f---" + this.titleTextSize);
        LogUtil.info("textSize_02--------\u523b\u5ea6\u6587\u672c\u5927\u5c0f---------" + this.labelTextSize);
        LogUtil.info("auxiliarySize_01--------\u8f85\u52a9\u5c3a\u5bf8--------" + this.overhang);
        LogUtil.info("auxiliarySize_02--------\u8f85\u52a9\u5c3a\u5bf8--------" + this.gridStartOffset);
        LogUtil.info("auxiliarySize_06--------\u8f85\u52a9\u5c3a\u5bf8--------" + this.tickLength);
        LogUtil.info("auxiliarySize_10--------\u8f85\u52a9\u5c3a\u5bf8--------" + this.labelOffset);
        LogUtil.info("auxiliarySize_12--------\u8f85\u52a9\u5c3a\u5bf8--------" + this.tickTextOffset);
        LogUtil.info("auxiliarySize_15--------\u8f85\u52a9\u5c3a\u5bf8--------" + this.titleOffset);
        LogUtil.info("auxiliarySize_35--------\u8f85\u52a9\u5c3a\u5bf8--------" + this.xLabelOffset);


        // Paints are rebuilt on each draw because their sizes come from the values just computed;
        // the axes go first so the data line is drawn over them.
        this.initPaints();
        this.drawXAxis(canvas);
        this.drawYAxis(canvas);

        if (this.points != null) {
            this.drawPoints(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No size of its own is requested, so the parent must give enough width for the
        // height-driven layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<Points> points) {
        // A null argument keeps the previous list yet still requests a redraw.
        if (points != null) {
            // Held by reference, so later changes to the caller's list appear on the next redraw.
            this.points = points;
        }
        invalidate();
    }
}
