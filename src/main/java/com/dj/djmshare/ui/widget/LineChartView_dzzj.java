/*
 * Draws a record chart with two step lines over shared x labels: the first series uses the left
 * scale (20 per grid row) and the second uses the right scale (3 per grid row). Callers supply
 * series with setData and labels with setX. Each onDraw recomputes every size from the view's
 * height (the legend length comes from its width), rebuilds the paints with those sizes, then
 * draws the X axis, the Y axes with their grid, and finally the series. The labelStep field is
 * shared state: setX sets it, scaleX overwrites it, and drawXAxis reads it to place the x labels.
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

//自定义记录折线图（强度与档位）
public class LineChartView_dzzj extends View {

    // 初始化参数
    private float originX; // 原点坐标X
    private float originY; // 原点坐标Y
    /**
     * Set in onDraw to the smaller of 0.298 × height and the X-axis length minus 5, split over the
     * label gaps; setX stores a provisional value.
     */
    private float xScale; // X刻度长度
    private float yScale; // Y刻度长度

    private float xLength; // X轴长度
    private float yLength; // Y轴长度
    private float axisStrokeWidth; // 坐标轴线宽
    private float lineStrokeWidth; // 折线线宽
    private float labelTextSize; // 标签文本大小
    private float axisTextSize; // 轴名称文本大小

    private float auxiliaryLength02;
    /**
     * Equal to lineStrokeWidth: the small leftward shift drawXAxis gives the leading x labels,
     * while the remaining labels shift by xScale / 4.
     */
    private float labelOffset;
    private float arrowWidth;
    private float tickOffset;
    private float arrowHeight;
    /**
     * Equal to labelTextSize, so x labels sit one text height below the axis.
     */
    private float labelOffsetY;
    private float yLabelOffset;
    /**
     * The only size taken from the view's width (5 %): the length of each legend stroke.
     */
    private float legendLength;

    private Paint firstLinePaint;
    private Paint whitePaint;
    private Paint secondLinePaint;
    private Paint accentPaint;
    private Paint axisPaint;
    /**
     * Grey text paint, also used for the left-hand legend line and dot.
     */
    private Paint axisTextPaint;
    private Paint titlePaint;
    private Paint labelPaint;

    /**
     * Held by reference from setData, so later changes to the caller's list show on the next draw;
     * null is allowed and skipped by drawSeries.
     */
    private List<Points> firstPoints; // 第一组数据点
    private List<Points> secondPoints; // 第二组数据点

    /**
     * Its length sets the number of x columns; the last index also places the right-hand axis and
     * the end of the grid.
     */
    private String[] xLabels; // X轴标签

    private Typeface typeface;
    private String[] yLabels; // Y轴标签
    private String[] rightLabels; // 右侧Y轴标签
    Points point;
    private Path path;
    private float labelStep = 0;  //x轴前两个label之间的间隔
    private float lastScaledX= 0;  //最后一个缩放坐标

    public LineChartView_dzzj(Context context) {
        super(context);
        // Paints built here see every size field still at zero; onDraw rebuilds them with real
        // sizes before drawing.
        initData(context);
        initPaints();
    }

    public LineChartView_dzzj(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No paints are built here; the first onDraw creates them before any drawing call uses
        // them.
        initData(context);
    }
    private void drawSeries(Canvas canvas) {
        // 绘制第一组 阶梯线
        if (firstPoints != null && firstPoints.size() > 1) {
            // Each pair becomes a horizontal segment at the earlier y out to the later x, then a
            // vertical segment at the later x to the later y, so a value holds until the next
            // point. E.g. (0, 40) then (600, 60) runs flat two rows up from originX to originX +
            // xScale, then rises to three rows.
            for (int i = 1; i < firstPoints.size(); i++) {
                canvas.drawLine(scaleX(firstPoints.get(i - 1).getX()), firstY(firstPoints.get(i - 1).getY()), scaleX(firstPoints.get(i).getX()),
                        firstY(firstPoints.get(i - 1).getY()), firstLinePaint);
                canvas.drawLine(scaleX(firstPoints.get(i).getX()), firstY(firstPoints.get(i - 1).getY()), scaleX(firstPoints.get(i).getX()),
                        firstY(firstPoints.get(i).getY()), firstLinePaint);
            }
        }
        // 绘制第二组 阶梯线
        if (secondPoints != null && secondPoints.size() > 1) {
            for (int i = 1; i < secondPoints.size(); i++) {
                //画阶梯
                canvas.drawLine(scaleX(secondPoints.get(i - 1).getX()), secondY(secondPoints.get(i - 1).getY()), scaleX(secondPoints.get(i).getX()),
                        secondY(secondPoints.get(i - 1).getY()), secondLinePaint);
                canvas.drawLine(scaleX(secondPoints.get(i).getX()), secondY(secondPoints.get(i - 1).getY()), scaleX(secondPoints.get(i).getX()),
                        secondY(secondPoints.get(i).getY()), secondLinePaint);
            }
        }
    }



    /**
     * Maps a data x to pixels with a fixed labelStep of 10, so 600 units span one xScale; f = 1200
     * gives originX + 2 × xScale. Writing labelStep here replaces the value setX derived, so the
     * next drawXAxis uses labelStep 10 once any series had two or more points.
     */
    private float scaleX(float f){
        labelStep = 10;
        lastScaledX = originX + xScale * f / (60 * labelStep);
        return lastScaledX;
    }


    /**
     * Right-hand scale, 3 units per grid row to match rightLabels; e.g. 6 gives originY − 2 ×
     * yScale.
     */
    public float secondY(float f) {
        return originY - (f / 3) * yScale;
    }
    /**
     * Left-hand scale, 20 units per grid row to match yLabels; e.g. 100 gives originY − 5 ×
     * yScale, the top labelled row.
     */
    public float firstY(float f) {
        return originY - (f / 20) * yScale;
    }
    // 初始化数据
    private void initData(Context context) {
        point = new Points();
        // Empty lists rather than null, so drawSeries draws nothing until setData replaces them.
        firstPoints = new ArrayList<>();
        secondPoints = new ArrayList<>();

        // 默认X轴标签
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Index i labels grid row i on each side; row 0 is blank on both.
        yLabels = new String[]{"", "20", "40", "60", "80", "100"};
        rightLabels = new String[]{"", "3", "6", "9", "12", "15"};
    }

    // 初始化画笔
    private void initPaints() {
        // 画笔1--折线1
        firstLinePaint = new Paint();
        firstLinePaint.setStrokeWidth(lineStrokeWidth);
        firstLinePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        firstLinePaint.setAntiAlias(true);
        // 画笔1--折线2
        secondLinePaint = new Paint();
        secondLinePaint.setStrokeWidth(lineStrokeWidth);
        secondLinePaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        secondLinePaint.setAntiAlias(true);

        whitePaint = new Paint();
        whitePaint.setColor(getContext().getResources().getColor(R.color.white));
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(lineStrokeWidth);
        // LIGHTEN keeps the brighter of source and destination in each channel.
        whitePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        whitePaint.setFilterBitmap(false);

        accentPaint = new Paint();
        accentPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_E87907));
        accentPaint.setAntiAlias(true);
        accentPaint.setStrokeWidth(lineStrokeWidth);
        accentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        accentPaint.setFilterBitmap(false);

        // 画笔2--坐标轴
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(Color.rgb(95, 96, 96));

        axisTextPaint = new Paint();
        axisTextPaint.setColor(Color.rgb(179, 179, 179));
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setTextSize(labelTextSize);
        axisTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        axisTextPaint.setFilterBitmap(false);
        axisTextPaint.setTypeface(typeface);

        labelPaint = new Paint();
        labelPaint.setColor(Color.rgb(179, 179, 179));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

//        画笔4--标题文字
        titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setAntiAlias(true);
        titlePaint.setStrokeWidth(axisStrokeWidth);
        titlePaint.setTextSize(axisTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
    }

    // 绘制X轴
    private void drawXAxis(Canvas canvas) {
        // With no labels, only the axis name and the left legend below are drawn.
        if (xLabels.length > 0) {
            // 绘制X轴
            canvas.drawLine(originX, originY, originX + xLength, originY, axisPaint);
            for (int i = 0; i < xLabels.length; i++) {
                // X轴箭头
               canvas.drawLine(originX + +xLength, originY, originX + xLength - arrowHeight, originY + arrowWidth, axisPaint);
               canvas.drawLine(originX + +xLength, originY, originX + xLength - arrowHeight, originY - arrowWidth, axisPaint);
                // At the last column only: the right-hand axis, its arrow and its legend, at
                // originX + (n − 1) × xScale, the same x where drawYAxis ends the grid.
                if (i == xLabels.length - 1) {
                    // 右侧竖线
                    canvas.drawLine(originX + i * xScale, originY - yLength, originX + i * xScale, originY, axisPaint);

                    // 右侧Y轴箭头
                    canvas.drawLine(originX + i * xScale, originY - yLength, originX + i * xScale + tickOffset, originY - yLength + arrowHeight, axisPaint);
                    canvas.drawLine(originX + i * xScale, originY - yLength, originX + i * xScale - arrowWidth, originY - yLength + arrowHeight, axisPaint);
                    // 右侧图例
                    canvas.drawLine(originX + i * xScale - yScale, originY - yLength + yScale / 2, originX + i * xScale - legendLength - yScale, originY - yLength + yScale / 2, accentPaint);
                    canvas.drawCircle((originX + i * xScale - yScale) - legendLength / 2, originY - yLength + yScale / 2, 5, accentPaint);
                }
                // labelStep chooses how many leading labels move left by only labelOffset, while
                // the rest move left by xScale / 4. E.g. labelStep 10 takes the last branch, so
                // labels 0 and 1 use labelOffset and labels 2 onward use xScale / 4; with 0.5 or
                // less every label uses xScale / 4.
                if (labelStep <= 0.5f) {
                    canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                } else if (labelStep <= 1) {
                    if (i <= 9) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelOffset, originY + labelOffsetY, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                } else if (labelStep <= 2) {
                    if (i <= 4) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelOffset, originY + labelOffsetY, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                } else if (labelStep <= 3) {
                    if (i <= 3) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelOffset, originY + labelOffsetY, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                } else if (labelStep <= 4) {
                    if (i <= 2) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelOffset, originY + labelOffsetY, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                } else {
                    if (i <= 1) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelOffset, originY + labelOffsetY, labelPaint);
                    } else {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, labelPaint);
                    }
                }
            }
        }
        // Axis name sits just past the arrow tip, nudged right and down by tickOffset.
        canvas.drawText(getResources().getString(R.string.x_axis), originX + xLength + tickOffset, originY + tickOffset, axisTextPaint);
        // 左侧图例
        canvas.drawLine(originX + yScale, originY - yLength + yScale / 2, originX + yScale + legendLength, originY - yLength + yScale / 2, axisTextPaint);
        canvas.drawCircle((originX + yScale) + legendLength / 2, originY - yLength + yScale / 2, 5, axisTextPaint);
    }

    // 绘制Y轴
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength, originX, originY, axisPaint);
        // Rows step up by yScale while under yLength: with the onDraw ratios 0.111 and 0.755, i
        // runs from 0 to 6. The arrays hold 6 entries, so yLabels[6] throws before row 6's grid
        // line and the catch skips that whole row, leaving rows 0–5 drawn.
        for (int i = 0; i * yScale < yLength; i++) {
            try {
                canvas.drawText(yLabels[i], originX - yLabelOffset, originY - i * yScale + tickOffset, labelPaint);
                // The grid line spans to the right-hand axis at the last x column; row 0 lies on
                // top of the X axis.
                canvas.drawLine(originX, originY - i * yScale, originX + (xLabels.length - 1) * xScale, originY - i * yScale, axisPaint);
                // Right labels sit a third of yLabelOffset to the right of that axis.
                canvas.drawText(rightLabels[i], originX + (xLabels.length - 1) * xScale + yLabelOffset / 3, originY - i * yScale + tickOffset, labelPaint);
            } catch (Exception e) {
                // 标签数组越界时忽略
            }
        }
        // Y轴箭头
        canvas.drawLine(originX, originY - yLength, originX + tickOffset, originY - yLength + arrowHeight, axisPaint);
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength + arrowHeight, axisPaint);
        // Titles sit tickOffset above the arrow tips: one over the left axis, the other over the
        // right-hand axis.
        canvas.drawText(getContext().getString(R.string.djm_dzzj_record_Strength), originX - yLabelOffset, originY - yLength - tickOffset, axisTextPaint);
        canvas.drawText(getContext().getString(R.string.djm_dzzj_record_Stall), originX + (xLabels.length - 1) * xScale - yLabelOffset, originY - yLength - tickOffset, axisTextPaint);
    }

    // 设置数据并刷新画布
    public void setData(List<Points> firstData, List<Points> secondData) {
        this.firstPoints = firstData;
        this.secondPoints = secondData;
        // postInvalidate may be called off the UI thread; the chart redraws on a later frame.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // All geometry scales with the height alone; the width only feeds legendLength.
        float drawHeight = getHeight();

        float drawHeight1, drawWidth1;
        drawWidth1 = getWidth();
        drawHeight1 = drawHeight;

        LogUtil.info("getWidth-----------" + drawWidth1);
        LogUtil.info("getHeight----------" + drawHeight);

        // E.g. height 400 gives originX 99.6, originY 355.2, yScale 44.4, xLength 746, yLength 302
        // and labelTextSize 30.
        originX = drawHeight1 * 0.249f;
        originY = drawHeight1 * 0.888f;
        yScale = drawHeight1 * 0.111f;
        xLength = drawHeight1 * 1.865f;
        xScale = drawHeight1 * 0.298f;
        // The guard avoids dividing by zero with a single label. At height 400 with 7 labels,
        // min(119.2, 741 / 6 = 123.5) keeps 119.2; with 10 labels 741 / 9 ≈ 82.3 wins, so the
        // columns shrink to fit the axis.
        if (xLabels.length > 1) {
            xScale = Math.min(xScale, (xLength - 5) / (xLabels.length - 1));
        }
        yLength = drawHeight1 * 0.755f;

        axisStrokeWidth = drawHeight1 * 0.005f;
        lineStrokeWidth = drawHeight1 * 0.0075f;
        labelTextSize = drawHeight1 * 0.075f;
        axisTextSize = drawHeight1 * 0.02f;

        auxiliaryLength02 = axisStrokeWidth;
        labelOffset = lineStrokeWidth;
        arrowWidth = drawHeight1 * 0.01f;
        tickOffset = drawHeight1 * 0.0125f;
        arrowHeight = drawHeight1 * 0.015f;
        labelOffsetY = labelTextSize;
        yLabelOffset = drawHeight1 * 0.087f;
        legendLength = drawWidth1 * 0.05f;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("textSize_03--------轴文字大小-----------" + axisTextSize);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + auxiliaryLength02);
        LogUtil.info("auxiliarySize_03--------辅助尺寸--------" + labelOffset);
        LogUtil.info("auxiliarySize_04--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_05--------辅助尺寸--------" + tickOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowHeight);
        LogUtil.info("auxiliarySize_30--------辅助尺寸--------" + labelOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + yLabelOffset);
        // Paints are rebuilt after the sizes so stroke widths and text sizes follow the current
        // height, and they must exist before the draw calls below.
        initPaints();
        // 绘制坐标轴和标签
        drawXAxis(canvas);
        drawYAxis(canvas);

        path = new Path();
        // 绘制数据系列
        drawSeries(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    /**
     * Overloads View.setX(float) with a String[] argument and does not move the view. It needs at
     * least two labels that parse as floats, or the indexing or parseFloat below throws.
     */
    public void setX(String[] xLabels) {
        this.xLabels = xLabels;
        // xScale set here only holds until the next onDraw, which recomputes it from the view
        // height and the number of labels.
        this.xScale = (xLength-5)/xLabels.length;
        // Gap between the first two labels; e.g. {"0", "5", "10"} gives 5, which drawXAxis uses to
        // place labels.
        labelStep = Float.parseFloat(xLabels[1]) - Float.parseFloat(this.xLabels[0]);
        // invalidate must run on the UI thread, unlike the postInvalidate used in setData.
        invalidate();
    }
}
