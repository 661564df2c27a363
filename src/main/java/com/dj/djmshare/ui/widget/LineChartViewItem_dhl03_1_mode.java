/*
 * Draws a mode-over-time chart: a stepped line on a grid of eight mode rows with a dot at each
 * data point, all sized from the view's height. Each onDraw pass recomputes the geometry fields
 * and rebuilds the paints from them. It then draws both axes and the grid, and draws lines and
 * then dots when a list has been supplied. mapX and mapY use the geometry from the latest onDraw,
 * so they give meaningful results only after a draw. setData stores the list and requests a
 * redraw.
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

public class LineChartViewItem_dhl03_1_mode extends View {


    private float originX;         // 原点 X 坐标
    private float originY;         // 原点 Y 坐标
    private float xScale;          // X 轴刻度长度
    private float yScale;          // Y 轴刻度长度
    private float xLength;         // X 轴长度
    private float yLength;         // Y 轴长度
    private Paint axisPaint;       // 刻度轴画笔
    private Paint gridPaint;       // 坐标网格画笔
    private Paint linePaint;       // 折线画笔
    private Paint tickPaint;//字颜色
    private String[] xLabels;      // X 轴的刻度标签
    private String[] yLabels;      // Y 轴的刻度标签
    private Paint pointPaint;      //圆点画笔
    /**
     * Null until setData receives a non-null list; onDraw then skips both lines and dots.
     */
    private List<Points> points;
    private Paint labelPaint;

    private float axisStrokeWidth;    // 坐标轴宽度
    private float lineStrokeWidth;    // 折线宽度
    private float labelTextSize;      // 时间、模式文本大小
    private float tickTextSize;       // 刻度文本大小
    private float pointRadius;        // 圆点半径
    private float axisExtension;      // 坐标轴延长线长度
    private float gridOffset;         // 网格线 Y 轴刻度偏移
    private float arrowLength;        // 箭头长度
    private float arrowWidth;         // 箭头宽度
    private float labelOffsetX;       // 标签 X 轴偏移
    private float labelOffsetY;       // 标签 Y 轴偏移
    private float xTickOffsetY;       // X 轴刻度标签 Y 轴偏移


    public LineChartViewItem_dhl03_1_mode(Context context) {
        super(context);
        // Only labels are set here; sizes and paints wait for onDraw, when the height is known.
        initLabels();
    }

    public LineChartViewItem_dhl03_1_mode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Draws a circle of pointRadius at every mapped point; onDraw calls it after drawLines, so
     * dots sit on top of the line. An empty list draws nothing.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(mapX(points.get(i).getX()), mapY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    /**
     * Same stepped shape as a staircase: level at the earlier mode until the later x, then
     * vertical to the later mode. Points (0,2) then (1200,5) stay on M2 for two tick widths, then
     * jump to M5. Fewer than two points draws no line.
     */
    private void drawLines(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(mapX(points.get(i - 1).getX()), mapY(points.get(i - 1).getY()), mapX(points.get(i).getX()), mapY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(mapX(points.get(i).getX()), mapY(points.get(i - 1).getY()), mapX(points.get(i).getX()), mapY(points.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * 初始化刻度标签
     */
    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Index 0 is blank and skipped; M1 to M8 sit one yScale apart, matching mapY's one unit
        // per row.
        yLabels = new String[]{"", "M1", "M2", "M3", "M4", "M5", "M6", "M7", "M8"};
    }


    /**
     * Must run after onDraw has set the stroke widths and text sizes, since each new Paint takes
     * them when built; pointPaint is built here as well.
     */
    private void initPaints() {
        // 刻度轴画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        pointPaint = new Paint();
        // The dots use a separate color resource from the line, so each data point stands out on
        // it.
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);
    }

    /**
     * 绘制X轴
     */
    private void drawXAxis(Canvas canvas) {
        // The axis runs axisExtension past xLength; the arrow tip below is at originX + xLength.
        canvas.drawLine(originX, originY, originX + xLength + axisExtension, originY, axisPaint);
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xTickOffsetY, tickPaint);
        }
        // Two strokes form the X arrowhead, the lower one starting axisExtension below the axis
        // line.
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - arrowLength, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisExtension, originX + xLength - arrowWidth, originY + axisExtension + arrowLength, axisPaint);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffsetX, originY + labelOffsetY, labelPaint);
    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength - axisExtension, originX, originY, axisPaint);
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Eight rows, from M1 at one yScale above the origin to M8 at eight; no grid line is drawn
        // on the X axis.
        for (int i = 1; i < yLabels.length; i++) {
            // Baseline lowered by arrowWidth so each label sits near its grid line.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + arrowWidth, tickPaint);
            canvas.drawLine(originX + gridOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }
        canvas.drawLine(originX, originY - yLength, originX - arrowLength, originY - yLength + arrowWidth, axisPaint);
        canvas.drawLine(originX + axisExtension, originY - yLength, originX + axisExtension + arrowLength, originY - yLength + arrowWidth, axisPaint);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned and shifted a fixed 20 pixels left of the Y axis; unlike every other offset
        // here, this shift does not scale with the view height.
        canvas.drawText(getContext().getString(R.string.djm_operation_main_mode), originX-20, originY - yLength - labelOffsetY, labelPaint);
    }

    /**
     * 将原始 X 坐标映射到折线图空间
     */
    public float mapX(float x) {
        // 600 raw units per tick, so x = 3000 lands on the "50" label. Results past originX +
        // xLength are clamped to it; negative values are not clamped.
        float v = originX + xScale * x / 600f;
        if (v > originX + xLength) {
            v = originX + xLength;
        }
        return v;
    }

    /**
     * 将原始 Y 坐标映射到折线图空间
     */
    public float mapY(float y) {
        // Values above 8 are drawn on the M8 row, so y = 11 shows as M8; values below zero are not
        // clamped and fall below the X axis.
        if (y > 8) {
            y = 8;
        }
        // One unit per row: with height 100, y = 3 gives 88.8 − 3 × 8.55 = 63.15, the M3 grid
        // line.
        return originY - y * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // 1. 获取View的真实宽高
        float viewWidth = getWidth();
        // Only the height drives the layout; the width is only logged, so a view narrower than
        // about 2.1 × its height clips the right side.
        float viewHeight = getHeight();
        LogUtil.info("getWidth-----------" + viewWidth);
        LogUtil.info("getHeight----------" + viewHeight);

        // 2. 根据View高度计算比例
        originX = viewHeight * 0.249f;          // XPoint
        originY = viewHeight * 0.888f;          // YPoint
        xScale = viewHeight * 0.274f;           // XScale
        // Eight rows × 0.0855 = 0.684 of the height, which keeps the M8 row below the Y arrow tip
        // at yLength (0.755).
        yScale = viewHeight * 0.0855f;          // YScale
        xLength = viewHeight * 1.865f;          // XLength
        yLength = viewHeight * 0.755f;          // YLength

        // 3. 动态计算画笔相关参数
        axisStrokeWidth = viewHeight * 0.005f;                       // strokeWidth_01
        lineStrokeWidth = viewHeight * 0.007f;                       // strokeWidth_02
        labelTextSize = viewHeight * 0.099f;                         // textSize_01
        tickTextSize = viewHeight * 0.075f;    // textSize_02
        pointRadius = viewHeight * 0.015f;     // textSize_03

        // 4. 计算绘图相关辅助尺寸
        axisExtension = viewHeight * 0.0025f;                     // auxiliarySize_01
        gridOffset = viewHeight * 0.005f;                         // auxiliarySize_02
        arrowLength = viewHeight * 0.015f;                       // auxiliarySize_06
        labelOffsetX = viewHeight * 0.0249f;                   // auxiliarySize_10
        arrowWidth = viewHeight * 0.0298f;                      // auxiliarySize_12
        labelOffsetY = viewHeight * 0.0373f;                   // auxiliarySize_15
        xTickOffsetY = viewHeight * 0.087f;                       // auxiliarySize_35
        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + labelTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisExtension);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + labelOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xTickOffsetY);
        // Paints are rebuilt after the sizes above, since every later draw call reads them.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        //绘制模式数据折线及圆点
        if (points != null) {
            // Lines go first so the dots drawn next cover the line ends at each point.
            drawLines(canvas);
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<Points> points) {
        if (points != null) {
            // Stored by reference; a null argument keeps the previous list.
            this.points = points;
        }
        // Redraws even when the argument was null.
        invalidate();
    }


}
