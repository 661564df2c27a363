/*
 * Draws a program record as a step line over a fixed grid, with five time labels along X and seven
 * pressure labels from -30 to 30 along Y. setData stores the caller's list and requests a redraw.
 * onDraw then works out every position and size from the view height, rebuilds the paints from
 * those sizes, draws the X ticks and labels, the grid and title, and last the data steps. toPixelX
 * and toPixelY read the origin and scales set by the latest onDraw, so their results only match
 * the drawn grid after a draw has run.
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

/** 折线图自定义 (S520 压力)*/
public class LineChartViewItem_s520_pressure extends View {

    /** 数据点(X,Y) */
    private List<Points> points;
    /** X轴刻度标签 */
    private String[] xLabels;
    /** Y轴刻度标签 */
    private String[] yLabels;

    /** 坐标轴的笔对象 */
    private Paint axisPaint;
    /** 直线的笔对象 */
    private Paint linePaint;

    /** 高亮颜色笔对象 */
    private Paint highlightPaint;
    /** 白色笔对象 */
    private Paint whitePaint;
    /** 刻度文本的笔对象 */
    private Paint labelPaint;
    /** 时间 - 强度文本笔对象 */
    private Paint titlePaint;

    private float originX;          // 原点的X坐标
    private float originY;          // 原点的Y坐标
    private float xLength;          // X轴的长度
    /**
     * Pixel distance between neighbouring X labels; toPixelX maps 300 data units onto one such
     * step.
     */
    private float xScale;           // X刻度长度
    /**
     * Pixel distance between neighbouring horizontal grid lines; toPixelY maps 10 pressure units
     * onto one step.
     */
    private float yScale;           // Y刻度长度
    private float axisStrokeWidth;  // 轴线宽度
    private float lineStrokeWidth;  // 折线宽度
    private float titleTextSize;    // 时间、强度文本大小
    private float labelTextSize;    // 刻度文本大小
    private float pointRadius;      // 点半径

    /**
     * Base unit of 0.2105% of the view height; the offsets below are multiples of it.
     */
    private float auxiliarySize;    // 辅助尺寸
    private float xLabelOffset;     // 横向网格线起点偏移量
    private float yLabelOffset;     // Y轴文本向左偏移量
    private float yLabelBaseline;   // Y轴文本基线向下偏移量
    private float tickLength;       // 刻度竖线长度
    /**
     * Also used by drawXAxis as the distance of the X label baseline below the axis.
     */
    private float titleX;           // 时间（轴文字）
    private float titleY;           // 强度（轴文字）

    /**
     * Only the labels are set here; sizes stay zero and paints null until the first onDraw fills
     * them.
     */
    public LineChartViewItem_s520_pressure(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_s520_pressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    // 初始化刻度标签
    private void initLabels() {
        // Five labels give four X intervals, which onDraw uses to compute xLength.
        xLabels = new String[]{"0", "5", "10", "15", "20"};
        // Seven labels give seven grid lines, with -30 at the bottom and 30 at the top, matching
        // the +30 shift in toPixelY.
        yLabels = new String[]{"-30", "-20", "-10", "0", "10", "20", "30"};
    }

    // 初始化笔对象
    private void initPaints() {
        // Reads axisStrokeWidth and the other sizes, so it must run after onDraw has computed
        // them, which is why the paints are rebuilt on every draw.
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF404040));

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        highlightPaint = new Paint();
        highlightPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(lineStrokeWidth);
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        highlightPaint.setFilterBitmap(false);

        whitePaint = new Paint();
        whitePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FFFFFFFF));
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(lineStrokeWidth);
        whitePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        whitePaint.setFilterBitmap(false);

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF666666));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);
        // Squeezes label glyphs to 80% of their normal width.
        labelPaint.setTextScaleX(0.8F);
    }

    // 绘制X轴刻度值及刻度线
    private void drawXAxis(Canvas canvas) {
        // 绘制X轴刻度尺
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // 绘制X轴刻度值
        for (int i = 0; i < xLabels.length; i++) {
            // The last X label gets the suffix (T).
            if (i == xLabels.length - 1) {
                // Centred under its tick, with the baseline titleX pixels below the axis.
                canvas.drawText(xLabels[i] + "(T)", originX + i * xScale, originY + titleX, labelPaint);
            } else {
                canvas.drawText(xLabels[i], originX + i * xScale, originY + titleX, labelPaint);
            }
            // 绘制刻度
            canvas.drawLine(originX + i * xScale, originY, originX + i * xScale, originY - tickLength, axisPaint);
        }

        // drawYAxis draws its title with titlePaint, so the left alignment set here applies to
        // that title.
        titlePaint.setTextAlign(Paint.Align.LEFT);
    }

    // 绘制Y轴
    private void drawYAxis(Canvas canvas) {
        // 绘制Y轴刻度尺
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        // 绘制Y轴刻度值
        for (int i = 1; i < yLabels.length; i++) {
            // Starts at index 1, so the bottom line at the origin (-30) gets no text; the baseline
            // is moved down by yLabelBaseline so the text sits level with its grid line.
            canvas.drawText(yLabels[i], originX - yLabelOffset, originY - i * yScale + yLabelBaseline, labelPaint);
        }

        // 绘制横向网格线
        for (int i = 0; i < yLabels.length; i++) {
            // The lines run from just right of the origin to the end of the X axis, at originY,
            // originY - yScale, up to originY - 6*yScale.
            canvas.drawLine(originX + xLabelOffset, originY - i * yScale,
                    originX + xLength, originY - i * yScale, axisPaint);
        }

        // 绘制Y轴标题
        canvas.drawText(getContext().getString(R.string.djm_record_line_pressure), titleX, titleY, titlePaint);
    }

    /**
     * 将实际值转换为屏幕上的像素位置, 由于y轴数值需要根据实际情况从下到上排列,
     * 所以需要将值用Y轴坐标原点的像素位置, 减去Y轴的长度得到, X轴则不需要做此操作.
     */
    public float toPixelX(float x) {
        // Example with a view height of 400: originX 72 and xScale 168, so x = 600 gives 72 +
        // 168*600/300 = 408.
        float pixelX = xScale * x / 300 + originX;
        // Values past the last tick are pinned to the axis end: x = 1500 gives 912, which becomes
        // 72 + 672 = 744.
        return pixelX > originX + xLength? originX + xLength : pixelX;
    }
    public float toPixelY(float y) {
        // Shifts -30..30 to 0..60 and moves one grid step per 10 units: y = 0 gives originY -
        // 3*yScale, the line labelled 0; values outside the range are not clamped and fall outside
        // the grid.
        float pixelY = originY - ((y + 30) * 0.1F * yScale);
        return pixelY;
    }

    // 绘制数据点之间的连线
    private void drawDataLines(Canvas canvas) {
            // A single point draws nothing; two are needed to form a step.
            if (points.size() > 1) {
                for (int i = 1; i < points.size();i++ ){
                    // Each pair forms a step: first a horizontal segment at the previous value,
                    // out to the new X.
                    canvas.drawLine(toPixelX(points.get(i-1).getX()), toPixelY(points.get(i-1).getY())
                            , toPixelX(points.get(i).getX()), toPixelY(points.get(i-1).getY()), linePaint);
                    // Then a vertical segment at the new X, from the previous value to the new
                    // one.
                    canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i-1).getY())
                            , toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);
                }
            }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获取当前设备宽高
        float deviceHeight = getWidth();
        // deviceWidth holds the view height and deviceHeight the width; every size below is a
        // fraction of the height, and the width is only logged.
        float deviceWidth = getHeight();

        LogUtil.info("getWidth-----------"+deviceHeight);
        LogUtil.info("getHeight----------"+deviceWidth);

        // 尺寸初始化
        originX = 0.180F * deviceWidth;         // 原点的X坐标
        // Example for a height of 400: originY 340 and yScale 40, so the top grid line lies at 340
        // - 6*40 = 100.
        originY = 0.850F * deviceWidth;         // 原点的Y坐标
        xScale = 0.420F * deviceWidth;          // X刻度长度
        yScale = 0.100F * deviceWidth;          // Y刻度长度
        // Four intervals make the X axis 4 * 0.42 = 1.68 times the view height long.
        xLength = xScale * (xLabels.length - 1);// X轴的长度
        axisStrokeWidth = 0.005F * deviceWidth; // 轴线宽度
        lineStrokeWidth = 0.007F * deviceWidth; // 折线宽度
        titleTextSize = 0.075F * deviceWidth;   // 时间、强度文本大小
        labelTextSize = 0.066F * deviceWidth;   // 刻度文本大小
        pointRadius = 0.015F * deviceWidth;     // 点半径

        auxiliarySize = 0.002105F * deviceWidth;// 辅助尺寸
        xLabelOffset = 2.000F * auxiliarySize;  // 横向网格线起点偏移量
        yLabelOffset = 10.00F * auxiliarySize;  // Y轴文本向左偏移量
        yLabelBaseline = 12.00F * auxiliarySize;// Y轴文本基线向下偏移量
        tickLength = 15.00F * auxiliarySize;    // 刻度竖线长度
        titleX = 35.00F * auxiliarySize;        // 时间（轴文字）
        titleY = 70.00F * auxiliarySize;        // 强度（轴文字）

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+ auxiliarySize);

        // 初始化笔对象
        initPaints();

        // 绘制X轴
        drawXAxis(canvas);
        // 绘制Y轴
        drawYAxis(canvas);
        // 绘制数据点之间的连线
        if (points != null) {
            // Drawn last so the data line lies over the grid; skipped until setData has supplied a
            // list.
            drawDataLines(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the default View measurement, so the size comes from the parent's measure specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so changes made to it show on the
     * next draw.
     */
    public void setData(List<Points> points) {
        // A null list is ignored and the previous data stays, but a redraw is still requested.
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
