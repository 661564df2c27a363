/*
 * Draws a strength-over-time chart as a stepped line on a fixed grid, with every size scaled from
 * the view's height. Each onDraw pass first recomputes the origin, scales, lengths, stroke widths
 * and offsets into fields. It then builds the paints from those values, draws the X axis, draws
 * the Y axis with its grid, and finally draws the data if a list has been supplied. mapX and mapY
 * read the geometry fields set in that same pass, so their results are meaningful only after
 * onDraw has run. setData stores the list and requests a redraw.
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

public class LineChartViewItem_dhl01_3_strength extends View {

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
    /**
     * Null until setData receives a non-null list; onDraw skips the data while it is null.
     */
    private List<Points> points;
    private Paint labelPaint;

    private float axisStrokeWidth;    // 坐标轴宽度
    private float lineStrokeWidth;    // 折线宽度
    private float labelTextSize;      // 时间、强度文本大小
    private float tickTextSize;       // 刻度文本大小
    private float axisExtension;      // 坐标轴延长线长度
    private float gridOffset;         // 网格线 Y 轴刻度偏移
    private float arrowLength;        // 箭头长度
    private float arrowWidth;         // 箭头宽度
    private float labelOffsetX;       // 标签 X 轴偏移
    private float labelOffsetY;       // 标签 Y 轴偏移
    private float xTickOffsetY;       // X 轴刻度标签 Y 轴偏移


    public LineChartViewItem_dhl01_3_strength(Context context) {
        super(context);
        // Only the label arrays are set here; paints and geometry are built in onDraw because they
        // depend on the view height.
        initLabels();
    }

    public LineChartViewItem_dhl01_3_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Draws steps rather than diagonals: for each pair, a horizontal segment at the earlier
     * point's height out to the later point's x, then a vertical segment at that x to the later
     * height. With (0,3) then (600,6) it stays level at 3 for one tick width, then rises to 6.
     * Fewer than two points draws nothing.
     */
    private void drawData(Canvas canvas) {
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
        // Seven labels one xScale apart, so the last sits at originX + 6 × xScale (1.644 ×
        // height), short of the axis end at xLength (1.865 × height).
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Index 0 is blank and never drawn because drawYAxis starts at 1; labels 3 to 15 sit one
        // yScale apart, matching mapY's three units per row.
        yLabels = new String[]{"", "3", "6", "9", "12", "15"};
    }


    /**
     * Must run after onDraw has set axisStrokeWidth, lineStrokeWidth and the text sizes, since
     * each new Paint takes those values when built.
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
        // LIGHTEN keeps the brighter of the line color and what is already drawn where they
        // overlap, such as grid lines under the data.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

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
        // The axis runs axisExtension past xLength, while the arrowhead tip below sits at originX
        // + xLength.
        canvas.drawLine(originX, originY, originX + xLength + axisExtension, originY, axisPaint);
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xTickOffsetY, tickPaint);
        }
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - arrowLength, axisPaint);
        // Second arrowhead stroke, starting axisExtension below the axis line and slanting
        // downward.
        canvas.drawLine(originX + xLength, originY + axisExtension, originX + xLength - arrowWidth, originY + axisExtension + arrowLength, axisPaint);

        labelPaint.setTextAlign(Paint.Align.LEFT);
        // The time caption starts labelOffsetX right of the arrow tip, left-aligned, so it is the
        // rightmost thing drawn.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffsetX, originY + labelOffsetY, labelPaint);
    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength - axisExtension, originX, originY, axisPaint);
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 skips the blank label and puts no grid line on the X axis; row i sits i ×
        // yScale above the origin.
        for (int i = 1; i < yLabels.length; i++) {
            // The baseline is lowered by arrowWidth so the right-aligned text sits near its grid
            // line instead of wholly above it.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + arrowWidth, tickPaint);
            // Grid lines start gridOffset right of the Y axis and end at the X arrow tip's x.
            canvas.drawLine(originX + gridOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }
        canvas.drawLine(originX, originY - yLength, originX - arrowLength, originY - yLength + arrowWidth, axisPaint);
        canvas.drawLine(originX + axisExtension, originY - yLength, originX + axisExtension + arrowLength, originY - yLength + arrowWidth, axisPaint);

        labelPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Strength), originX, originY - yLength - labelOffsetY, labelPaint);
    }

    /**
     * 将原始 X 坐标映射到折线图空间
     */
    public float mapX(float x) {
        // Every 600 raw units advance one tick, so x = 1800 lands on the "30" label. With height
        // 100, x = 4500 gives 24.9 + 205.5 = 230.4, past 24.9 + 186.5 = 211.4, and is clamped
        // there. Negative values are not clamped and fall left of the Y axis.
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
        // Three units per grid row: y = 6 maps to originY − 2 × yScale, the "6" line. There is no
        // clamp, so values above about 17.9 (yLength / yScale × 3) go past the Y arrow tip.
        return originY - y / 3 * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 1. 获取View的真实宽高
        float viewWidth = getWidth();
        // Only the height sets the layout; the width is just logged. Drawing reaches 2.114 ×
        // height (originX + xLength) before the time caption, so a narrower view clips the right
        // side.
        float viewHeight = getHeight();
        LogUtil.info("getWidth-----------" + viewWidth);
        LogUtil.info("getHeight----------" + viewHeight);


        // 2. 根据View高度计算比例
        originX = viewHeight * 0.249f;          // XPoint
        originY = viewHeight * 0.888f;          // YPoint
        xScale = viewHeight * 0.274f;           // XScale
        yScale = viewHeight * 0.1266f;          // YScale
        xLength = viewHeight * 1.865f;          // XLength
        yLength = viewHeight * 0.755f;          // YLength

        // 3. 动态计算画笔相关参数
        axisStrokeWidth = viewHeight * 0.005f;                       // strokeWidth_01
        lineStrokeWidth = viewHeight * 0.007f;                       // strokeWidth_02
        labelTextSize = viewHeight * 0.099f;                         // textSize_01
        tickTextSize = viewHeight * 0.075f;    // textSize_02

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
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisExtension);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + labelOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xTickOffsetY);

        // Paints are rebuilt here, after the sizes above and before any drawing, because every
        // draw call below uses them.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        //绘制强度数据折线
        if (points != null) {
            drawData(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<Points> points) {
        if (points != null) {
            // The list is kept by reference, so later changes to it show on the next redraw.
            this.points = points;
        }
        // Runs even for null, which redraws with whatever list was stored before.
        invalidate();
    }

}
