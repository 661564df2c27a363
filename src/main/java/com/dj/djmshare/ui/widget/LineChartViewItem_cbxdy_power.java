/*
 * Draws a power-over-time step chart on a fixed grid. onDraw first derives every size from the
 * view height, then rebuilds the paints with those sizes. It then draws the X axis, the Y axis
 * with its grid lines, and finally the data. setData stores the list and requests a redraw.
 * toPixelX and toPixelY map each point into the grid that the axis methods lay out, so they rely
 * on the origin and tick fields that onDraw has just set.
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

public class LineChartViewItem_cbxdy_power extends View {
    private float originX, originY;       // 原点坐标
    private float xScale, yScale;// X刻度间距，Y刻度间距（与实际刻度对应）
    private float xLength, yLength;    // X轴长度，Y轴长度（与实际刻度对应）
    private float strokeWidth, lineStroke;//轴线画笔宽度，折线画笔宽度
    private float titleTextSize, labelTextSize;//文本属性字体大小，刻度文本字体大小
    /**
     * Small offsets for arrowheads, axis overrun and label placement. Each is a fixed fraction of
     * the view height, set in onDraw.
     */
    private float axisOverhang, gridInset, arrowWidth,
            titleOffsetX, arrowLength,
            titleOffsetY, xLabelOffset;

    /**
     * Label i is drawn i ticks from the origin. yLabels[0] sits at the origin and is never drawn.
     */
    private String[] xLabels, yLabels;     // X,Y轴刻度标签（有几个刻度就有几个字符串）

    private Paint axisPaint, gridPaint, linePaint, yLabelPaint, xLabelPaint;// 轴画笔（有几个画笔就有几种样式）

    /**
     * Stays null until setData receives a non-null list. Until then, onDraw draws only the axes.
     */
    private List<Points> data;            // 数据


    public LineChartViewItem_cbxdy_power(Context context) {
        super(context);
        initData();
    }

    public LineChartViewItem_cbxdy_power(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    private void drawDataLines(Canvas canvas) {
        // With fewer than two points nothing is drawn, so a single sample is not visible.
        if (data.size() > 1) {
            // Each pair of points makes two segments, so a value holds until the next sample. For
            // example, (0,20) then (300,40) gives a horizontal segment at the 20 level from the
            // origin to one tick right, then a vertical segment there up to the 40 grid line.
            for (int i = 1; i < data.size(); i++) {
                canvas.drawLine(toPixelX(data.get(i - 1).getX()), toPixelY(data.get(i - 1).getY()), toPixelX(data.get(i).getX()), toPixelY(data.get(i - 1).getY()), linePaint);    // 绘制当前点和下个点之间的水平线
                canvas.drawLine(toPixelX(data.get(i).getX()), toPixelY(data.get(i - 1).getY()), toPixelX(data.get(i).getX()), toPixelY(data.get(i).getY()), linePaint);// 绘制当前点下方的垂直线
            }
        }
    }


    private void initData() {
        // One label per xScale tick. Because toPixelX divides by 300, each label step of 5 covers
        // 300 X units.
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        // Labels "10" to "80" match toPixelY, which puts 10 Y units on each tick.
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60", "70", "80"};
    }

    /**
     * Must run after onDraw has set strokeWidth, lineStroke and the text sizes, because every
     * paint reads them. The paints are rebuilt on each draw, so a new height also changes widths
     * and text sizes.
     */
    private void initPaints() {
        axisPaint = new Paint();// 轴画笔
        axisPaint.setStrokeWidth(strokeWidth);// 画笔粗细
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));    //画笔颜色

        gridPaint = new Paint();//网格画笔
        gridPaint.setStrokeWidth(strokeWidth);// 画笔粗细
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));  //画笔颜色

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStroke);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        xLabelPaint = new Paint();
        xLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setTextSize(titleTextSize);
        xLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xLabelPaint.setFilterBitmap(false);

        yLabelPaint = new Paint();
        yLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        yLabelPaint.setAntiAlias(true);//抗锯齿
        yLabelPaint.setTextSize(labelTextSize);
        yLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//颜色混合模式：取较亮者
        yLabelPaint.setFilterBitmap(false);
    }


    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);// 绘制X轴横线
        // X tick labels use yLabelPaint for its smaller label size. drawYAxis later switches it to
        // RIGHT, so each method sets the alignment it needs before drawing.
        yLabelPaint.setTextAlign(Paint.Align.CENTER);//居中对文字进行绘制
        // The last label lands at 6 * xScale = 1.644 of the height, short of xLength at 1.865. The
        // axis and its arrow therefore run past the "30" label.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, yLabelPaint);// 绘制X轴文字
        }

        // These two short lines form the arrowhead at the end of the X axis. The second is shifted
        // down by axisOverhang to pair with the axis line's extra length.
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - arrowWidth, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowLength, originY + axisOverhang + arrowWidth, axisPaint);

        xLabelPaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned just beyond the arrow tip. The view must be wider than about 2.1 times its
        // height, plus the title width, for this text to fit.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + titleOffsetX, originY + titleOffsetY, xLabelPaint);    // X轴标注绘制
    }

    // 绘制Y轴
    private void drawYAxis(Canvas canvas) {
        // Extends axisOverhang above yLength so the arrowhead lines below meet the axis end.
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);// 绘制Y轴纵线
        yLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // Starts at 1 so the blank origin label is skipped and no grid line is drawn over the X
        // axis.
        for (int i = 1; i < yLabels.length; i++) {
            // Adding arrowLength to the baseline lowers the text so it sits roughly level with its
            // grid line.
            canvas.drawText(yLabels[i], originX - titleOffsetX, originY - i * yScale + arrowLength, yLabelPaint);// 绘制Y轴坐标刻度标注
            // Starts gridInset, one axis stroke width, right of the axis so grid lines do not
            // overdraw it.
            canvas.drawLine(originX + gridInset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);// 绘制Y轴刻度对应的网格线
        }
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + arrowWidth, originY - yLength + arrowLength, axisPaint);

        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Centered on the Y axis, above its top end.
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbxdy_power_w), originX, originY - yLength - titleOffsetY, xLabelPaint);    // Y轴标注绘制
    }


    // 将X值转化为像素坐标，超出X轴长度时取X轴末端
    public float toPixelX(float x) {
        // For example, x = 600 gives 600 * xScale / 300 = 2 ticks, under the "10" label. Values
        // above 300 * 1.865 / 0.274 ≈ 2042 are pinned to the axis end, so later samples pile up at
        // the right edge. Negative x is not clamped.
        return (x * xScale / 300) + originX > originX + xLength ? originX + xLength : (x * xScale / 300) + originX;
    }

    // 将Y值转化为像素坐标
    public float toPixelY(float y) {
        // For example, y = 40 gives 4 ticks, on the "40" grid line. Y is not clamped. The axis top
        // corresponds to about 0.755 / 0.084 * 10 ≈ 90, and larger values are drawn above it.
        return originY - (y / 10 * yScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is only logged. All layout depends on height, so the chart keeps its proportions
        // but not its fit to the view width.
        float width = getWidth();
        float height = getHeight();

        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // For example, height 200 gives origin (49.8, 177.6), xScale 54.8, yScale 16.8, xLength
        // 373 and yLength 151.
        originX = height * 0.249f;// 原点坐标
        originY = height * 0.888f;// 原点坐标

        xScale = height * 0.274f;// X刻度间距（与实际刻度对应）
        yScale = height * 0.084f;// Y刻度间距（与实际刻度对应）

        xLength = height * 1.865f;// X轴长度（与实际刻度对应）
        yLength = height * 0.755f;// Y轴长度（与实际刻度对应）

        strokeWidth = height * 0.005f;//轴线画笔宽度
        lineStroke = height * 0.007f;//折线画笔宽度
        titleTextSize = height * 0.099f;//文本属性字体大小
        labelTextSize = height * 0.075f;//刻度文本字体大小

        axisOverhang = height * 0.0025f;
        gridInset = strokeWidth;
        arrowWidth = height * 0.015f;
        titleOffsetX = height * 0.0249f;
        arrowLength = height * 0.0298f;
        titleOffsetY = height * 0.0373f;
        xLabelOffset = height * 0.087f;


        
        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + strokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStroke);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // The order matters: sizes first, then paints built from them, then the axes, then the
        // data, so the step line is painted over the grid.
        initPaints();    //初始化Paint对象

        drawXAxis(canvas);    // 绘制X轴

        drawYAxis(canvas);    // 绘制Y轴

        if (data != null) {// 绘制折线数据
            drawDataLines(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<Points> list) {
        // A null list is ignored, so the previous data stays, but a redraw is still requested. The
        // list is kept by reference, so later changes to it appear on the next draw.
        if (list != null)
            this.data = list;
        invalidate();
    }
}
