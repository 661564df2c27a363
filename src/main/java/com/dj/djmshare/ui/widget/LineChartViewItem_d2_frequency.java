/*
 * Draws a frequency chart as steps with a dot at each sample, on a grid whose every size is a
 * fraction of the view's height. setData stores the list and invalidates. onDraw recomputes the
 * geometry, rebuilds the paints, and draws the X axis, the Y axis with grid lines, the step line,
 * and then the dots, so the dots sit on top of the line. scaleX and scaleY read the geometry
 * fields, so their results are usable only after the first onDraw. The width is ignored, and the
 * layout needs roughly 2.1×height of width plus the time title.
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

/**
 * 步进类折线图
 *
 */
public class LineChartViewItem_d2_frequency extends View {

    /**
     * 原点坐标
     */
    private float originX;
    /**
     * Pixel origin. Values are plotted upward by subtracting from originY.
     */
    private float originY;

    /**
     * X、Y刻度长度
     */
    private float xScale;
    /**
     * One X tick covers 300 input units. One Y tick covers exactly 1 unit, because scaleY
     * multiplies by yScale directly.
     */
    private float yScale;

    /**
     * X、Y轴长度
     */
    private float xLength;
    /**
     * The axes run past the last tick. Two Y intervals reach 0.666×height, and yLength is
     * 0.755×height.
     */
    private float yLength;

    /**
     * X、Y轴标签文本值
     */
    private String[] xLabels;
    /**
     * Label i is drawn i ticks above the origin, and index 0 is skipped by the Y loop.
     */
    private String[] yLabels;

    /**
     * 坐标点集合
     */
    private List<Points> points;

    /**
     * 坐标轴画笔
     */
    private Paint axisPaint;

    /**
     * 网格线画笔
     */
    private Paint gridPaint;

    /**
     * 折线画笔
     */
    private Paint linePaint;

    /**
     * 断点画笔
     */
    private Paint pointPaint;

    /**
     * 文本画笔
     */
    private Paint titlePaint;

    /**
     * 刻度值画笔
     */
    private Paint tickPaint;


    /**
     * 画笔size
     */
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float tickTextSize;
    /**
     * Dot radius, also reused as the arrow half-width in onDraw.
     */
    private float pointRadius;
    private float axisOverhang;
    /**
     * Equal to the axis stroke width, so grid lines begin just past the Y axis stroke.
     */
    private float gridInset;
    private float arrowWidth;
    private float titleOffsetX;
    private float arrowLength;
    private float titleOffsetY;
    /**
     * Drop below the X axis for the baseline of the tick labels.
     */
    private float xLabelOffset;

    public LineChartViewItem_d2_frequency(Context context) {
        super(context);
        // Only the labels are set at construction. The sizes and paints wait for onDraw.
        initLabels();
    }

    public LineChartViewItem_d2_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * 绘制圆点断点
     *
     * @param canvas
     */
    private void drawPoints(Canvas canvas) {
        //绘制坐标点
        if (points.size() > 0) {
            // Each point gets a dot, including the first and last, so a single-point list shows a
            // dot with no line. An empty list draws nothing.
            for (int i = 0; i < points.size(); i++) {
                // pointPaint keeps the default FILL style, so the circles are solid and its stroke
                // width does not change them.
                canvas.drawCircle(scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    /**
     * 绘制阶梯折线，每段先画横线，再画竖线
     *
     * @param canvas
     */
    private void drawPolyline(Canvas canvas) {
        //画折线
        if (points.size() > 1) {
            // Each segment holds the previous value horizontally up to the current X, then jumps
            // vertically to the current value. Example: (0,1) then (300,2) gives a flat line one
            // tick up from the origin to the first tick, then a rise to two ticks.
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i - 1).getY()), linePaint);
                    canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i).getY()), linePaint);
            }
        }

    }

    /**
     * 初始化标签显示文本
     */
    private void initLabels() {
        // With 300 units per tick in scaleX, label value × 60 is the input X at each tick, so
        // label 30 corresponds to 1800.
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        // Only "1" and "2" are drawn, at one and two ticks up; each matches the input Y on its
        // row.
        yLabels = new String[]{"0", "1", "2"};

    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        //刻度画笔
        axisPaint = new Paint();
        // All widths and text sizes come from fields that onDraw sets just before calling here.
        // Built earlier, they would be 0.
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));
        //网格画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));
        //折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // LIGHTEN keeps, per channel, the lighter of the new and existing colour.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);
        //断点画笔
        pointPaint = new Paint();
        // The dots use their own colour, which keeps them distinct from the line colour.
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);
        //标题画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        //刻度值画笔
        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);
    }

    /**
     * 绘制直角坐标轴中的X轴
     */
    private void drawXAxis(Canvas canvas) {
        /*
         * 绘制X轴刻度和标签文本
         */
        //绘制X轴
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);
        //绘制X轴刻度和文本
        tickPaint.setTextAlign(Paint.Align.CENTER);
        // The alignment is reset before this loop because tickPaint is shared with the Y labels,
        // which use RIGHT.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickPaint);      //画标签
        }
        /*
         * 绘制X轴箭头
         */
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - arrowWidth, axisPaint);
        // The lower arrow stroke is shifted down by axisOverhang to line up with the axis overshoot.
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowLength, originY + axisOverhang + arrowWidth, axisPaint);
        /*
         * 绘制X轴标题
         */
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned just past the arrow tip, so the text extends further right than any other
        // element.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + titleOffsetX, originY + titleOffsetY, titlePaint);
    }

    /**
     * 绘制直角坐标轴中的Y轴和网格线
     */
    private void drawYAxis(Canvas canvas) {
        /*
         * 绘制Y轴刻度和标签文本
         */
        //绘制Y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);
        //绘制Y轴刻度和网格
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 leaves the origin row to the X axis. Labels are right-aligned titleOffsetX
        // left of the axis, lowered by arrowLength to sit near their grid line.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX - titleOffsetX, originY - i * yScale + arrowLength, tickPaint);    //画标签
            //绘制网格线
            canvas.drawLine(originX + gridInset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }
        /*
         * 绘制Y轴箭头
         */
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength + arrowLength, axisPaint);
        // Right-hand arrow stroke, offset by axisOverhang like the upper end of the axis line.
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + arrowWidth, originY - yLength + arrowLength, axisPaint);
        /*
         * 绘制Y轴标题，居中显示
         */
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Centred on the axis, titleOffsetY above the arrow tip.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Frequency), originX, originY - yLength - titleOffsetY, titlePaint);
    }

    /**
     * scaleX 得到点对应的新x坐标
     *
     * @param x
     * @return
     */
    public float scaleX(float x) {
        // Linear at 300 units per tick, clamped to the axis end. With height 100 (originX 24.9,
        // xScale 27.4), x=900 gives 24.9 + 82.2 = 107.1, and any x above about 2042 stops at
        // 211.4.
        float new_x = (xScale * x / 300 + originX) > (originX + xLength) ? (originX + xLength) : (xScale * x / 300 + originX);

        return new_x;
    }

    /**
     * scaleY 得到点对应的新y坐标
     *
     * @param y
     * @return
     */
    public float scaleY(float y) {
        // There is no clamp: values above about 2.27 go past the arrow tip, and negatives drop
        // below the X axis. With height 100, y=1 gives 88.8 − 33.3 = 55.5.
        float new_y = originY - y * yScale;
        return new_y;
    }

    /**
     * 绘制图表元素
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取画布宽度
        float Width = getWidth();
        // 获取画布高度
        float Height = getHeight();
        LogUtil.info("getWidth-----------" + Width);
        LogUtil.info("getHeight----------" + Height);

        // Every dimension scales with height only. The assignments must come before initPaints and
        // the draw calls that read them.
        originX = 0.249f * Height;//原点X坐标
        originY = 0.888f * Height;//原点Y坐标

        xScale = 0.274f * Height;   //X轴上两个刻度间的距离
        yScale = 0.333f * Height;    //Y轴上两个刻度间的距离
        xLength = 1.865f * Height;//X轴长度
        yLength = 0.755f * Height;//Y轴长度

        axisStrokeWidth = 0.005f * Height;//刻度轴宽度
        lineStrokeWidth = 0.007f * Height;//折线宽度
        titleTextSize = 0.099f * Height;//文本大小
        tickTextSize = 0.075f * Height;//文本大小
        pointRadius = 0.015f * Height;//断点圆点

        axisOverhang = 0.0025f * Height;//辅助尺寸
        gridInset = axisStrokeWidth;//辅助尺寸
        // Shares pointRadius's value, 0.015×height, for the arrow half-width.
        arrowWidth = pointRadius;//辅助尺寸
        titleOffsetX = 0.0249f * Height;//辅助尺寸
        arrowLength = 0.0298f * Height;//辅助尺寸
        titleOffsetY = 0.0373f * Height;//辅助尺寸
        xLabelOffset = Height * 0.087f;//辅助尺寸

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
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        //初始化画笔
        initPaints();
        //X轴
        drawXAxis(canvas);
        //Y轴
        drawYAxis(canvas);
        // The line is drawn before the dots so the dots cover the line's corners. With no list
        // set, only the axes and grid appear.
        if (points != null) {
            //绘制折线
            drawPolyline(canvas);
            //绘制圆点断点
            drawPoints(canvas);
        }
    }

    // 测量控件的宽度和高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves sizing to the default View measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置坐标点
     *
     * @param points
     */
    public void setData(List<Points> points) {
        // A null argument keeps the earlier list but still triggers a redraw. The list is held by
        // reference, so later changes by the caller appear on the next draw.
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }

}
