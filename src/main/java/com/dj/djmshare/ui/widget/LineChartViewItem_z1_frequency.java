/*
 * Draws a step chart of a level over time: axes, tick labels and horizontal gridlines, then the
 * data as stepped lines with a dot at each point. On every onDraw, each size and position is
 * recomputed from the view height. initPaints then builds the paints from those sizes, and the
 * axis, step and point drawing methods read the same shared fields. Callers pass data through
 * setData, which stores the list and requests a redraw; scaleX and scaleY turn each point's x and
 * y into canvas pixels.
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
 * 功能随时间变化的阶梯图View
 *
 */
public class LineChartViewItem_z1_frequency extends View {
    /**
     * Pixel sizes, all set in onDraw as fixed fractions of the view height; the width is only
     * logged. The X axis ends about 2.11 times the height from the left edge, with the time title
     * after it, so the view must be at least that wide to show the whole chart.
     */
    private float originX,originY,xScale,yScale,xLength,yLength,axisStrokeWidth,
            lineStrokeWidth,titleTextSize,tickTextSize,pointRadius,axisOverhang,tickOffset,
            arrowHalfWidth,labelOffsetX,xLabelOffsetY,arrowLength,titleOffsetY;

    /**
     * initPaints creates these anew on every draw, because stroke widths and text sizes depend on
     * the height-derived fields; they are null before the first onDraw.
     */
    private Paint axisPaint,gridPaint,linePaint,pointPaint,titlePaint,tickPaint;

    /**
     * Held by reference from setData and null until setData receives a non-null list; onDraw skips
     * the data while it is null.
     */
    private List<Points> points;
    private String[] xLabels,yLabels;

    public LineChartViewItem_z1_frequency(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_z1_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    private void initLabels() {
        // Label i is centred at originX + i * xScale, so the seven labels span six xScale steps.
        xLabels=new String[]{"0", "10", "20", "30","40","50","60"};
        // Index 0 is empty and the drawing loop starts at 1, so the origin gets no label or
        // gridline. Label i sits on the gridline at height i * yScale, which is where scaleY
        // places a value of i.
        yLabels=new String[]{"", getContext().getString(R.string.djm_z1_record_zxt_mode_02),
                getContext().getString(R.string.djm_z1_record_zxt_mode_03),getContext().getString(R.string.djm_z1_record_zxt_mode_04),
                getContext().getString(R.string.djm_z1_record_zxt_mode_05),getContext().getString(R.string.djm_z1_record_zxt_mode_06)};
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
        // LIGHTEN keeps, for each colour channel, the lighter of the drawn colour and what is
        // already on the canvas.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        pointPaint =new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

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

        // The alignment is set here and again in drawYAxis because both methods share tickPaint
        // with different alignments.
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
     * 画Y轴和功能文本
     *
     * @param canvas
     */
    private void drawYAxis(Canvas canvas) {
        // 画Y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);

        tickPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // The text baseline is moved down by arrowLength so the label sits beside its gridline
            // rather than above it.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale
                    + arrowLength, tickPaint);
            // Each gridline starts tickOffset to the right of the Y axis and runs to the end of
            // the X axis.
            canvas.drawLine(originX + tickOffset, originY - i * yScale, originX + xLength,
                    originY - i * yScale, gridPaint);
        }

        canvas.drawLine(originX, originY - yLength, originX - arrowHalfWidth,
                originY - yLength + arrowLength, axisPaint);

        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang +arrowHalfWidth,
                originY - yLength + arrowLength, axisPaint);

        titlePaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(getContext().getString(R.string.djm_z1_record_Function), originX, originY - yLength - titleOffsetY,
                titlePaint);
    }

    /**
     * X坐标缩放
     *
     * @param x
     * @return
     */
    public float scaleX(float x) {
        // 600 x units equal one xScale step, which is one label interval, and any result past the
        // axis end is held at the end. At height 200, x = 1200 gives 49.8 + 54.8 * 2 = 159.4,
        // under the label "20".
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
        // Values of 6 or more are drawn on the baseline, the same as 0.
        if (fy >= 6) {
            fy = 0;
        }
        // At height 200, y = 3 gives 177.6 - 3 * 26.64 = 97.68, which lies on the third gridline.
        float sy = originY - fy * yScale;
        return sy;
    }

    /**
     * 画点
     *
     * @param canvas
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i = 0; i <points.size() ; i++) {
                // One dot per point, drawn after the steps so it sits on top of the line.
                canvas.drawCircle(scaleX(points.get(i).getX()),scaleY(points.get(i).getY()),pointRadius,pointPaint);
            }
        }
    }

    /**
     * 画曲线
     *
     * @param canvas
     */
    private void drawSteps(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // Each pair of neighbouring points gives a horizontal run at the earlier point's
                // level up to the later x, then a vertical riser there to the later level, so a
                // level holds until the next point. For (0, 2) then (600, 4), the run follows
                // level 2 to originX + xScale and then rises to level 4.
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

        // At height 200 these give originX 49.8, originY 177.6, xScale 54.8 and yScale 26.64.
        originX=yy*0.249f;
        originY=yy*0.888f;
        xScale=yy*0.274f;
        yScale=yy*0.1332f;

        xLength=yy*1.865f;
        yLength=yy*0.755f;

        axisStrokeWidth=yy*0.005f;
        lineStrokeWidth=yy*0.007f;

        titleTextSize=yy*0.099f;
        tickTextSize=yy*0.0750f;

        pointRadius=yy*0.015f;

        axisOverhang=yy*0.0025f;

        // Gridlines start one axis stroke width right of the Y axis; the arrowhead half-width
        // reuses the dot radius.
        tickOffset=axisStrokeWidth;
        arrowHalfWidth=pointRadius;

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
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowHalfWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);

        // This must follow the size calculations, since the paints read axisStrokeWidth,
        // lineStrokeWidth and the text sizes.
        initPaints();

        drawXAxis(canvas);

        drawYAxis(canvas);

        // Steps are drawn before points so the dots cover the line joints.
        if (points != null) {
            drawSteps(canvas);
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null list is ignored and the previous data is kept, but a redraw is still requested.
     */
    public void setData(List<Points> pointList) {
        if (pointList != null) {
            points=pointList;
        }
        invalidate();
    }
}
