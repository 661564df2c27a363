/*
 * Draws a fixed-scale step chart of recorded Points whose Y values run from 0 to 2: an X axis
 * labelled 0 to 300 in steps of 50, a Y axis labelled 1 and 2 with a grid line at each, and the
 * data as a staircase line. setData stores the list and requests a redraw. onDraw recomputes every
 * position and size from the view height, builds the paints from those sizes, then draws the X
 * axis, then the Y axis and grid, then the points when a list is set. Sizes must be set before
 * initPaints and the draw helpers run, because both read the fields onDraw fills in.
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

public class LineChartViewItem_a1_mode extends View {

    /**
     * Assigned only through setData and null until a non-null list arrives; onDraw skips the data
     * line while it is null.
     */
    private List<Points> points;

    private float originX;
    private float originY;
    private float xScale;
    private float yScale;
    private float xLength;
    private float yLength;

    private Paint axisPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint gridPaint;
    private Paint tickTextPaint;

    private String[] xLabels;
    private String[] yLabels;

    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float tickTextSize;

    private float tickLength;
    private float gridStartOffset;
    private float tickMarkLength;
    private float labelOffsetX;
    private float labelOffsetY;
    private float titleOffset;
    private float xLabelOffsetY;

    public LineChartViewItem_a1_mode(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_a1_mode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * One label interval of 50 units spans xScale pixels. With height 100 (originX 24.9, xScale
     * 27.4), a value of 100 maps to 24.9 + 27.4 * 2 = 79.7. Negative values are not clamped and
     * land left of the axis.
     */
    public float scaleX(float pointX) {
        // 数值X映射到坐标系
        if (pointX > 300) {
            pointX = 300;
        }
        float XPoint = originX + xScale * pointX / 50;
        // With the 300 cap the largest result is originX + 6 * xScale (1.644 times height past the
        // origin), which stays inside xLength (1.865 times height).
        if (XPoint > originX + xLength) {
            XPoint = originX + xLength;
        }
        return XPoint;
    }

    /**
     * Y坐标映射
     *
     * @param pointY y轴值
     * @return 映射到屏幕的坐标
     */
    public float scaleY(float pointY) {
        // Y映射到坐标系
        float YPoint = 0;
        // Values above 2 are capped at the top grid row; negative values are not clamped and fall
        // below the X axis.
        if (pointY > 2) {
            pointY = 2;
        }
        // One unit spans yScale pixels, and it is subtracted because screen y grows downward. With
        // height 100 (originY 88.8, yScale 33.3), a value of 1 maps to 55.5 and the cap of 2 maps
        // to 22.2, below the axis top at 13.3.
        YPoint = originY - pointY * yScale;
        return YPoint;
    }

    private void drawPoints(Canvas canvas) {
        // Needs at least two points; an empty or single-point list draws nothing.
        if (points.size() > 1) {
            // Each pair draws a staircase: first a horizontal run at the previous y, from the
            // previous x to the current x.
            for (int i = 1; i < points.size(); i++) {
                // 直线
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()), scaleX(points.get(i).getX()),
                        scaleY(points.get(i - 1).getY()), linePaint);

                // Then a vertical step at the current x, from the previous y to the current y, so
                // values change in steps instead of slopes.
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), scaleX(points.get(i).getX()),
                        scaleY(points.get(i).getY()), linePaint);
            }
        }
    }

    private void initLabels() {
        // Label i is drawn at originX + i * xScale, so it stands for 50 * i, matching the division
        // by 50 in scaleX.
        xLabels = new String[]{"0", "50", "100", "150", "200", "250", "300"};
        // Index 0 is blank and drawYAxis starts at 1, so only the values 1 and 2 are labelled.
        yLabels = new String[]{"", "1", "2"};
    }

    /**
     * Stroke widths and text sizes come from fields set in onDraw just before this call, so new
     * paints are built on every draw.
     */
    private void initPaints() {
        // 坐标轴的画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));
        // 格网线的画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 折线的画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        // 标题的画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        // 格网上刻度的画笔
        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextSize(tickTextSize);
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickTextPaint.setFilterBitmap(false);
    }

    private void drawXAxis(Canvas canvas) {
        // X轴
        canvas.drawLine(originX, originY, originX + xLength + tickLength, originY, axisPaint);

        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        // Each label is centred on its tick position; positions are xScale apart and start at the
        // origin.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i],originX+i*xScale,originY+xLabelOffsetY,tickTextPaint);
        }
        // X轴箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - labelOffsetY, originY - tickMarkLength,
                axisPaint);
        // The lower stroke of the arrowhead starts tickLength below the axis and slants down-left,
        // mirroring the upward stroke above.
        canvas.drawLine(originX + xLength, originY + tickLength, originX + xLength - labelOffsetY,
                originY + tickLength + tickMarkLength, axisPaint);
        //绘制X轴单位
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The left-aligned title sits labelOffsetX past the axis end at 2.114 times height, so a
        // narrower view cuts off the arrow and title.
        canvas.drawText(getContext().getString(R.string.djm_jbs_record_Times), originX + xLength + labelOffsetX, originY + titleOffset, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        // Y axis
        //Y轴
        canvas.drawLine(originX, originY - yLength - tickLength, originX, originY, axisPaint);

        tickTextPaint.setTextAlign(Paint.Align.RIGHT);

        // Rows i = 1 and 2 sit i * yScale above the origin, one unit per yScale as in scaleY; the
        // top row at 0.666 times height stays under the axis top at 0.755 times height. Labels are
        // right-aligned labelOffsetX left of the axis and moved down by labelOffsetY toward their
        // line.
        for (int i = 1; i < yLabels.length; i++) {
            // Y label
            //刻度文字
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + labelOffsetY, tickTextPaint);
            // Y grid
            //绘制格网线
            canvas.drawLine(originX + gridStartOffset, originY - i * yScale, originX + xLength, originY - i * yScale,
                    gridPaint);
        }

        // Y arrows
        canvas.drawLine(originX, originY - yLength, originX - tickMarkLength,
                originY - yLength + labelOffsetY, axisPaint);
        canvas.drawLine(originX + tickLength, originY - yLength,
                originX + tickLength + tickMarkLength, originY - yLength + labelOffsetY, axisPaint);
        //绘制Y轴单位
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The Y title is centred on the axis, titleOffset above its top.
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbsf_mode), originX, originY - yLength - titleOffset, titlePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the height drives the layout; the width is read just for logging.
        float width = getWidth();
        float height = getHeight();
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // 所有尺寸按视图高度的比例计算
        originX = 0.249f * height;//原点的X坐标
        originY = 0.888f * height;//原点的Y坐标

        xScale = 0.274f * height;    //X的刻度长度

        // A quarter of the range of 0 to 2 would leave the chart unlabelled, so each unit gets a
        // third of the height: 0.333 times height per unit.
        yScale = 0.333f * height;    //Y的刻度长度

        // For a 100 px tall view the axis runs from x = 24.9 to 211.4, so the width needs to be
        // about twice the height.
        xLength = 1.865f * height;//X轴的长度

        yLength = 0.755f * height;//Y轴的长度

        axisStrokeWidth = 0.005f * height;//轴线宽度
        lineStrokeWidth = 0.007f * height;//折线的宽度

        titleTextSize = 0.099f * height;//时间，强度的文本大小
        tickTextSize = 0.075f * height;//刻度文本大小

        tickLength = 0.0025f*height;//小刻度长度
        // Equal to the axis stroke width, so grid lines begin just clear of the Y axis line.
        gridStartOffset = axisStrokeWidth*1;//格网线起点偏移
        tickMarkLength=0.015f*height;//箭头长度

        labelOffsetX=0.0249f*height;//标签、标题与坐标轴的水平距离
        labelOffsetY=0.0298f*height;//坐标轴标签与坐标轴距离

        titleOffset=0.0373f*height;//标题与坐标轴的距离
        xLabelOffsetY=0.087f*height;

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
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + tickLength);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridStartOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + tickMarkLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + labelOffsetY);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);

        // Must follow the size calculations above, and must come before the draw calls below,
        // which use these paints.
        initPaints();

        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawPoints(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 供外面数据渲染使用
     * @param points 要绘制的数据点
     */
    public void setData(List<Points> points) {
        // A null argument is ignored and the previous list kept, yet a redraw is still requested.
        // The reference is stored as given, so later changes to that list appear on the next draw.
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
