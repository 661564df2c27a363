/*
 * Draws a project-mode chart over time as a custom view. Time runs along x; the y axis carries one
 * string label per mode, with a grey grid line at each. Data points appear as orange dots joined
 * by a stepped line. onDraw derives all sizes from the view height, rebuilds the paints, draws
 * both axes, then draws lines and points when data exists. setData clamps each y value to at most
 * 5, stores a new list and requests a redraw. toPixelX maps 300 x units to one tick and pins
 * values past the axis end.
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

import java.util.ArrayList;
import java.util.List;

public class LineChartViewItem_h14_project extends View {

    private String[] xLabels;
    private String[] yLabels;
    private float originX, originY;
    private float xScale, yScale;
    private float xLength, yLength;
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint pointPaint;
    private Paint titlePaint;
    private Paint tickPaint;
    /**
     * Stays null until setData receives a non-null list; onDraw checks for this before drawing
     * data.
     */
    private List<Points> points;
    private float strokeWidth;
    private float labelOffsetY;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float tickTextSize;
    private float pointRadius;
    private float axisOffset;
    private float tickOffset;
    private float tickLength;
    private float labelOffsetX;
    private float titleOffsetY;
    private float tickLabelOffsetY;

    public LineChartViewItem_h14_project(Context context) {
        super(context);
        initLabels();
    }

    /**
     * Each point gets a filled circle of radius pointRadius at its mapped position.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    /**
     * Same staircase as in the power chart: a horizontal run at the previous y up to the new x,
     * then a vertical riser to the new y.
     */
    private void drawLines(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), //第i-1个数据点的x像素值
                        toPixelY(points.get(i - 1).getY()), // 第i-1个数据点的y像素值
                        toPixelX(points.get(i).getX()),  // 第i个数据点的x像素值
                        toPixelY(points.get(i - 1).getY()), // 第i-1个数据点的y像素值
                        linePaint);
                canvas.drawLine(toPixelX(points.get(i).getX()),  // 第i个数据点的x像素值
                        toPixelY(points.get(i - 1).getY()), // 第i-1个数据点的y像素值
                        toPixelX(points.get(i).getX()),  // 第i个数据点的x像素值
                        toPixelY(points.get(i).getY()),  // 第i个数据点的y的像素值
                        linePaint);
            }
        }
    }

    private void initLabels() {
        // Nine labels, 0 to 40 in steps of 5, placed exactly i*xScale from the origin. With
        // toPixelX at 300 units per tick, each label step covers 300 x units.
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30", "35", "40"};
        // Index 0 is empty and is skipped by the y-axis loop. Indices 1 to 4 are drawn 1 to 4
        // ticks up, matching toPixelY for y values 1 to 4.
        yLabels = new String[]{"", getContext().getString(R.string.djm_h14_record_zxt_mode_01)
                , getContext().getString(R.string.djm_h14_record_zxt_mode_02)
                , getContext().getString(R.string.djm_h14_record_zxt_mode_03)
                ,getContext().getString(R.string.djm_h14_record_zxt_mode_04)};
    }

    /**
     * The paints are rebuilt on each draw, after onDraw has set the sizes they read.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(strokeWidth );
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(strokeWidth );
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));// 设置绿色
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth );
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));// 设置橙色点
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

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
     * Draws the x axis, its tick labels centred under each tick, a two-stroke arrowhead and the
     * time title past the right end of the axis.
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + xLength+axisOffset, originY, axisPaint);
        // tickPaint is shared with drawYAxis, which switches it to right alignment. Each method
        // therefore sets the alignment it needs before drawing text.
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + tickLabelOffsetY, tickPaint);
        }
        canvas.drawLine(originX + xLength , originY, originX + xLength - labelOffsetY, originY - tickLength, axisPaint);
        canvas.drawLine(originX + xLength , originY + axisOffset, originX + xLength - labelOffsetY, originY + axisOffset + tickLength, axisPaint);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffsetX, originY + titleOffsetY, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength-axisOffset, originX, originY, axisPaint);
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Starts at 1 to skip the empty label. Grid lines begin tickOffset right of the axis so
        // they do not overdraw it.
        for (int i = 1; i < yLabels.length; i++) {
            // labelOffsetY moves each label down toward its grid line.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - yScale * i+labelOffsetY, tickPaint);
            // 绘制y轴位置的水平灰线
            canvas.drawLine(originX + tickOffset, originY - yScale * i, originX + xLength, originY - yScale * i, gridPaint);
        }

        canvas.drawLine(originX, originY - yLength,  originX-tickLength,originY-yLength+labelOffsetY,axisPaint);
        canvas.drawLine(originX+axisOffset, originY - yLength,  originX+axisOffset+tickLength,originY-yLength+labelOffsetY,axisPaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.project), originX , originY - yLength - titleOffsetY, titlePaint);
    }

    /**
     * Example: value 600 maps to originX + 2*xScale, under the label "10". Since xLength/xScale ≈
     * 8.33 ticks, any value above about 2497 is pinned to the axis end.
     */
    public float toPixelX(float value) {
        float x = originX + (xScale * value / 300);
        return x>originX+ xLength?originX+ xLength:x;

    }

    /**
     * One tick per unit. setData caps y at 5, which maps to 5*0.1332h ≈ 0.666h above the origin,
     * still below the axis top at 0.755h.
     */
    public float toPixelY(float value) {
        return originY - value * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = (float) getWidth();
        float height = (float) getHeight();
        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        // Layout uses only height; the x axis ends near 2.11h, so the view must be at least about
        // that wide.
        originX = height * 0.249f;
        originY = height * 0.888f;
        xScale = height * 0.2240f;
        yScale = height * 0.1332f;
        xLength = height* 1.865f;
        yLength = height * 0.755f;
        strokeWidth = height * 0.005f;
        lineStrokeWidth = height * 0.007f;
        titleTextSize = height * 0.099f;
        tickTextSize = height * 0.0750f;
        pointRadius = height * 0.015f;
        axisOffset = strokeWidth * 0.5f;
        tickOffset = strokeWidth ;
        tickLength = pointRadius*1f;
        labelOffsetX = height * 0.0249f;
        labelOffsetY = height * 0.0298f;
        titleOffsetY = height * 0.0373f;
        tickLabelOffsetY = height * 0.087f;


        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + strokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.d("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + axisOffset);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + tickOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + tickLength);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + labelOffsetY);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + tickLabelOffsetY);
        // Paints are built only after the sizes above are known.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Lines are drawn before points so the dots sit on top of the steps.
        if (points != null) {
            drawLines(canvas);
            drawPoints(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * A null argument leaves the current points unchanged but still triggers a redraw.
     */
    public void setData(List<Points> points) {

        //Y坐标大于5.0的数据改为5.0
        if (points != null) {
            // Builds new Points rather than editing the caller's objects, so clamping never alters
            // the caller's data. Example: (600, 7) is stored as (600, 5), while (600, 3) is kept
            // as is.
            List<Points> mPoints = new ArrayList<>();
            for(int i = 0;i<points.size();i++){
                if(points.get(i).getY() <= 5f){
                    mPoints.add(new Points(points.get(i).getX(),points.get(i).getY()));
                }else {
                    mPoints.add(new Points(points.get(i).getX(),5f));
                }
            }
            this.points = mPoints;
        }
        invalidate();
    }

    public LineChartViewItem_h14_project(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }
}
