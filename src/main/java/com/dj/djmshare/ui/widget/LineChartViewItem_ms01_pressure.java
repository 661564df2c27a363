/*
 * Draws a fixed-layout step chart on a View: grey axes with arrowheads, five X tick labels, grid
 * lines at five Y levels, and a teal line through the points passed to setData. Every onDraw first
 * recomputes all geometry from the view height alone. It then builds the paints from those sizes,
 * draws the X axis and the Y axis, and draws the data when a list has been set. setData stores the
 * list and invalidates, so the next onDraw picks it up. toPixelX and toPixelY read originX,
 * originY, xScale and yScale, so they give meaningful pixels only after the first onDraw has set
 * them.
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

public class LineChartViewItem_ms01_pressure extends View {
    /**
     * Geometry fields, all overwritten at the start of each onDraw as multiples of the height;
     * they are zero before the first draw.
     */
    private float originX, originY;
    private float xScale, yScale;
    private float xLength, yLength;
    private String[] xLabels, yLabels;
    /**
     * Caller's list, kept by reference; stays null until setData receives a non-null list.
     */
    private List<Points> points;
    private Paint axisPaint, gridPaint, linePaint, titlePaint, tickPaint;
    private float lineStrokeWidth, axisStrokeWidth;
    private float axisOffset, gridOffset,
            arrowLength, arrowWidth,
            labelOffsetX, tickLabelOffsetY, titleOffsetY,
            titleTextSize, tickTextSize;

    public LineChartViewItem_ms01_pressure(Context context, AttributeSet set) {
        super(context, set);
        initLabels();
    }

    public LineChartViewItem_ms01_pressure(Context context) {
        super(context);
        initLabels();
    }

    private void initLabels() {
        // Label i is drawn at originX + xScale * i, so five labels span four tick spacings.
        xLabels = new String[]{"0", "5", "10", "15", "20"};
        // Index 0 is skipped by drawYAxis, so the origin gets no Y label and no grid line.
        yLabels = new String[]{"", "-20", "-10", "0", "10", "20"};
    }

    /**
     * Called from onDraw after the sizes are computed, because stroke widths and text sizes are
     * read here; calling it earlier would build paints with zero sizes.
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

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);
    }

    /**
     * Text alignment is set on the shared tickPaint here because drawYAxis leaves it
     * right-aligned.
     */
    private void drawXAxis(Canvas canvas) {
        // 坐标轴
        canvas.drawLine(originX, originY, originX + xLength + axisOffset, originY, axisPaint);

        // 标签
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + xScale * i, originY + tickLabelOffsetY, tickPaint);
        }

        // 箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - arrowLength, axisPaint);
        // The second arrow stroke starts axisOffset lower and mirrors the first one downward, so
        // the two together form the arrowhead.
        canvas.drawLine(originX + xLength, originY + axisOffset, originX + xLength - arrowWidth, originY + axisOffset + arrowLength, axisPaint);

        //单位
        titlePaint.setTextAlign(Paint.Align.LEFT);
        String title = getContext().getString(R.string.djm_smy_record_Time);
        canvas.drawText(title, originX + xLength + labelOffsetX, originY + titleOffsetY, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        // 坐标轴
        canvas.drawLine(originX, originY - yLength - axisOffset, originX, originY, axisPaint);

        // 标签&网格
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 leaves level 0 to the axis itself; level i sits yScale * i above the
        // origin.
        for (int i = 1; i < yLabels.length; i++) {
            // Labels are right-aligned a small gap left of the axis and lowered by arrowWidth so
            // the text sits beside its grid line.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - yScale * i + arrowWidth, tickPaint);
            canvas.drawLine(originX + gridOffset, originY - yScale * i, originX + xLength, originY - yScale * i, gridPaint);
        }

        // 箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowLength, originY - yLength + arrowWidth, axisPaint);
        canvas.drawLine(originX + axisOffset, originY - yLength, originX + axisOffset + arrowLength, originY - yLength + arrowWidth, axisPaint);

        // 单位
        titlePaint.setTextAlign(Paint.Align.CENTER);
        String title = getContext().getString(R.string.djm_ms01_record_pressure);
        canvas.drawText(title, originX, originY - yLength - titleOffsetY, titlePaint);
    }

    /**
     * Maps a data X to pixels at 300 units per tick, capped at the axis end; with h = 300, x = 600
     * gives 74.7 + 126 * 2 = 326.7, and any x above about 1332 stops at 74.7 + 559.5 = 634.2.
     */
    public float toPixelX(float x) {
        float pixelX = originX + xScale * x/300;
        return pixelX > (originX + xLength) ? (originX + xLength) : pixelX;
    }

    /**
     * Caps y at 40 and places y at (1 + y / 10) ticks above the origin. y = 10 lands two ticks up,
     * and 40 or more lands five ticks up on the top grid line. There is no lower cap, so values
     * below -10 fall under the X axis.
     */
    public float toPixelY(float y) {
        float setY = y > 40 ? 40 : y;
        float pixelY = originY - yScale * (1 + (setY) / 10);
        return pixelY;
    }

    /**
     * Draws a staircase: each step runs flat at the previous y out to the new x, then straight up
     * or down to the new y.
     */
    private void drawData(Canvas canvas) {
        // With fewer than two points nothing is drawn, so an empty list is accepted.
        if (points.size() > 1) {
            for (int j = 1; j < points.size(); j++) {
                {//横段线
                    canvas.drawLine(toPixelX(points.get(j - 1).getX()), toPixelY(points.get(j - 1).getY()),
                            toPixelX(points.get(j).getX()), toPixelY(points.get(j - 1).getY()), linePaint);
                }
                {//纵段线
                    // The vertical part is drawn at the current point's x, joining the end of the
                    // flat segment above it.
                    canvas.drawLine(toPixelX(points.get(j).getX()), toPixelY(points.get(j - 1).getY()),
                            toPixelX(points.get(j).getX()), toPixelY(points.get(j).getY()), linePaint);

                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        LogUtil.info("getWidth-----------" + w);
        LogUtil.info("getHeight----------" + h);

        /**坐标轴参考值（X,Y 轴原点向右向上为正，向左向下为负）*/
        originX = 0.249F * h;    //原点的X坐标
        // With h = 300 these give an origin at (74.7, 266.4), ticks 126 px apart on X and 39.96 px
        // apart on Y, and axes 559.5 px and 226.5 px long; the width is only logged.
        originY = 0.888F * h;    //原点的Y坐标
        xScale = 0.42F * h;     //X的刻度长度
        yScale = 0.1332F * h;    //Y的刻度长度
        xLength = 1.865F * h;   //X轴的长度
        yLength = 0.755F * h;     //Y轴的长度

        /**尺寸（宽，高）*/
        axisStrokeWidth = 0.005F * h;   //轴线宽度
        lineStrokeWidth = 0.007F * h;   //折线宽度 strokeWidth_02
        titleTextSize = 0.099F * h;       //标签文本大小 textSize_01
        tickTextSize = 0.075F * h;        //刻度文本大小 textSize_02

        /**位置（数值为像素值）*/
        axisOffset = 0.0025F * h;          //对称轴偏移值
        gridOffset = 0.005F * h;           //网格偏移值
        arrowLength = 0.015F * h;          //箭头长度
        labelOffsetX = 0.0249F * h;         //X轴标签偏移
        arrowWidth = 0.0298F * h;         //箭头宽度
        titleOffsetY = 0.0373F * h;       //标签标题偏移
        tickLabelOffsetY = h * 0.087F;   //刻度标签偏移

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOffset);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + tickLabelOffsetY);

        // Paints are rebuilt on every draw so they match the stroke widths and text sizes for the
        // current height.
        initPaints();

        drawXAxis(canvas);
        drawYAxis(canvas);

        // Axes are drawn even with no data; drawData itself assumes a non-null list.
        if (points != null) {
            drawData(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the previous list but still requests a redraw.
     */
    public void setData(List<Points> value) {
        if (value != null) {
            points = value;
        }
        invalidate();
    }
}
