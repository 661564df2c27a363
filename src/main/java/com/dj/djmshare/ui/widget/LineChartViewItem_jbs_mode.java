/*
 * Draws a static chart as an Android View: a horizontal axis with ticks 0 to 20000, a vertical
 * axis whose nine tick rows carry text from string resources, grid lines, and the data as a
 * staircase of line segments with a dot on each point. onDraw recomputes every size and position
 * from the view height. It then rebuilds the paints from those sizes and draws the axes, the lines
 * and the points in that order, so later layers paint over earlier ones. setData hands in the list
 * and requests a redraw. toScreenX and toScreenY map data values to pixels using the geometry
 * fields that onDraw last set.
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

public class LineChartViewItem_jbs_mode extends View {

    /**
     * Layout geometry in pixels, all zero until the first onDraw sets it from the height, so
     * toScreenX and toScreenY return 0 before then.
     */
    private float originX,originY;
    private float xScale, yScale;
    private float xLength, yLength;
    /**
     * Stroke widths, text sizes and dot radius; initPaints reads these, so they must be set before
     * it runs.
     */
    private float axisStrokeWidth,lineStrokeWidth,titleTextSize,tickTextSize,pointRadius;
    /**
     * Small offsets for tick labels, arrows and titles; xTitleX also serves as the gap between the
     * Y axis and its right-aligned labels, and arrowLength as the downward shift of those labels.
     */
    private float tickLength,gridInset,arrowWidth,xTitleX, arrowLength, titleOffsetY,xLabelOffset;
    /**
     * Index 0 of yLabels is a blank placeholder that drawYAxis skips, so entry n labels tick row
     * n.
     */
    private String[] xLabels,yLabels;
    private Paint axisPaint,gridPaint,linePaint,pointPaint,titlePaint,tickPaint;
    /**
     * Held by reference as handed to setData; null until then, which makes onDraw skip the data
     * layers.
     */
    private List<Points> points;


    public LineChartViewItem_jbs_mode(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_jbs_mode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }


    /**
     * 画点集合
     *
     * @param canvas
     */
    private void drawPoints(Canvas canvas) {
        // The size check makes an empty list draw nothing; each point becomes a circle of
        // pointRadius centred on its mapped position.
        if (points.size() > 0) {
            for (int index = 0; index < points.size(); index++) {
                Points pt = points.get(index);
                float x = toScreenX(pt.getX());
                float y = toScreenY(pt.getY());
                canvas.drawCircle(x, y, pointRadius, pointPaint);
            }
        }
    }

    /**
     * 画两点之间的连线集合（先横线后竖线的阶梯线）
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        // Needs at least two points. For each consecutive pair a horizontal segment runs at the
        // earlier point's height up to the later x, then a vertical one moves to the later height.
        // For example, (0,2) then (5000,4) gives a flat run at 2 up to 5000 and a rise to 4 there.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                //x轴坐标
                float xStartPos = toScreenX(points.get(i - 1).getX());
                //y2的坐标
                float y2StartPos = toScreenY(points.get(i - 1).getY());
                float xEndPos = toScreenX(points.get(i).getX());
                float yEndPos = toScreenY(points.get(i).getY());
                //画线横线
                canvas.drawLine(xStartPos, y2StartPos, xEndPos, y2StartPos, linePaint);
                //竖线
                canvas.drawLine(xEndPos, y2StartPos, xEndPos, yEndPos, linePaint);
            }

        }
    }

    /**
     * 初始化定义刻度文本
     */
    private void initLabels() {
        // Five labels spaced one xScale apart, each step standing for 5000 units as toScreenX
        // assumes.
        xLabels = new String[]{"0", "5000", "10000", "15000", "20000"};
        // Read through getContext, so the constructor's Context must already be set; nine resource
        // strings fill rows 1 to 9, each row one unit of y in toScreenY.
        yLabels = new String[]{"",getContext().getString(R.string.djm_jbs_record_zxt_mode_01),
                getContext().getString(R.string.djm_jbs_record_zxt_mode_02),getContext().getString(R.string.djm_jbs_record_zxt_mode_03),
                getContext().getString(R.string.djm_jbs_record_zxt_mode_04),getContext().getString(R.string.djm_jbs_record_zxt_mode_05),
                getContext().getString(R.string.djm_jbs_record_zxt_mode_06),getContext().getString(R.string.djm_jbs_record_zxt_mode_07),
                getContext().getString(R.string.djm_jbs_record_zxt_mode_08),getContext().getString(R.string.djm_jbs_record_zxt_mode_09)};
    }


    /**
     * 定义画笔
     */
    private void initPaints() {
        // New Paint objects on every draw pick up the stroke widths and text sizes that onDraw has
        // just computed from the height.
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
        // LIGHTEN keeps the lighter of source and destination per channel where the line overlaps
        // earlier drawing.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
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
     * 画X轴
     * @param canvas
     */
    private void drawXAxis(Canvas canvas) {
        // X axis
        canvas.drawLine(originX, originY, originX + xLength + tickLength, originY, axisPaint);
        // X ticks
        int count = 0;

        // tickPaint is shared with drawYAxis, which sets RIGHT; each axis sets its own alignment
        // before drawing text, so the call order does not change the result.
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (String label : xLabels) {
            // Label k is centred at originX + k * xScale and dropped xLabelOffset below the axis.
            canvas.drawText(label, originX + xScale * count, originY + xLabelOffset, tickPaint);
            count++;
        }
        // X arrows
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength,
                originY - arrowWidth, axisPaint);
        // The second arrow stroke starts tickLength below the axis and slants down, mirroring the
        // one above.
        canvas.drawLine(originX + xLength, originY + tickLength, originX + xLength - arrowLength,
                originY + tickLength + arrowWidth, axisPaint);
        // X title
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned just past the axis end, shifted xTitleX right and titleOffsetY down.
        canvas.drawText(getContext().getString(R.string.djm_jbs_record_Times), originX + xLength
                + xTitleX, originY + titleOffsetY, titlePaint);

    }

    /**
     * 画Y轴
     * @param canvas
     */
    private void drawYAxis(Canvas canvas) {
        // Y axis
        canvas.drawLine(originX, originY - yLength - tickLength, originX, originY, axisPaint);

        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Starts at 1 to skip the blank label; row n sits at originY - n * yScale, so nine rows
        // reach 0.684 of the height, inside the 0.755 axis length.
        for (int count = 1; count < yLabels.length; count++) {
            // Y ticks
            canvas.drawText(yLabels[count], originX - xTitleX,
                    originY - yScale * count + arrowLength, tickPaint);
            // Y grids
            canvas.drawLine(originX + gridInset, originY - yScale * count, originX + xLength,
                    originY - yScale * count, gridPaint);
        }
        // Y arrows
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength
                + arrowLength, axisPaint);
        canvas.drawLine(originX + tickLength, originY - yLength, originX + tickLength
                + arrowWidth, originY - yLength + arrowLength, axisPaint);
        // Y title
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Centred on the Y axis, titleOffsetY above its top.
        canvas.drawText(getContext().getString(R.string.djm_jbs_record_Position), originX, originY - yLength - titleOffsetY, titlePaint);
    }

    /**
     * 当前的x点乘以每一个坐标点的刻度的值
     * @param x
     * @return
     */
    public float toScreenX(float x) {
        //每个刻度代表5000，超出X轴长度的部分截断在轴末端
        float xL = originX + x * xScale / 5000;
        // The clamp holds large values at the axis end. With height 200, originX is 49.8 and
        // xScale is 84.6, so x = 10000 maps to 219. x = 25000 would give 472.8 and is held at
        // 422.8; every value past about 22045 lands on the end.
        if (xL > originX + xLength) {
            xL = originX + xLength;
        }
        return xL;
    }

    /**
     * 当前的y点值乘以每一个坐标点的刻度的值
     * @param y
     * @return
     */
    public float toScreenY(float y) {
        // One data unit per tick row, with no clamp; with height 200 yScale is 15.2, so y = 3 maps
        // to 177.6 - 45.6 = 132, higher values moving up the screen.
        float yL = originY - y * yScale;
        return yL;
    }

    /**
     * 在这里求出X坐标轴的范围在屏幕上X坐标轴的起始坐标点，
     * Y坐标轴的范围在屏幕上Y坐标轴的起始坐标点以及n个小格子表示的元素值
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the height drives the layout; the width is just logged, so the X axis end lands at
        // 2.114 times the height whatever the view width.
        float width = getWidth();
        float height = getHeight();

        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);

        /*原点X坐标*/
        originX = height*0.249f;

        /*原点Y坐标*/
        originY = height*0.888f;

        /*X坐标刻度长度*/
        xScale =height*0.423f;

        /*Y坐标刻度*/
        yScale = height*0.076f;

        /*X轴总长度*/
        xLength = height*1.865f;

        /*Y轴总长度*/
        yLength = height*0.755f;

        /*Y>>坐标轴线条宽度*/
        axisStrokeWidth = height*0.005f;

        /*X>>折线宽度*/
        lineStrokeWidth = height*0.007f;

        /*文本字体大小>>时间，强度文本大小*/
        titleTextSize = height*0.099f;

        /*文本字体大小>>刻度文本大小*/
        tickTextSize = height*0.075f;

        /*圆点半径*/
        pointRadius = height*0.015f;

        /*辅助尺寸*/
        tickLength = height*0.0025f;

        /*辅助尺寸*/
        gridInset = axisStrokeWidth;

        /*辅助尺寸*/
        arrowWidth = pointRadius;

        /*辅助尺寸*/
        xTitleX = height*0.0249f;

        /*辅助尺寸*/
        arrowLength = height*0.0298f;

        /*辅助尺寸*/
        titleOffsetY = height*0.0373f;

        /*辅助尺寸*/
        xLabelOffset = height*0.087f;

        /*原点X坐标*/
        LogUtil.info("XPoint-------------原点的X坐标----------"+originX);
        /*原点Y坐标*/
        LogUtil.info("YPoint-------------原点的Y坐标----------"+originY);

        /*X坐标刻度长度*/
        LogUtil.info("XScale-------------X的刻度长度----------"+xScale);
        /*Y坐标刻度长度*/
        LogUtil.info("YScale-------------Y的刻度长度----------"+yScale);

        /*X轴总长度*/
        LogUtil.info("XLength------------X轴的长度------------"+xLength);
        /*Y轴总长度*/
        LogUtil.info("YLength------------Y轴的长度------------"+yLength);

        /* Y坐标轴>>坐标轴线条宽度*/
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        /*X>>折线宽度*/
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        /*字体大小>>文本大小>>时间，强度*/
        LogUtil.info("textSize_01--------时间，强度文本大小---"+titleTextSize);
        /*字体大小>>文本大小>>刻度*/
        LogUtil.info("textSize_02--------刻度文本大小---------"+tickTextSize);
        /*圆点半径*/
        LogUtil.info("textSize_03--------圆点半径-------------"+pointRadius);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+tickLength);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+gridInset);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+xTitleX);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffsetY);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+xLabelOffset);

        // The paints are built only after the sizes above, because they copy stroke widths and
        // text sizes. The staircase follows the axes so it covers the grid, and the dots come last
        // so they sit on the lines.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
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
     * 数据集
     *
     * @param list
     */
    public void setData(List<Points> list) {
        // A null list keeps the previous data, but a redraw is still requested.
        if (list != null) {
            this.points = list;
        }
        invalidate();
    }


}
