/*
 * Draws a fixed-scale step chart of a list of Points on a custom View, with labelled axes,
 * arrowheads and horizontal grid lines. onDraw derives every size from the view height, builds the
 * paints from those sizes, draws both axes, and then plots the series through mapX and mapY in
 * drawData. setData stores the series and requests a redraw; while no list is set, only the axes
 * appear. The x axis is labelled 0 to 60 and the y axis 1 to 3, with y values above 3 and x values
 * past the axis end held at those limits.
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

public class LineChartViewItem_a2_tem extends View {
    private Paint axisPaint; // 坐标轴画笔
    private Paint linePaint; // 画线画笔 不规则折线
    private Paint titlePaint; // x轴，y轴标题画笔
    private Paint labelPaint; // x轴，y轴刻度画笔
    private Paint gridPaint; // 网格画笔

    // 文字设置
    private String[] xLabels; // x轴刻度标签
    private String[] yLabels; // y轴刻度标签

    // 原点坐标
    private float originX;
    private float originY;

    // 坐标轴长度
    private float xLength;
    private float yLength;

    // 刻度间隔
    private float xScale;
    /**
     * yScale is the pixel step for one whole unit in mapY, and xScale is the step between x
     * labels, worth 600 units in mapX.
     */
    private float yScale;

    // 以下尺寸按视图高度比例计算
    private float axisStrokeWidth;     // 坐标轴宽度
    private float lineStrokeWidth;     // 折线宽度
    private float titleTextSize;       // 标签文字大小
    private float labelTextSize;       // 刻度文字大小
    private float axisExtend;       // 坐标轴延长长度
    private float gridOffset;       // 网格线起点偏移量
    private float arrowLength;     // 箭头长度
    private float labelOffset;       // 标签偏移量
    private float arrowWidth;     // 箭头宽度
    private float titleOffset;       // 标签偏移量
    private float xLabelOffset; // X坐标刻度偏移量

    /**
     * Kept exactly as passed to setData, so later edits to that list appear on the next redraw.
     */
    private List<Points> points;// 各点坐标

    public LineChartViewItem_a2_tem(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_a2_tem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    // 初始化标签数据
    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // The empty first entry is never drawn because drawYAxis begins at index 1.
        yLabels = new String[]{"", "1", "2", "3"};
    }

    /**
     * Rebuilt on every draw from the sizes onDraw has just set. The line and text paints add
     * antialiasing and a LIGHTEN transfer mode; the axis and grid paints carry only colour and
     * stroke width.
     */
    private void initPaints() {
        // 坐标轴画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 画网格线画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 画线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        // 标题画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        // 刻度文字画笔
        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

    }

    private void drawXAxis(Canvas canvas) {
        // 绘制X轴主轴线
        canvas.drawLine(originX, originY, originX + xLength + axisExtend, originY, axisPaint);

        // 绘制X轴刻度
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Seven labels are centred at i * xScale, xLabelOffset below the axis; "60" lands at 6 *
        // xScale = 1.644 of the height, inside xLength at 1.865.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, labelPaint);
        }

        // 绘制箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - arrowLength, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisExtend, originX + xLength - arrowWidth, originY + axisExtend + arrowLength, axisPaint);

        // 绘制标签
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffset, originY + titleOffset, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        // 绘制Y轴
        canvas.drawLine(originX, originY - yLength - axisExtend, originX, originY, axisPaint);

        // 绘制Y轴刻度和网格线
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // The labels are right-aligned labelOffset left of the axis and moved down by arrowWidth.
        // Matching grid lines run from gridOffset right of the axis to the x axis end; label "3"
        // sits 3 * 0.222 = 0.666 of the height above the origin.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX - labelOffset, originY - i * yScale + arrowWidth, labelPaint);
            // 绘制网格线
            canvas.drawLine(originX + gridOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        // 绘制箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowLength, originY - yLength + arrowWidth, axisPaint);
        canvas.drawLine(originX + axisExtend, originY - yLength, originX + axisExtend + arrowLength, originY - yLength + arrowWidth, axisPaint);

        // 绘制标签(y轴标题)
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_z1_record_Temperature), originX, originY - yLength - titleOffset, titlePaint);
    }

    /**
     * 600 data units make one tick, so 2400 maps to originX + 4 * xScale under "40". Pixels past
     * originX + xLength, reached above about 4084 units, are held at the axis end. Negative input
     * is not held and lands left of the origin.
     */
    public float mapX(float x) {
        float mapx = originX + x * xScale / 600;
        if (mapx > (originX + xLength)) {
            return (originX + xLength);
        } else
            return mapx;
    }

    /**
     * Pixel y grows downward, so the value is subtracted from originY. Anything over 3 is cut to
     * 3, and one unit equals one yScale: 1.5 maps to originY - 1.5 * yScale, halfway between "1"
     * and "2". Negative values drop below the x axis.
     */
    public float mapY(float y) {
        if (y > 3) {
            y = 3;
        }
        return originY - y * yScale;
    }

    /**
     * Each neighbouring pair gives a horizontal segment at the earlier y, from the earlier x to
     * the later x, then a vertical one at the later x to the later y. For (600, 1) then (1200, 2),
     * the segment runs at mapY(1) from one tick to two, then rises to mapY(2). A single point
     * draws nothing.
     */
    private void drawData(Canvas canvas) {

        // 绘制阶梯折线
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(this.mapX(points.get(i - 1).getX()), this.mapY(points.get(i - 1).getY()), this.mapX(points.get(i).getX()),
                        this.mapY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(this.mapX(points.get(i).getX()), this.mapY(points.get(i - 1).getY()),
                        this.mapX(points.get(i).getX()), this.mapY(points.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * The width is logged but never used in the layout, so every position and size depends only on
     * the height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = this.getWidth();
        float height = this.getHeight();

        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        // 原点
        originX = 0.249f * height;
        // With a height of 300 px the origin is at (74.7, 266.4).
        originY = 0.888f * height;

        // 刻度间隔
        xScale = 0.274f * height;
        yScale = 0.222f * height;

        // 坐标轴长度
        xLength = 1.865f * height;
        // The axis extends to 0.755 of the height, above the top label at 0.666, which leaves
        // space for the arrowhead.
        yLength = 0.755f * height;

        // 以下尺寸按视图高度比例计算
        axisStrokeWidth = 0.005f * height;
        lineStrokeWidth = 0.007f * height;
        titleTextSize = 0.099f * height;
        labelTextSize = 0.075f * height;
        axisExtend = 0.0025f * height; //坐标轴延长长度
        // Matches the axis stroke width, so grid lines begin where the axis line ends.
        gridOffset = axisStrokeWidth; //网格线起点偏移量
        arrowLength = 0.015f * height; //箭头长度
        labelOffset = 0.0249f * height;      // 标签偏移量  坐标轴标注名
        xLabelOffset = 0.087f * height;  //X坐标刻度偏移量
        arrowWidth = 0.0298f * height;     // 箭头宽度
        titleOffset = 0.0373f * height;       // 标签偏移量

        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + axisExtend);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + labelOffset);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // Has to come after the sizes above, since the paints read their stroke widths and text
        // sizes from them.
        initPaints();

        // 绘制坐标轴
        drawXAxis(canvas);
        drawYAxis(canvas);

        // Until setData stores a list, only the axes and grid are drawn.
        if (this.points != null) {
            // 绘制数据
            drawData(canvas);
        }

    }

    /**
     * Uses the default View measuring, so the layout parameters fix the height that every
     * proportion scales from.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Null is ignored and the previous list is kept, yet invalidate still runs and the chart
     * redraws with whatever it already has.
     */
    public void setData(List<Points> data) {
        if (data != null) {
            this.points = data;
        }
        invalidate();
    }

}
