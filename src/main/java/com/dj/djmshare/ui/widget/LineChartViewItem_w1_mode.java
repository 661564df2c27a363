/*
 * Draws a step chart of operating mode against time as a custom Android view. On every `onDraw` it
 * derives all sizes from the view's height, rebuilds its paints, and draws the X axis (ticks 0 to
 * 60) and a Y axis of four rows labelled M1, M2, M3 and an RF string. It then draws the data held
 * in `points`: a horizontal-then-vertical step between consecutive points, then a dot on each.
 * `setData` stores the list and triggers a redraw. `scaleX` maps time, and `scaleY` maps mode
 * numbers directly to rows, snapping anything above 3 onto the fourth row.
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

public class LineChartViewItem_w1_mode extends View {
    /**
     * Holds the caller's list without copying it, so edits to that list show on the next redraw.
     * It remains null until a non-null `setData`, and `onDraw` then draws only the axes.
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
    private float titleTextSize;// 时间，模式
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

    public LineChartViewItem_w1_mode(Context context) {
        super(context);

        initLabels();
    }

    public LineChartViewItem_w1_mode(Context context, AttributeSet attrs) {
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

        // Only logged. All geometry below scales with height alone, so the chart's drawn width is
        // about 2.2 times its height, regardless of the view's width.
        float width = getWidth();
        float height = getHeight();

        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        originX = height * 0.249f;
        originY = height * 0.888f;
        xScale = height * 0.274f;
        // The row height here is smaller than in the frequency chart, so four rows fit under the
        // arrow: yLength/yScale is about 4.53. With height 200, rows are 33.3 pixels apart and the
        // top row sits 133.2 pixels above the origin.
        yScale = height * 0.1665f;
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

        // Paints depend on the stroke and text sizes computed above, so they are recreated after
        // them and before any drawing.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Data layers are drawn after the axes so they cover the grid, and dots after lines so
        // each dot covers its segment ends.
        if (points != null) {
            drawLines(canvas);
            drawPoints(canvas);
        }
    }

    private void drawPoints(Canvas canvas) {
        // The size test only guards the loop. An empty list draws no dots.
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        // A single point draws no line. For two or more, each pair gives a flat segment at the
        // earlier mode and then a vertical jump at the later time. For example, (0,1) then
        // (1200,3) runs along row M1 to x 1200, then rises to row M3.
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
        // 600 units per tick: x 1200 maps two ticks right, under label "20". Positions past the
        // arrow tip (x above about 4084, since the axis is about 6.81 ticks long) are pinned to
        // originX + xLength.
        float aa = originX + x * xScale / 600f;
        if (aa > originX + xLength) {
            aa = originX + xLength;
        }

        return aa;
    }

    public float scaleY(float x) {
        // 大于3的模式都画在第4格（RF）
        float a = x;
        // Any value above 3, whole or fractional (3.5, 7, ...), lands on row 4, the RF row. Values
        // up to 3 are used as row numbers unchanged, so 0 sits on the X axis and 2.5 falls between
        // the M2 and M3 lines.
        if (x > 3) {
            a = 4;
        }
        return originY - a * yScale;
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
        // Index 0 is blank and is never drawn, because the label loop starts at 1. Entries 1 to 4
        // name the rows that `scaleY` targets, and the last entry is read from resources, which
        // needs the context that the constructors have already passed to super.
        yLabels = new String[]{
                "",
                "M1",
                "M2",
                "M3",
                getContext().getString(R.string.djm_fragment_aperation_mode_rf)
        };
    }

    /**
     * `xTextPaint` uses the smaller `scaleTextSize` for tick and row labels, and `yTextPaint` uses
     * the larger `titleTextSize` for the two axis titles.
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
        // The text paints are shared with `drawYAxis`, which switches `xTextPaint` to right
        // alignment. Each method therefore sets the alignment it needs just before drawing.
        xTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // 绘制x轴的标题
            canvas.drawText(xLabels[i], originX + i * xScale, originY + textBaseline, xTextPaint);
        }

        // 绘制x轴的箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowHeight,
                originY - arrowWidth, axisPaint);
        // The lower arrow stroke starts `axisOverhang` below the tip, which is half the axis
        // stroke width and equals the axis line's overrun past the tip.
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowHeight,
                originY + axisOverhang + arrowWidth, axisPaint);
        // 绘制x轴的标题（单位）
        yTextPaint.setTextAlign(Paint.Align.LEFT);
        // The time title is placed just beyond the X arrow tip, slightly below the axis.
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
        // The fixed 20 pixel left shift does not scale with height, unlike every other offset
        // here.
        canvas.drawText(getContext().getString(R.string.djm_operation_main_mode), originX - 20, originY - yLength - titleOffset, yTextPaint);
    }

    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        // Redraws even when given null, in which case the earlier list, if any, is drawn again.
        invalidate();
    }
}
