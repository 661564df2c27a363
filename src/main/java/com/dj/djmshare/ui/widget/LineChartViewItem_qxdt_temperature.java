/*
 * Draws a time-versus-temperature chart as a stepped line over a fixed grid. onDraw recomputes
 * every size and position as a fraction of the view's height, then initPaints builds the paints
 * from those sizes, the axes and grid are drawn, and drawData plots the points through scaleX and
 * scaleY. The points list given to setData is the only state shared with callers; until a non-null
 * list arrives only the axes appear.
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

public class LineChartViewItem_qxdt_temperature extends View {

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint labelPaint;
    /**
     * Stays null until setData receives a non-null list, which is why onDraw guards drawData.
     */
    private List<Points> points;
    /**
     * One label per xScale step; scaleX puts 600 data units in each step, so the label "10" sits
     * at x = 600.
     */
    private String[] xLabels;
    /**
     * Index 0 is blank and drawYAxis skips it, so row i (from 1) sits i × yScale above the origin,
     * exactly where scaleY puts y = 10 × i.
     */
    private String[] yLabels;

    //坐标原点的XY
    private float originX,originY;
    //坐标刻度的长度
    private float xScale, yScale;
    //X轴、Y轴长度
    private float xLength,yLength;
    // 画笔的宽度
    private float axisStrokeWidth,lineStrokeWidth;
    //标题文本大小
    private float titleTextSize;
    //刻度文本大小
    private float labelTextSize;
    //辅助尺寸
    private float tickLength,gridOffset,arrowSize,labelGapX,labelGapY,titleOffsetY,xLabelOffsetY;

    public LineChartViewItem_qxdt_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels(); // 初始化标签
    }

    public LineChartViewItem_qxdt_temperature(Context context) {
        super(context);
        initLabels(); // 初始化标签
    }


    private void initLabels() {
        // X 轴标签
        xLabels = new String[]{
                "0",
                "10",
                "20",
                "30",
                "40",
                "50",
                "60"
        };

        // Y 轴标签
        yLabels = new String[]{
                "",  // 空标签
                "10",
                "20",
                "30",
                "40",
                "50",
                "60"
        };
    }



    // 初始化画笔
    private void initPaints() {
        // Runs on every onDraw after the size fields are set; called earlier, every stroke width
        // and text size here would still be zero.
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
        // LIGHTEN blending keeps the lighter of the new color and what is already on the canvas,
        // channel by channel.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);
    }

    /**
     * The axis runs tickLength past xLength; with xScale = 0.274 × height the last label "60"
     * lands at 1.644 × height, inside the 1.865 × height axis.
     */
    private void drawXAxis(Canvas canvas) {
        // 绘制 X 轴
        canvas.drawLine(originX,originY, originX + xLength + tickLength,originY, axisPaint);

        // 绘制 X 轴标签
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, labelPaint);
        }
        //单位向量的箭头
        canvas.drawLine(originX +xLength, originY,originX +xLength-labelGapY, originY -arrowSize,axisPaint);
        // With the previous line this forms the arrowhead at the axis end, one stroke up and one
        // down; the lower one starts tickLength below the axis.
        canvas.drawLine(originX +xLength, originY +tickLength,originX +xLength-labelGapY, originY +tickLength +arrowSize,axisPaint);

        // 绘制 X 轴标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time),originX +xLength +labelGapX, originY +titleOffsetY,titlePaint);
    }


    /**
     * Each row i gets a right-aligned label and a grid line i × yScale above the origin; row 6 is
     * 0.672 × height up, under the axis top at 0.755 × height.
     */
    private void drawYAxis(Canvas canvas) {
        // 绘制 Y 轴
        canvas.drawLine(originX, originY -yLength -tickLength, originX, originY, axisPaint);

        // 绘制 Y 轴标签
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // Adding labelGapY to the baseline pushes the text down so it sits roughly centered on
            // its grid line instead of above it.
            canvas.drawText(yLabels[i], originX -labelGapX, originY - i * yScale + labelGapY, labelPaint);
            canvas.drawLine(originX +gridOffset, originY - i * yScale,originX +xLength, originY - i * yScale,gridPaint);
        }
        //单位向量的箭头
        canvas.drawLine(originX,originY -yLength,originX -arrowSize,originY -yLength +labelGapY,axisPaint);
        canvas.drawLine(originX +tickLength,originY -yLength,originX +tickLength +arrowSize,originY -yLength +labelGapY,axisPaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_rmj_temperature),originX,originY -yLength -titleOffsetY,titlePaint);
    }


    /**
     * 描绘阶梯折线：先水平到下一个点的X，再竖直到下一个点的Y
     */
    private void drawData(Canvas canvas) {
        // Needs two or more points. Each pair draws a horizontal segment at the earlier y out to
        // the later x, then a vertical one to the later y: (0, 20) then (600, 30) runs across on
        // row 2 to the "10" tick, then up to row 3.
        if(points.size()>1)
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()),scaleY(points.get(i - 1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()),scaleY(points.get(i - 1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }
    }

    /**
     * Maps 600 units to one xScale step and clamps at the axis end; since xLength / xScale ≈ 6.81,
     * any x above about 4084 is pinned to originX + xLength. Negative x is not clamped.
     */
    public float scaleX(float x) {
        if ((originX +xScale *x /600)>(originX +xLength)) {
            return originX +xLength;
        }
        return originX +xScale *x /600;
    }

    /**
     * Ten units per yScale step, upward from originY, with no clamp: y above about 67 (0.755 /
     * 0.112 × 10) runs past the top of the y axis.
     */
    public float scaleY(float y) {
        return originY - y /10 * yScale;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //------------自适应------------
        float width =getWidth();
        // Only the height drives layout; width is just logged. The x axis ends about 2.11 × height
        // from the left edge (0.249 + 1.865) before its title, so a narrower view cuts it off.
        float height =getHeight();
        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);

        //坐标轴原点的X坐标
        originX =height *0.249f;
        //坐标轴原点的Y坐标
        originY =height *0.888f;
        //X轴刻度长度
        xScale =height *0.274f;
        //Y轴刻度长度
        yScale =height *0.112f;
        //X轴长度
        xLength =height *1.865f;
        //Y轴长度
        yLength =height *0.755f;
        //轴线宽度
        axisStrokeWidth =height *0.005f;
        //折线宽度
        lineStrokeWidth =height *0.007f;
        //标题文本大小
        titleTextSize =height *0.099f;
        //刻度文本大小
        labelTextSize =height *0.075f;
        //辅助尺寸
        tickLength =height *0.0025f;
        gridOffset =height *0.005f;
        arrowSize = height *0.015f;
        labelGapX =height *0.0249f;
        labelGapY =height *0.0298f;
        titleOffsetY =height *0.0373f;
        xLabelOffsetY =height *0.087f;

        LogUtil.info("XPoint-------------原点的X坐标----------"+originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------"+originY);
        LogUtil.info("XScale-------------X的刻度长度----------"+xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------"+yScale);
        LogUtil.info("XLength------------X轴的长度------------"+xLength);
        LogUtil.info("YLength------------Y轴的长度------------"+yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------"+labelTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+tickLength);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+gridOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowSize);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+labelGapX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+labelGapY);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+xLabelOffsetY);


        //------------绘制------------
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Null here means setData has not yet received a list.
        if (points!=null)
            drawData(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the previous points yet still redraws; a non-null list is kept by
     * reference, so later edits to it show on the next redraw.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points =points;
        }
        invalidate();
    }
}
