/*
 * Draws a step chart of a list of Points against x labels 0 to 60 and y labels 10 to 50, using the
 * same height-based layout as LineChartViewItem_w5_mode but without dots. onDraw recomputes all
 * sizes from the view height, rebuilds the paints from them, draws the x axis, then the y axis
 * with five grid lines, then the step outline once setData has given a non-null list. getXPosition
 * and getYPosition rely on geometry set during that pass, so they are only meaningful after a
 * draw.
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

public class LineChartViewItem_w5_strength extends View {
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint tickTextPaint;

    private String[] xLabels;
    private String[] yLabels;

    private float originX; // x坐标原点
    private float originY; // 原点的y坐标
    /**
     * Pixel gap between adjacent x labels; getXPosition treats 600 data units as one such gap.
     */
    private float xScale; // x的刻度单位
    private float axisStrokeWidth; // 轴线宽度
    private float lineStrokeWidth; // 折线宽度
    private float titleTextSize; // 标题文本大小
    private float tickTextSize; // 刻度文本大小
    /**
     * Pixel gap between grid lines; in getYPosition one gap stands for 10 data units.
     */
    private float yScale; // y的刻度单位
    private float gridOffset; // 网格x与y轴线的偏移值
    private float labelMargin; // y的文本与y轴的垂直距离
    private float titleMargin; // y的标题与y轴的水平距离
    private float arrowWidth; // x,y轴末端箭头与轴线的夹角边长
    private float arrowLength; // 箭头与轴线(垂直距离)的边长
    private float tickLength; //----轴线延伸及第二条箭头线的偏移
    private float xLabelOffset; //----X轴数字下移动距离

    private float xLength; //X轴的总长度
    private float yLength; //Y轴的总长度
    /**
     * Null until setData receives a non-null list, and onDraw skips the outline while it is null.
     * The list is held by reference, so later changes to it appear at the next redraw.
     */
    private List<Points> points;

    public LineChartViewItem_w5_strength(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only the labels are set here; the sizes and paints need the height and are built in
        // onDraw.
        initLabels();
    }

    public LineChartViewItem_w5_strength(Context context) {
        super(context);
        initLabels();
    }

    /**
     * Draws the step outline, not markers. For each pair of neighbours it draws a horizontal
     * segment at the earlier y from the earlier x to the later x, then a vertical segment at the
     * later x to the later y. Fewer than two points draws nothing.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 1) {

            for (int i = 1; i < points.size(); i++) {
                //---------------柱型----------------------
                //y1
                canvas.drawLine(
                        getXPosition(points.get(i - 1).getX()),
                        getYPosition(points.get(i - 1).getY()),
                        getXPosition(points.get(i).getX()),
                        getYPosition(points.get(i - 1).getY()),
                        linePaint);
                //y2
                canvas.drawLine(
                        getXPosition(points.get(i).getX()),
                        getYPosition(points.get(i - 1).getY()),
                        getXPosition(points.get(i).getX()),
                        getYPosition(points.get(i).getY()),
                        linePaint);
            }
        }
    }


    /**
     * The empty first y label stands for the origin and is skipped by drawYAxis, leaving five
     * levels.
     */
    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50","60"};
        yLabels = new String[]{"", "10", "20", "30","40","50"};
    }

    /**
     * Must follow the size computations in onDraw, because the stroke widths and text sizes are
     * copied in here; the paints are rebuilt on each draw.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        //坐标轴---颜色---
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint = new Paint();
        //----------------折线---颜色------------------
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

        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextSize(tickTextSize);
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickTextPaint.setFilterBitmap(false);
    }

    /**
     * Draws the axis line extended by tickLength, a centred label per tick, a two-stroke arrowhead
     * at the end and the R.string.djm_smy_record_Time title beside it.
     */
    private void drawXAxis(Canvas canvas) {
        // 坐标轴
        canvas.drawLine(originX, originY, originX + xLength + tickLength,
                originY, axisPaint);

        // 标记
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // Label i is centred at originX + i*xScale. The "60" label sits at 1.893 times the
            // height, inside the axis end at 2.114 times the height.
            canvas.drawText(xLabels[i], originX + i * xScale, originY
                    + xLabelOffset, tickTextPaint);
        }

        // 箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength
                - arrowLength, originY - arrowWidth, axisPaint);
        // The second stroke begins tickLength below the axis and slants downward, forming an open
        // V with the first.
        canvas.drawLine(originX + xLength, originY + tickLength, originX
                + xLength - arrowLength, originY + tickLength + arrowWidth, axisPaint);

        // 标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelMargin, originY + titleMargin,
                titlePaint);
    }

    /**
     * Draws the vertical axis, right-aligned labels with matching grid lines, an arrowhead at the
     * top and the R.string.djm_operation_main_strength title.
     */
    private void drawYAxis(Canvas canvas) {

        // 坐标轴
        canvas.drawLine(originX, originY - yLength - tickLength, originX, originY,
                axisPaint);

        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 skips the empty label. The top grid line is at 5*yScale = 0.666 times the
        // height, below the axis tip at 0.755 times the height. Each label is lowered by
        // arrowLength from its grid line.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX - labelMargin, originY - i
                    * yScale + arrowLength, tickTextPaint);

            // Grid lines start one axis stroke width right of the axis and end where the x
            // arrowhead begins.
            canvas.drawLine(originX + gridOffset, originY - i * yScale,
                    originX + xLength, originY - i * yScale, gridPaint);
        }

        // 箭头
        canvas.drawLine(originX,
                originY - yLength,
                originX - arrowWidth,
                originY - yLength + arrowLength,
                axisPaint);
        canvas.drawLine(originX + tickLength,
                originY - yLength,
                originX + tickLength + arrowWidth,
                originY - yLength + arrowLength,
                axisPaint);

        // 标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The title's x is a fixed 20 pixels left of the axis, not scaled with the height.
        canvas.drawText(
                getContext().getString(R.string.djm_operation_main_strength),
                originX - 20,
                originY - yLength - titleMargin,
                titlePaint);
    }

    /**
     * Maps a data x to pixels at xScale per 600 units from originX, pinned at the axis end. For
     * example, at height 200 x 1200 gives 49.8 + 109.6 = 159.4, under "20"; any x past about 4084
     * stays at 422.8.
     */
    public float getXPosition(float x) {
        float xPosition = (x * xScale/600)+ originX;
        if (xPosition > originX + xLength) {
            xPosition = originX + xLength;
        }
        return xPosition;
    }
    /**
     * Maps y at 10 units per yScale, with no pinning. For example, at height 200 originY is 177.6
     * and yScale is 26.64, so y 25 gives 177.6 - 66.6 = 111.0. y 50 reaches the top grid line,
     * values above about 56.7 pass the arrow tip, and negatives fall below the x axis.
     */
    public float getYPosition(float y) {
        return originY - y/10*yScale;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is only logged; the whole layout is a fraction of the height.
        float width = this.getWidth();
        float height = this.getHeight();
        LogUtil.d("getWidth-----------"+width);
        LogUtil.d("getHeight----------"+height);
        //原点x的坐标=======================================
        originX=height*0.249f;
        //原点y的坐标=======================================
        originY=height*0.888f;
        //x的刻度长度=======================================
        xScale=height*0.274f;
        //y的刻度长度=======================================
        yScale=height*0.1332f;
        //x轴的长度=======================================
        xLength=height*1.865f;
        //y轴的长度=======================================
        yLength=height*0.755f;
        //轴线宽度=======================================
        axisStrokeWidth=height*0.005f;
        //折线宽度=======================================
        lineStrokeWidth=height*0.007f;
        //标题文本大小=======================================
        titleTextSize=height*0.099f;
        //刻度文本大小=======================================
        tickTextSize=height*0.075f;
        //轴线辅助偏移=======================================
        tickLength=height*0.0025f;
        //x,y轴末端箭头与轴线的夹角边长==================================
        arrowWidth=height*0.015f;
        arrowLength=height*0.0298f;
        //网格x与y轴线的偏移值-----此处和线条一样粗细===================================
        gridOffset=axisStrokeWidth;
        //y的文本与y轴的垂直距离==========================
        labelMargin=height*0.0249f;
        //X轴上数字下移动距离==========================
        xLabelOffset=height*0.087f;
        //y的标题与y轴的水平距离========================
        titleMargin=height*0.0373f;

        LogUtil.d("XPoint-------------原点的X坐标----------"+originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------"+originY);
        LogUtil.d("XScale-------------X的刻度长度----------"+xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------"+yScale);
        LogUtil.d("XLength------------X轴的长度------------"+xLength);
        LogUtil.d("YLength------------Y轴的长度------------"+yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------"+tickTextSize);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------"+tickLength);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------"+gridOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------"+labelMargin);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------"+titleMargin);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------"+xLabelOffset);

        // Paints are created after the sizes they copy have been set.
        initPaints();

        // x轴
        drawXAxis(canvas);

        // y轴
        drawYAxis(canvas);

        // 绘制线条
        if (points != null) {
            // Draws the step outline; no per-point marker is drawn in this chart.
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default measuring; the size comes from the layout parameters and the parent's measure
        // spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * A null argument keeps the earlier list, yet a redraw is still requested.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
