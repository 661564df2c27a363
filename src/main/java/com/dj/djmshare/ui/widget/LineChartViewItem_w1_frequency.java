/*
 * Draws a step chart of frequency against time as a custom Android view. On every `onDraw` it
 * recomputes all geometry from the view's height, rebuilds its paints, and draws the X axis (ticks
 * 0 to 60), the Y axis (grid rows 5, 10, 15) and their titles. It then draws the data held in
 * `points`: a horizontal-then-vertical step between each consecutive pair, followed by a dot at
 * each point. Callers supply data through `setData`, which stores the list and schedules a redraw.
 * `scaleX` and `scaleY` turn data values into pixel positions for both the lines and the dots.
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

public class LineChartViewItem_w1_frequency extends View {
    /**
     * Holds the caller's list as given, so later changes to that list appear on the next redraw.
     * It stays null until the first non-null `setData`, and `onDraw` skips the data layers while
     * it is null.
     */
    private List<Points> points;

    // 原点X坐标
    private float originX;
    // 原点Y坐标
    private float originY;
    // x轴的刻度长度
    private float xScale;
    // y轴的刻度长度
    private float yScale;
    // x轴的长度
    private float xLength;
    // y轴的长度
    private float yLength;
    // x轴的标题
    private String[] xLabels;
    // y轴的标题
    private String[] yLabels;
    // 轴线
    private Paint axisPaint;
    // 网格线
    private Paint gridPaint;
    // 折线
    private Paint linePaint;
    // 圆点
    private Paint pointPaint;
    // 文本
    private Paint yTextPaint;
    private Paint xTextPaint;

    // 轴线宽
    private float strokeWidth;
    // 折线宽
    private float lineStrokeWidth;
    // 文本
    private float titleTextSize;// 时间，强度
    private float scaleTextSize;// 刻度文本大小
    // 圆点半径
    private float pointRadius;
    private float axisOverhang;// 轴线长出y轴距离
    private float tickOffset;// y轴刻度伸出原点位置
    private float arrowWidth;// 轴线箭头宽度
    private float arrowHeight;// 轴线箭头高度
    private float xLabelOffset;// 刻度文本距离轴线偏移
    private float titleOffset;// x轴标题距离x轴偏移
    private float textBaseline;// text基线

    public LineChartViewItem_w1_frequency(Context context) {
        super(context);

        initLabels();
    }

    public LineChartViewItem_w1_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is only logged. Every size below is a fraction of height, so the drawn chart is
        // about 2.2 times as wide as it is tall, whatever the real width.
        float width = getWidth();
        float height = getHeight();

        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        // Example with height 200: originX 49.8, originY 177.6, xScale 54.8, yScale 44.4, xLength
        // 373, yLength 151.
        originX = height * 0.249f;
        originY = height * 0.888f;
        xScale = height * 0.274f;
        yScale = height * 0.2220f;
        xLength = height * 1.865f;
        yLength = height * 0.755f;

        strokeWidth = height * 0.005f;
        lineStrokeWidth = height * 0.007f;

        titleTextSize = height * 0.099f;
        scaleTextSize = height * 0.075f;
        pointRadius = height * 0.015f;

        axisOverhang = height * 0.0025f;
        tickOffset = height * 0.005f;
        arrowWidth = height * 0.015f;
        xLabelOffset = height * 0.0249f;
        arrowHeight = height * 0.0298f;
        titleOffset = height * 0.0373f;
        textBaseline = height * 0.087f;

        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + strokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + scaleTextSize);
        LogUtil.d("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + tickOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + xLabelOffset);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + arrowHeight);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + textBaseline);

        // Paints must be rebuilt after the sizes above because their stroke widths and text sizes
        // come from the height just read. Drawing must follow this call.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Axes and grid go first so the data is painted over them. Dots come after lines so each
        // dot covers the line ends meeting there.
        if (points != null) {
            drawLines(canvas);
            drawPoints(canvas);
        }
    }

    private void drawPoints(Canvas canvas) {
        // An empty list draws nothing. The size check only guards the loop, which would not run
        // anyway.
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        // Each pair makes a step: a horizontal segment at the previous y, then a vertical one at
        // the new x. For example, (0,5) then (600,10) gives a flat line at y 5 from x 0 to x 600,
        // then a rise to y 10 at x 600.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);

            }
        }
    }

    public float scaleX(float x) {
        // Each 600 data units span one tick, so x 600 sits under label "10" and x 3600 under "60".
        // The result is pinned to the arrow tip: xLength/xScale is about 6.81 ticks, so any x
        // above about 4084 lands at originX + xLength.
        float aa = originX + x * xScale / 600f;
        if (aa > originX + xLength) {
            aa = originX + xLength;
        }

        return aa;
    }

    public float scaleY(float x) {
        // Each 5 units move up one grid row, so y 5, 10 and 15 land on the lines labelled "5",
        // "10" and "15". There is no clamp: yLength/yScale is about 3.4 rows, so y above about 17
        // goes past the axis arrow, and negative y falls below the X axis.
        return originY - (x / 5) * yScale;
    }

    private void initLabels() {
        xLabels = new String[]{
                "0",
                "10",
                "20",
                "30",
                "40",
                "50",
                "60"
        };
        // Index 0 is blank because `drawYAxis` starts at 1. The origin gets no label, and label i
        // sits i rows up.
        yLabels = new String[]{
                "",
                "5",
                "10",
                "15",
        };
    }

    /**
     * `xTextPaint` (smaller `scaleTextSize`) draws tick labels on both axes, and `yTextPaint`
     * (larger `titleTextSize`) draws the two axis titles.
     */
    private void initPaints() {
        // 轴线
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(strokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 网格线
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 折线
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        // 圆点
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);


        // 文本
        yTextPaint = new Paint();
        yTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        yTextPaint.setAntiAlias(true);
        yTextPaint.setTextSize(titleTextSize);
        yTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        yTextPaint.setFilterBitmap(false);

        xTextPaint = new Paint();
        xTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        xTextPaint.setAntiAlias(true);
        xTextPaint.setTextSize(scaleTextSize);
        xTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xTextPaint.setFilterBitmap(false);
    }

    private void drawXAxis(Canvas canvas) {
        // X轴
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);
        // Both text paints are shared between the two axis methods, and each method sets the
        // alignment it needs before drawing. Dropping one of these calls leaves the other method's
        // alignment in place.
        xTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // 绘制x轴的标题
            canvas.drawText(xLabels[i], originX + i * xScale, originY + textBaseline, xTextPaint);
        }

        // 绘制x轴的箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowHeight,
                originY - arrowWidth, axisPaint);
        // The lower arrow stroke starts `axisOverhang` below the tip. That offset is half the axis
        // stroke width, which is also how far the axis line runs past the tip.
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowHeight,
                originY + axisOverhang + arrowWidth, axisPaint);
        // 绘制x轴的标题（单位）
        yTextPaint.setTextAlign(Paint.Align.LEFT);
        // The time title starts just right of the arrow tip, with its baseline slightly below the
        // axis.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + xLabelOffset, originY + titleOffset, yTextPaint);
    }

    private void drawYAxis(Canvas canvas) {
        // y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);
        xTextPaint.setTextAlign(Paint.Align.RIGHT);
        //绘制y轴的标题和网格线
        for (int i = 1; i < yLabels.length; i++) {
            // 绘制y轴的标题
            canvas.drawText(yLabels[i], originX - xLabelOffset, originY - i * yScale + arrowHeight, xTextPaint);
            // 绘制网格线
            canvas.drawLine(originX + tickOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        // 绘制y轴的箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength + arrowHeight, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + arrowWidth, originY - yLength + arrowHeight, axisPaint);
        // 绘制y轴的标题（单位）
        yTextPaint.setTextAlign(Paint.Align.LEFT);
        // The title is shifted a fixed 20 pixels left, unlike the other offsets, which scale with
        // height.
        canvas.drawText(getContext().getString(R.string.djm_operation_main_level), originX - 20, originY - yLength - titleOffset, yTextPaint);
    }

    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        // The view is invalidated even for null input. A null list keeps the previous data, so
        // that data is redrawn.
        invalidate();
    }
}
