/*
 * Draws a step chart of strength over time with the same layout as the frequency chart, but with
 * numeric Y labels and no dots at the points. onDraw recomputes every size from the view height,
 * then initPaints builds the paints from those sizes, and the axis and step methods read the
 * shared fields. setData stores the list and requests a redraw, and scaleX and scaleY map each
 * point into canvas pixels.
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
 * 强度随时间变化的阶梯图View
 *
 */
public class LineChartViewItem_z1_strength extends View {
    /**
     * All set in onDraw as fractions of the view height; the width is only logged. The X axis ends
     * about 2.11 times the height from the left edge, with the time title after it.
     */
    private float originX,originY,xScale,yScale,xLength,yLength,axisStrokeWidth,
            lineStrokeWidth,titleTextSize,tickTextSize,axisOverhang,tickOffset,
            arrowHalfWidth,labelOffsetX,xLabelOffsetY,arrowLength,titleOffsetY;

    /**
     * initPaints rebuilds these on each draw because stroke widths and text sizes come from the
     * height-based fields.
     */
    private Paint axisPaint,gridPaint,linePaint,titlePaint,tickPaint;

    /**
     * Stored by reference from setData and null until a non-null list arrives; while it is null,
     * onDraw draws only the axes.
     */
    private List<Points> points;
    private String[] xLabels,yLabels;

    public LineChartViewItem_z1_strength(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_z1_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    private void initLabels() {
        xLabels=new String[]{"0", "10", "20", "30","40","50","60"};
        // Label i sits on the gridline at i * yScale, which scaleY reaches for a value of 10 * i.
        // Index 0 is empty and is skipped, so the origin has no label.
        yLabels=new String[]{"", "10", "20", "30","40","50","60"};
    }

    private void initPaints() {
        axisPaint=new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint=new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint=new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // LIGHTEN keeps the lighter of source and canvas colour in each channel.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        titlePaint=new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        tickPaint=new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);

    }

    /**
     * 画X轴和时间文本
     *
     * @param canvas
     */
    private void drawXAxis(Canvas canvas) {
        // 画X轴
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);

        // The alignment is set in each method because drawYAxis uses the same tickPaint
        // right-aligned.
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, tickPaint);
        }
        // Arrowhead: two strokes run back from the axis end by arrowLength, one rising by
        // arrowHalfWidth and one falling from axisOverhang below the axis.
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength,
                originY - arrowHalfWidth, axisPaint);

        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowLength,
                originY + axisOverhang + arrowHalfWidth, axisPaint);

        titlePaint.setTextAlign(Paint.Align.LEFT);

        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength
                + labelOffsetX, originY + titleOffsetY, titlePaint);
    }

    /**
     * 画Y轴和强度文本
     *
     * @param canvas
     */
    private void drawYAxis(Canvas canvas) {
        // 画Y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);

        tickPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // The baseline is shifted down by arrowLength so the number sits next to its gridline.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale
                    + arrowLength, tickPaint);
            canvas.drawLine(originX + tickOffset, originY - i * yScale, originX + xLength,
                    originY - i * yScale, gridPaint);
        }

        canvas.drawLine(originX, originY - yLength, originX - arrowHalfWidth,
                originY - yLength + arrowLength, axisPaint);

        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang +
                        arrowHalfWidth,originY - yLength + arrowLength, axisPaint);

        titlePaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(getContext().getString(R.string.djm_z1_record_Strength), originX,
                originY - yLength - titleOffsetY, titlePaint);
    }

    /**
     * X坐标缩放
     *
     * @param x
     * @return
     */
    public float scaleX(float x) {
        // 600 x units make one xScale step, which is one label interval of 10, and the result is
        // capped at the axis end. At height 200, x = 1800 gives 49.8 + 54.8 * 3 = 214.2, under
        // "30".
        float sx = originX + xScale * x / 600;
        if (sx > originX + xLength) {
            sx = originX + xLength;
        }
        return sx;
    }

    /**
     * Y坐标缩放
     *
     * @param y
     * @return
     */
    public float scaleY(float y) {
        float fy = y;
        // Ten y units make one yScale step, so the label values map directly. At height 200,
        // yScale is 22.2 and y = 35 gives 177.6 - 3.5 * 22.2 = 99.9, halfway between the "30" and
        // "40" gridlines.
        float sy = originY - fy/10 * yScale;
        return sy;
    }

    /**
     * 画曲线
     *
     * @param canvas
     */
    private void drawSteps(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // Each neighbouring pair draws a horizontal run at the earlier level up to the
                // later x, then a vertical riser to the later level, so a strength holds until the
                // next point. For (600, 20) then (1200, 40), the line follows 20 from originX +
                // xScale to originX + 2 * xScale and then climbs to 40.
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float xx = getWidth();
        float yy = getHeight();
        LogUtil.info("getWidth-----------" + xx);
        LogUtil.info("getHeight----------" + yy);

        originX=yy*0.249f;
        originY=yy*0.888f;
        xScale=yy*0.274f;
        // Six gridlines at 0.111 each reach 0.666 of the height, the same top as five steps of
        // 0.1332 in the frequency chart.
        yScale=yy*0.111f;

        xLength=yy*1.865f;
        yLength=yy*0.755f;

        axisStrokeWidth=yy*0.005f;
        lineStrokeWidth=yy*0.007f;

        titleTextSize=yy*0.099f;
        tickTextSize=yy*0.0750f;

        axisOverhang=yy*0.0025f;

        tickOffset=axisStrokeWidth;
        arrowHalfWidth=yy*0.015f;

        labelOffsetX=yy*0.0249f;

        arrowLength=yy*0.0298f;
        titleOffsetY=yy*0.0373f;
        xLabelOffsetY=yy*0.087f;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowHalfWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);

        // The paints read stroke widths and text sizes, so they are built only after those are
        // computed above.
        initPaints();

        drawXAxis(canvas);

        drawYAxis(canvas);

        // Only a list of two or more points produces any line.
        if (points != null) {
            drawSteps(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the previous list, yet still triggers a redraw.
     */
    public void setData(List<Points> pointList) {
        if (pointList != null) {
            points=pointList;
        }
        invalidate();
    }
}
