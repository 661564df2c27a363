/*
 * Draws a step-style line chart of Points on a grid whose every size is scaled from the view's
 * height. onDraw recomputes the origin, steps, lengths and paints from getHeight(). It then draws
 * the x axis with its labels, the y axis with horizontal grid lines, and last the data. Data
 * arrive through setShowItemData and x labels through setX, while the y labels stay fixed at 10 to
 * 80. toPixelX maps 600 data units to one x tick and toPixelY maps 10 units to one y tick, both
 * measured from the origin near the lower left.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.ArrayList;
import java.util.List;

public class LineChartView_xdy_power extends View {
    // 数据集合1（点集）
    private List<Points> points;
    Points tempPoint;
    // 原点X坐标
    private float originX;
    // 原点Y坐标
    private float originY;
    private float lastX;
    /**
     * 刻度x间隔
     */
    private float xStep;
    /**
     * 刻度y间隔
     */
    private float yStep;
    /**
     * x轴长度
     */
    private float xAxisLength;
    /**
     * y轴长度
     */
    private float yAxisLength;

    // x轴相邻刻度的数值差，决定刻度文本的偏移方式
    private float labelInterval = 0;

    /**
     * 轴画笔
     */
    private Paint axisPaint;
    /**
     * 轴绘制文本画笔
     */
    private Paint axisTextPaint;

    /**
     * 线画笔
     */
    private Paint linePaint;

    /**
     * 画刻度笔
     */
    private Paint labelPaint;
    // 画标题笔
    private Paint titlePaint;

    /**
     * 文本
     */
    private String[] xLabels;
    private String[] yLabels;

    private Path path;

    private Typeface typeface;

    /**
     * 基础尺寸
     */
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float labelTextSize;
    private float axisTitleTextSize;
    private float axisWidth;
    private float labelOffset;
    private float tickLength;
    private float axisMargin;
    private float arrowSize;
    private float labelBaseline;
    private float yLabelOffset;

    public LineChartView_xdy_power(Context context) {
        super(context);
        // initPaints runs here while the size fields are still zero; onDraw rebuilds the paints
        // once those sizes exist.
        initFields(context);
        initPaints();
    }

    /**
     * 绘制数据
     */
    private void drawData(Canvas canvas) {
        // Fewer than two points draws nothing. Each pair of points gives two segments: a flat one
        // at the previous y out to the new x, then a vertical one to the new y. For example,
        // (0,20) then (600,40) stays flat at 20 for one tick, then rises two ticks.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);
            }
        }

    }

    private float toPixelX(float x) {
        // Every call sets labelInterval to 10, so once drawData has run, drawXAxis on any later
        // frame takes its last branch whatever setX computed.
        labelInterval = 10;

        // 600 data units span one x tick: at height 400, originX is 99.6 and xStep 119.2, so x =
        // 1200 lands at 99.6 + 119.2*2 = 338.0.
        lastX = originX + (xStep * x / 600);
        return lastX;

    }

    public float toPixelY(float y) {
        // Ten data units per y tick, subtracted because canvas y grows downward: y = 30 lands
        // three ticks above originY, on the grid line labelled 30.
        return originY - (y / 10) * yStep;
    }

    private void initFields(Context context) {
        tempPoint = new Points();
        points = new ArrayList<Points>();
        /**
         * x轴的文本刻度     (以下是横竖轴的坐标名字)
         */
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};

        /**
         * y轴的文本刻度
         */
        yLabels = new String[]{"", "10", "20", "30", "40", "50","60","70","80"};

    }

    /**
     * 设置线画笔
     */
    private void initPaints() {
        linePaint = new Paint();
        // Widths and text sizes come from fields that stay zero until onDraw fills them, so these
        // paints get their real sizes only on the call made from onDraw.
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        // 设置轴画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(Color.rgb(95, 96, 96));
        // 设置标题画笔
        titlePaint = new Paint();
        titlePaint.setColor(Color.rgb(179, 179, 179));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(labelTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        titlePaint.setTypeface(typeface);
        // 设置刻度文本画笔
        labelPaint = new Paint();
        labelPaint.setColor(Color.rgb(179, 179, 179));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);
        // 设置轴文本画笔
        axisTextPaint = new Paint();
        axisTextPaint.setColor(Color.BLACK);
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setStrokeWidth(axisStrokeWidth);
        axisTextPaint.setTextSize(axisTitleTextSize);
        axisTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        axisTextPaint.setFilterBitmap(false);

    }

    /**
     * x轴
     */
    private void drawXAxis(Canvas canvas) {

        // The axis line and arrowhead need at least one label, but the x title below is drawn
        // either way.
        if (xLabels.length > 0) {
            canvas.drawLine(originX, originY, originX + xAxisLength, originY, axisPaint);
            for (int i = 0; i < xLabels.length; i++) {
                canvas.drawLine(originX + xAxisLength, originY, (originX + xAxisLength) - arrowSize, originY + tickLength, axisPaint);
                canvas.drawLine(originX + xAxisLength, originY, (originX + xAxisLength) - arrowSize, originY - tickLength, axisPaint);
                // Each label sits i*xStep from the origin, shifted left by the small labelOffset
                // or by a quarter step. A larger labelInterval gives fewer leading labels the
                // small shift: with 2, indices 0 to 4 use labelOffset and index 5 onward use
                // xStep/4. At 0.5 or less, every label uses the quarter step.
                if (labelInterval <= 0.5) {
                    canvas.drawText(xLabels[i], originX + i * xStep - xStep / 4, originY + labelBaseline, labelPaint);

                } else if (labelInterval <= 1) {
                    if (i <= 9) {
                        canvas.drawText(xLabels[i], originX + i * xStep - labelOffset, originY + labelBaseline, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xStep - xStep / 4, originY + labelBaseline, labelPaint);
                    }
                } else if (labelInterval <= 2) {
                    if (i <= 4) {
                        canvas.drawText(xLabels[i], originX + i * xStep - labelOffset, originY + labelBaseline, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xStep - xStep / 4, originY + labelBaseline, labelPaint);
                    }
                } else if (labelInterval <= 3) {
                    if (i <= 3) {
                        canvas.drawText(xLabels[i], originX + i * xStep - labelOffset, originY + labelBaseline, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xStep - xStep / 4, originY + labelBaseline, labelPaint);
                    }
                } else if (labelInterval <= 4) {
                    if (i <= 2) {
                        canvas.drawText(xLabels[i], originX + i * xStep - labelOffset, originY + labelBaseline, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xStep - xStep / 4, originY + labelBaseline, labelPaint);
                    }
                } else {
                    if (i <= 1) {
                        canvas.drawText(xLabels[i], originX + i * xStep - labelOffset, originY + labelBaseline, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xStep - xStep / 4, originY + labelBaseline, labelPaint);
                    }
                }

            }
        }
        canvas.drawText(getResources().getString(R.string.x_axis), (originX + xAxisLength) + axisMargin, originY + axisMargin, titlePaint);
    }

    /**
     * y轴
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yAxisLength, originX, originY, axisPaint);
        // The bound comes from lengths, not from yLabels: with the default ratios 0.755/0.081 ≈
        // 9.3, i runs 0 to 9. yLabels[9] is past the array, so the catch skips both the text and
        // the grid line for that index.
        for (int i = 0; i * yStep < yAxisLength; i++) {
            try {
                canvas.drawText(yLabels[i], originX - yLabelOffset, originY - i * yStep + axisMargin, labelPaint);
                // A grid line spans the whole x axis at each tick; the one at i = 0 lies on the x
                // axis itself.
                canvas.drawLine(originX, originY - i * yStep, originX + xAxisLength, originY - i * yStep, axisPaint);
            } catch (Exception e) {

            }
        }

        canvas.drawLine(originX, originY - yAxisLength, originX + axisMargin, originY - yAxisLength + arrowSize, axisPaint);
        canvas.drawLine(originX, originY - yAxisLength, originX - tickLength, originY - yAxisLength + arrowSize, axisPaint);

        // The unit title sits above the arrow tip, starting at the same left offset as the y
        // labels.
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbxdy_power_w), originX - yLabelOffset, originY - yAxisLength - axisMargin, titlePaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // 所有尺寸均按控件高度的比例计算
        originX = 0.249f * height;
        originY = 0.888f * height;
        xStep = 0.298f * height;
        yStep = 0.081f * height;
        xAxisLength = 1.865f * height;
        yAxisLength = 0.755f * height;
        // Seven labels keep the fixed step, and six steps of 0.298h = 1.788h fit inside the 1.865h
        // axis. Any other count spreads labels evenly: 13 labels at height 400 give (746 - 5)/13 =
        // 57.0.
        if (xLabels.length != 7) {
            xStep = (xAxisLength - 5.0F) / xLabels.length;
        }

        axisStrokeWidth = 0.005f * height;
        lineStrokeWidth = 0.0075f * height;
        labelTextSize = 0.075f * height;
        axisTitleTextSize = 0.0298f * height;
        axisWidth = axisStrokeWidth;
        labelOffset = lineStrokeWidth;
        tickLength = 0.01f * height;
        axisMargin = 0.0125f * height;
        arrowSize = 0.015f * height;
        labelBaseline = labelTextSize;
        yLabelOffset = height * 0.087f;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xStep);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yStep);
        LogUtil.info("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yAxisLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("textSize_03--------轴文字大小-----------" + axisTitleTextSize);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + axisWidth);
        LogUtil.info("auxiliarySize_03--------辅助尺寸--------" + labelOffset);
        LogUtil.info("auxiliarySize_04--------辅助尺寸--------" + tickLength);
        LogUtil.info("auxiliarySize_05--------辅助尺寸--------" + axisMargin);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowSize);
        LogUtil.info("auxiliarySize_30--------辅助尺寸--------" + labelBaseline);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + yLabelOffset);
        // 重设画笔
        initPaints();
        // 绘制轴
        drawXAxis(canvas);
        // Both axes are drawn before drawData, so the data lines paint over the grid.
        drawYAxis(canvas);
        path = new Path();
        // 绘制曲线
        drawData(canvas);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setShowItemData(List<Points> showData) {

        // Keeps the caller's list itself and does not invalidate, so new data show only on the
        // next redraw.
        points = showData;
    }

    public void setX(String[] mEnergyNoTimes) {

        xLabels = mEnergyNoTimes;
        // Needs at least two labels parsable as floats, or this throws. The next onDraw recomputes
        // xStep, from the current xAxisLength for a label count other than seven.
        xStep = (xAxisLength - 5.0F) / xLabels.length;
        labelInterval = Float.parseFloat(xLabels[1]) - Float.parseFloat(xLabels[0]);//每个点间的x值差
        invalidate();
    }


    public LineChartView_xdy_power(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No paints are built here; onDraw builds them before any drawing.
        initFields(context);
    }


}
