/*
 * Draws a step chart of a value from 0 to 100 over time, with no dots. onDraw sets every size from
 * the view height, rebuilds the paints from those sizes, and then draws the axes, the five grid
 * rows and the step line, in that order. setData is the only way data gets in: it stores the list
 * and asks for a redraw. toPixelX and toPixelY read the origin and scale fields left by the last
 * onDraw.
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
 * 强度折线图：只有阶梯折线，无数据点，各尺寸按视图高度计算
 */

public class LineChartViewItem_k3plus_strength extends View {

    /**
     * No point paint is kept, since this chart draws only lines and text.
     */
    private Paint axisPaint, gridPaint,linePaint, titlePaint, tickPaint;
    private float originX, originY; // 原点坐标
    /**
     * yScale is the pixel height of one 20-unit row; xScale is the pixel width of one X label
     * step.
     */
    private float xScale, yScale;  //刻度
    private float xAxisLength, yAxisLength; // 轴的长度
    private float axisStrokeWidth, lineStrokeWidth; // 线宽
    private float titleTextSize, tickTextSize; // 字体大小

    //图上辅助尺寸
    private float auxiliaryLength, tickLength, arrowWidth, labelMargin, arrowLength, titleOffset;
    private float xLabelOffset;

    private String[] xLabels, yLabels;
    /**
     * Null until setData gets a non-null list; while null, only the axes and grid are drawn.
     */
    private List<Points> points; // 数据点


    /**
     * Labels are set once at construction and do not change later.
     */
    public LineChartViewItem_k3plus_strength(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_k3plus_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Each pair of samples makes a horizontal run at the earlier value, then a vertical segment at
     * the later X, so each value holds until the next sample.
     */
    private void drawLines(Canvas canvas) {
        // A single point gives no pair, and since this chart has no dots, nothing of the series
        // shows.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i ).getX()), toPixelY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(toPixelX(points.get(i ).getX()), toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i ).getX()), toPixelY(points.get(i ).getY()), linePaint);
            }
        }
    }

    private void initLabels() {

        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // The empty first entry stands for the origin and is skipped. Entry i labels the grid line
        // i * yScale above the origin, which matches value i * 20 in toPixelY.
        yLabels = new String[]{"", "20", "40", "60", "80", "100"};

    }

    /**
     * Must follow the size assignments in onDraw, because the stroke widths and text sizes are
     * read here.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));  //折线图颜色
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

    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + xAxisLength + auxiliaryLength, originY, axisPaint); // 轴线多延伸一段辅助长度
        // tickPaint alignment is reset on each call, since drawYAxis leaves it right-aligned.
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickPaint);
        }
        // 添加X轴箭头
        float arrowX = originX + xAxisLength;
        // The two arrowhead barbs run back from the end of the X axis; the lower one is offset by
        // auxiliaryLength.
        canvas.drawLine(arrowX, originY, arrowX - arrowLength, originY - arrowWidth, axisPaint);
        canvas.drawLine(arrowX, originY + auxiliaryLength, arrowX - arrowLength, originY + auxiliaryLength + arrowWidth, axisPaint);
        // 添加X轴文字说明
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelMargin, originY + titleOffset, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yAxisLength - auxiliaryLength, originX, originY, axisPaint); // 轴线多延伸一段辅助长度

        tickPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // The baseline moves down by arrowLength so that each number sits by its grid line.
            // With height 100, "100" is drawn near 88.8 - 5 * 13.32 + 2.98 = 25.2.
            canvas.drawText(yLabels[i], originX - labelMargin, originY - i * yScale + arrowLength, tickPaint);
            // 添加网格线
            canvas.drawLine(originX + tickLength, originY - i * yScale, originX + xAxisLength, originY - i * yScale, gridPaint);
        }
        // 添加Y轴箭头
        float arrowY = originY - yAxisLength;
        canvas.drawLine(originX, arrowY, originX - arrowWidth, arrowY + arrowLength, axisPaint);
        canvas.drawLine(originX + auxiliaryLength, arrowY, originX + auxiliaryLength+ arrowWidth, arrowY + arrowLength, axisPaint);
        // 添加Y轴文字说明
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The title is left-aligned at a fixed 20 pixels left of the axis; unlike every other
        // offset, this one does not scale with height.
        canvas.drawText(getContext().getString(R.string.djm_operation_main_strength_bai), originX-20f , originY - yAxisLength - titleOffset, titlePaint);
    }

    public float toPixelX(float x) {
        // 600 units of x make one label step, and results past the axis end are held at originX +
        // xAxisLength.
        float pixelX = originX + (xScale * x /600);
        if (pixelX > originX + xAxisLength) {
            pixelX = originX + xAxisLength;
        }
        return pixelX;
    }

    public float toPixelY(float y) {
        // Each 20 units of y is one row. With height 100, y = 0 lies on the X axis at 88.8 and y =
        // 100 at 88.8 - 5 * 13.32 = 22.2. Y is not clamped: above about 113, a line passes the
        // arrow tip at 13.3.
        return originY - (y / 20) * yScale;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width =  getWidth();
        // Only the height drives the layout; width is read for logging.
        float height = getHeight();

        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);

        originX = height * 0.249f;       // 原点X坐标
        originY = height * 0.888f;       // 原点Y坐标
        xScale = height * 0.274f;      // x轴分度值
        // This is 0.4 times the row step of the two-row chart, so that five 20-unit rows fit under
        // the arrow.
        yScale = height * 0.1332f;       // y轴分度值
        xAxisLength = height * 1.865f; // x轴长度
        yAxisLength = height * 0.755f;       // y轴长度
        axisStrokeWidth = height * 0.005f; // 轴线宽度
        lineStrokeWidth = height * 0.007f; // 折线宽度
        titleTextSize = height * 0.099f;// 时间，强度文本大小
        tickTextSize = height * 0.075f;// 刻度文本大小
        auxiliaryLength = height  *  0.0025f;//辅助尺寸
        tickLength = axisStrokeWidth; // 辅助尺寸---------------网格线起点距Y轴的距离
        // Set directly from height here, because this chart has no point radius to borrow.
        arrowWidth = height * 0.015f;// 辅助尺寸---------------箭头下端是尖头到第1个右斜线的距离
        labelMargin = height * 0.0249f;//辅助尺寸---------------每个标签距离坐标系距离
        arrowLength = height * 0.0298f;// 辅助尺寸---------------箭头两条右斜线长度
        titleOffset = height * 0.0373f;// 辅助尺寸---------------坐标各单位名称距离坐标系的距离
        xLabelOffset = height * 0.087f;//辅助尺寸---------------x轴标数字距离坐标系的距离

        LogUtil.info("XPoint-------------原点的X坐标----------"+originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------"+originY);
        LogUtil.info("XScale-------------X的刻度长度----------"+xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------"+yScale);
        LogUtil.info("XLength------------X轴的长度------------"+xAxisLength);
        LogUtil.info("YLength------------Y轴的长度------------"+yAxisLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------"+tickTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+auxiliaryLength);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+tickLength);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+labelMargin);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+xLabelOffset);

        // Paints first, then axes, then the series; this keeps the step line above the grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawLines(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument leaves the current list in place but still invalidates. The list is kept by
     * reference, not copied.
     */
    public void setData(List<Points> PointsData) {
        if(PointsData!=null) {
            this.points = PointsData;
        }
        invalidate();
    }
}
