/*
 * Draws a step chart of a value that sits on one of two labelled rows over time, with a dot at
 * each sample. Every size and position comes from the view height in onDraw. The paints are
 * rebuilt from those sizes, and then the axes, grid, step lines and dots are drawn in that order.
 * Data arrives only through setData, which keeps the list and requests a redraw. toPixelX and
 * toPixelY map each point to pixels using the origin and scale fields that onDraw last set.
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
 * 项目监控折线图：阶梯折线加数据点，各尺寸按视图高度计算
 */

public class LineChartViewItem_k3plus_project extends View {

    /**
     * All six paints are recreated by initPaints on every draw, because their stroke widths and
     * text sizes depend on the height-based sizes computed just before.
     */
    private Paint axisPaint, gridPaint,linePaint,pointPaint, titlePaint, tickPaint;
    private float originX, originY; // 原点坐标
    /**
     * Pixels between neighbouring X labels and between neighbouring Y rows; toPixelX and toPixelY
     * both divide data values by these steps.
     */
    private float xScale, yScale;  //刻度
    private float xAxisLength, yAxisLength; // 轴的长度
    private float axisStrokeWidth, lineStrokeWidth; // 线宽
    private float titleTextSize, tickTextSize; // 字体大小
    private float pointRadius;
    //图上辅助尺寸
    private float auxiliaryLength, tickLength, arrowWidth, labelMargin, arrowLength, titleOffset;
    /**
     * Downward distance from the X axis to the baseline of its tick labels.
     */
    private float xLabelOffset;
    /**
     * An index in either array is the number of scale steps from the origin, so yLabels[0] marks
     * the origin row.
     */
    private String[] xLabels, yLabels;
    /**
     * Stays null until setData receives a non-null list; onDraw draws no series while it is null.
     */
    private List<Points> points; // 数据点



    /**
     * Labels are filled once here, because they need the Context to read string resources.
     */
    public LineChartViewItem_k3plus_project(Context context) {
        super(context);
        initLabels();

    }

    public LineChartViewItem_k3plus_project(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Draws a step for each consecutive pair: first a horizontal run at the previous Y up to the
     * next X, then a vertical drop or rise to the next Y. The value therefore holds until the next
     * sample.
     */
    private void drawLines(Canvas canvas) {
        // With fewer than two points there is no pair to join, so nothing is drawn; a lone point
        // still gets its dot.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i ).getX()), toPixelY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(toPixelX(points.get(i ).getX()), toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i ).getX()), toPixelY(points.get(i ).getY()), linePaint);
            }
        }
    }

    /**
     * Draws one filled circle of pointRadius per sample, on top of the step lines drawn just
     * before.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i =0; i < points.size(); i++) {
                canvas.drawCircle(toPixelX(points.get(i ).getX()), toPixelY(points.get(i ).getY()),
                        pointRadius, pointPaint);
            }
        }
    }

    private void initLabels() {

        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // The empty first entry fills the origin slot, so that drawYAxis can start at index 1 and
        // row i lines up with i * yScale.
        yLabels = new String[]{"", getContext().getString(R.string.djm_Treatment), getContext().getString(R.string.djm_Disinfect)};

    }

    /**
     * Must run after onDraw has set axisStrokeWidth, lineStrokeWidth and the text sizes; otherwise
     * the paints would use stale values or zeros.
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
        // LIGHTEN keeps, for each channel, the lighter of the paint colour and what is already on
        // the canvas.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));  //折线图点颜色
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

    private void drawXAxis(Canvas canvas) {
        // tickPaint is shared with drawYAxis, which switches it to right alignment, so the
        // alignment is set again on each call.
        canvas.drawLine(originX, originY, originX + xAxisLength + auxiliaryLength, originY, axisPaint); // 轴线多延伸一段辅助长度
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // Label i is centred at originX + i * xScale; with height 100, "30" sits at 24.9 + 3 *
            // 27.4 = 107.1.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickPaint);
        }
        // 添加X轴箭头
        float arrowX = originX + xAxisLength;
        // Upper barb of the arrowhead, drawn back from the arrow tip at originX + xAxisLength.
        canvas.drawLine(arrowX, originY, arrowX - arrowLength, originY - arrowWidth, axisPaint);
        // Lower barb, shifted down by auxiliaryLength to mirror the upper one.
        canvas.drawLine(arrowX, originY + auxiliaryLength, arrowX - arrowLength, originY + auxiliaryLength + arrowWidth, axisPaint);
        // 添加X轴文字说明
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelMargin, originY + titleOffset, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        // The Y axis is drawn from above the arrow tip down to the origin.
        canvas.drawLine(originX, originY - yAxisLength - auxiliaryLength, originX, originY, axisPaint); // 轴线多延伸一段辅助长度

        tickPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // arrowLength is added to the baseline, which moves each label down so that it sits
            // around its grid line.
            canvas.drawText(yLabels[i], originX - labelMargin, originY - i * yScale + arrowLength, tickPaint);
            // 添加网格线
            canvas.drawLine(originX + tickLength, originY - i * yScale, originX + xAxisLength, originY - i * yScale, gridPaint);
        }
        // 添加Y轴箭头
        float arrowY = originY - yAxisLength;
        // Left and right barbs of the Y arrowhead, spread about the axis top.
        canvas.drawLine(originX, arrowY, originX - arrowWidth, arrowY + arrowLength, axisPaint);
        canvas.drawLine(originX + auxiliaryLength, arrowY, originX + auxiliaryLength + arrowWidth, arrowY + arrowLength, axisPaint);
        // 添加Y轴文字说明
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.project), originX, originY - yAxisLength - titleOffset, titlePaint);
    }

    /**
     * 600 units of x equal one label step. With height 100, x = 1800 gives 24.9 + 27.4 * 3 =
     * 107.1, under the "30" label.
     */
    public float toPixelX(float x) {
          float pixelX = originX + (xScale * x /600);
        // 当计算出的 pixelX 超过 X 轴的最大值时，将其设置为 X 轴的最大值
        if (pixelX > originX + xAxisLength) {
            pixelX = originX + xAxisLength;
        }
        return pixelX;
    }

    /**
     * y is shifted by one row, so y = 0 lies on the first grid line and y = 1 on the second. With
     * height 100, they fall at 55.5 and 22.2.
     */
    public float toPixelY(float y) {
        return originY - ((y+1) * yScale);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is only logged; every size below scales with height alone.
        float width =  getWidth();
        float height = getHeight();

        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);

        // All values are fractions of the height. For example, height 100 gives an origin at
        // (24.9, 88.8), an X step of 27.4 and a Y step of 33.3.
        originX = height * 0.249f;       // 原点X坐标
        originY = height * 0.888f;       // 原点Y坐标
        xScale = height * 0.274f;      // x轴分度值
        yScale = height * 0.333f;       // y轴分度值
        xAxisLength = height * 1.865f; // x轴长度
        yAxisLength = height * 0.755f;       // y轴长度
        axisStrokeWidth = height * 0.005f; // 轴线宽度
        lineStrokeWidth = height * 0.007f; // 折线宽度
        titleTextSize = height * 0.099f;// 时间，强度文本大小
        tickTextSize = height * 0.075f;// 刻度文本大小
        pointRadius = height  *  0.015f; // 圆点半径
        auxiliaryLength = height  *  0.0025f;//辅助尺寸
        // Equal to the axis stroke width, so the grid begins just clear of the Y axis line.
        tickLength = axisStrokeWidth; // 辅助尺寸---------------网格线起点距Y轴的距离
        arrowWidth = pointRadius;// 辅助尺寸---------------箭头下端是尖头到第1个右斜线的距离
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
        LogUtil.info("textSize_03--------圆点半径-------------"+pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+auxiliaryLength);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+tickLength);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+labelMargin);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+xLabelOffset);

        // Sizes must be set before the paints, and the axes must be drawn before the series, which
        // is laid on top.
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
     * A null argument keeps the current list but still requests a redraw. The list reference
     * itself is stored, so changes made to it later show on the next draw.
     */
    public void setData(List<Points> PointsData) {
        if(PointsData!=null) {
            this.points = PointsData;
        }
        invalidate();
    }
}
