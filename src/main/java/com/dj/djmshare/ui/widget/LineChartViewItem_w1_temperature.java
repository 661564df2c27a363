/*
 * Draws a step-shaped chart of temperature against time inside a custom View. The Y axis uses a
 * split scale: one tick covers 0 to 20, and each tick above that covers 10. Each onDraw recomputes
 * all geometry as fixed fractions of the view's height, rebuilds the paints from those sizes,
 * draws the axes, grid and titles, and then draws the points passed to setData as a staircase.
 * scaleX and scaleY read the shared origin and scale fields, so they give meaningful coordinates
 * only after a first onDraw.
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

public class LineChartViewItem_w1_temperature extends View {
    // 轴线
    private Paint axisPaint;
    // 坐标网格
    private Paint gridPaint;
    // 绘制折线的Paint
    private Paint linePaint;
    // 标示的Paint
    private Paint labelPaint;
    // 标题的Paint
    private Paint titlePaint;
    // 原点的X坐标
    private float originX;
    // 原点的Y坐标
    private float originY;
    // X轴的刻度长度
    private float xScale;
    // Y轴的刻度长度
    private float yScale;
    // X轴的长度
    private float xLength;
    // Y轴的长度
    private float yLength;
    // X轴的刻度
    private final String[] xLabels;
    // Y轴的刻度
    private final String[] yLabels;
    // 轴线宽度
    private float strokeWidth;
    // 折线宽度
    private float lineStrokeWidth;
    // 字体大小
    private float titleTextSize;
    private float labelTextSize;
    // 辅助尺寸
    private float axisOverhang;
    private float gridInset;
    private float tickLength;
    /**
     * Serves both as the gap between the Y labels and the axis and as the gap from the axis end to
     * the X title.
     */
    private float labelOffsetX;
    /**
     * Serves both as the downward shift of the Y label baselines and as the length each arrow
     * stroke runs back along its axis.
     */
    private float labelOffsetY;
    private float titleOffsetY;
    private float xLabelOffsetY;

    // 用于绘制的点坐标
    private List<Points> points;

    public LineChartViewItem_w1_temperature(Context context) {
        super(context);
        // Label i sits at originX + i*xScale; with height 300, "60" lands at 74.7 + 6*82.2 =
        // 567.9, before the axis end at 634.2.
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Entry 0 is skipped by drawYAxis. Labels "20" to "50" sit at ticks 1 to 4, so the first
        // tick spans 20 degrees and each later tick spans 10, matching scaleY.
        yLabels = new String[]{"", "20", "30", "40", "50"};
    }
    public LineChartViewItem_w1_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        yLabels = new String[]{"", "20", "30", "40", "50"};
    }
    /**
     * Builds new paints from the size fields that onDraw has just set; calling it before those
     * fields are assigned would give zero stroke widths and text sizes.
     */
    private void initPaints() {
        // 初始化轴线
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(strokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 初始化坐标网格
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 初始化绘制折线的Paint
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // LIGHTEN keeps the lighter of the paint colour and the existing pixel, so where the line
        // crosses grid or axis lines the brighter colour shows.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        // 初始化标题的Paint
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        // 初始化标示的Paint
        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

    }

    /**
     * Each consecutive pair becomes a flat run at the earlier point's y out to the later point's
     * x, followed by a vertical run to the later y. For (600,20) then (1800,35), the line runs
     * flat at tick 1 from x 600 to 1800, then rises to tick 2.5. A list of zero or one points
     * draws nothing.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                //画水平线
                canvas.drawLine(
                        scaleX(points.get(i - 1).getX()),
                        scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()),
                        scaleY(points.get(i - 1).getY()),
                        linePaint
                );
                //画垂直线
                canvas.drawLine(
                        scaleX(points.get(i).getX()),
                        scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()),
                        scaleY(points.get(i).getY()),
                        linePaint
                );
            }
        }
    }

    private void drawXAxis(Canvas canvas){
        // 绘制X轴
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);
        // 绘制X轴的刻度
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, labelPaint);
        }

        // 绘制X轴刻线的箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - labelOffsetY, originY - tickLength, axisPaint);
        // The second arrow stroke is shifted down by axisOverhang, matching the X axis line that runs
        // axisOverhang past xLength.
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - labelOffsetY, originY + axisOverhang + tickLength, axisPaint);

        // 绘制X轴的标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffsetX, originY + titleOffsetY, titlePaint);
    }

    private void drawYAxis(Canvas canvas){

        // 绘制Y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);

        // 绘制Y轴的刻度
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 keeps a grid line and label off the X axis itself. Grid lines start
        // gridInset past originX to clear the Y axis stroke, and label baselines drop by
        // labelOffsetY so the text sits roughly centred on its line.
        for (int i = 1; i < yLabels.length; i++) {
            //刻度
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + labelOffsetY, labelPaint);
            //坐标网格
            canvas.drawLine(originX + gridInset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        // 绘制Y轴刻线的箭头
        canvas.drawLine(originX, originY - yLength, originX - tickLength, originY - yLength + labelOffsetY, axisPaint);
        // The second stroke is shifted right by axisOverhang, so the arrowhead covers the line's
        // width.
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + tickLength, originY - yLength + labelOffsetY, axisPaint);

        // 绘制Y轴的标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The 20 is a fixed pixel offset that does not scale with height.
        canvas.drawText(getContext().getString(R.string.djm_operation_main_tem), originX - 20, originY - yLength - titleOffsetY, titlePaint);
    }
    /**
     * 将X轴实际长度转换为View实际显示长度
     *
     * @param length X轴实际长度（时间的跨度）
     * @return View中的X坐标，不超过X轴末端
     */
    public float scaleX(float length) {
//              容器宽度标尺
        float x = originX + (length * xScale / 600);
//        最大X值对应的容器宽度
        float max_x = originX + xLength;
        // Only the upper bound is clamped, at 600 units per tick: with height 300, a length of
        // 1800 maps to 74.7 + 3*82.2 = 321.3. Lengths beyond about 4084 stop at the axis end, and
        // negative lengths fall to the left of the origin.
        x = x > max_x ? max_x : x;
        return x;
    }

    /**
     * 将Y轴实际长度转换为View实际显示长度
     *
     * @param length 温度数值，小于20时每20为一个刻度，其余从10起每10为一个刻度
     * @return View中的Y坐标
     */
    public float scaleY(float length) {
        // At exactly 20 both branches give one tick, so the scale has no jump. For example, 10
        // maps to half a tick, 35 to 2.5 ticks, and 50 to 4 ticks (0.666*height above the origin).
        // Nothing is clamped, so values above about 63 map above the view's top edge.
        return originY - ((length < 20 ? length / 20 : (length - 10) / 10) * yScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);
        // Every dimension is a fraction of height alone; the X axis ends 2.114*height from the
        // left, so in a narrower view the chart extends past its right side.
        originX = 0.249F * height;
        originY = 0.888F * height;
        xScale = 0.274F * height;
        // Larger than the strength chart's tick because only four labelled ticks fill the same
        // 0.666*height.
        yScale = 0.1665F * height;
        xLength = 1.865F * height;
        yLength = 0.755F * height;
        strokeWidth = 0.005F * height;
        lineStrokeWidth = 0.007F * height;
        titleTextSize = 0.099F * height;
        labelTextSize = 0.075F * height;
        axisOverhang = 0.0025F * height;
        // Matches the axis stroke width, so grid lines begin just beyond the Y axis line.
        gridInset = strokeWidth;
        tickLength = 0.015F * height;
        labelOffsetX = 0.0249F * height;
        labelOffsetY = 0.0298F * height;
        titleOffsetY = 0.0373F * height;
        xLabelOffsetY = height * 0.087F;
        LogUtil.info("XPoint-------------原点的X坐标----------"+originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------"+originY);
        LogUtil.info("XScale-------------X的刻度长度----------"+xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------"+yScale);
        LogUtil.info("XLength------------X轴的长度------------"+xLength);
        LogUtil.info("YLength------------Y轴的长度------------"+yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+strokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---"+ titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------"+ labelTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+tickLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+labelOffsetY);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+xLabelOffsetY);
        // 初始化画笔
        initPaints();

        //绘制x轴
        drawXAxis(canvas);

        // 绘制Y轴
        drawYAxis(canvas);
        // points stays null until setData gets a non-null list, so the first frames show only the
        // axes.
        if (points != null) {
            // 绘制折线
            drawPoints(canvas);
        }
    }

    /**
     * Leaves sizing to View, so onDraw works from whatever height the layout assigns.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the previous list, yet a redraw is still requested. The list is kept
     * by reference, so edits made to it later appear on the next redraw.
     */
    public void setData(List<Points> points){
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
