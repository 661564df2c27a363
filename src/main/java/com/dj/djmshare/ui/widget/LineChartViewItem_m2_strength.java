/*
 * Draws a step-style line of Points on a fixed grid labelled 0 to 60 on both axes, without dots.
 * setData stores the caller's list as given, with no copy and no capping, and requests a redraw.
 * Each onDraw recomputes every position, length, stroke width and text size from the view height.
 * It then builds the paints from those sizes and draws the X axis, the Y axis and the steps.
 * scaleX and scaleY use the fields from the most recent onDraw.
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

public class LineChartViewItem_m2_strength extends View {
    private Paint axisPaint, gridPaint, linePaint, titlePaint, tickLabelPaint;
    private float originX, originY, xScale, yScale;//原点坐标，xy轴刻度长度
    private float xLength;//X轴长度
    private float yLength;//Y轴长度
    private String[] xLabels, yLabels;
    /**
     * This is the caller's own list, so later edits to it show on the next redraw. It stays null
     * until setData receives a non-null list.
     */
    private List<Points> dataPoints;

    private float axisStrokeWidth;//轴线宽度
    private float lineStrokeWidth;//折线宽度
    private float titleTextSize;//时间或者强度的大小
    private float tickTextSize;//刻度值大小
    private float axisOverhang;//轴线超出
    private float tickStartOffset;//刻度开始
    private float arrowSize;//箭头 大小
    private float xTitleOffset;//X轴标题偏移
    private float arrowLength;//箭头长度
    private float titleOffset;//标题偏移
    private float xLabelOffset;//X轴标签偏移

    public LineChartViewItem_m2_strength(Context context) {
        super(context);
        initLabels();

    }


    /**
     * Each pair of points is joined as a step: a horizontal run at the previous Y out to the
     * current X, then a vertical run to the current Y. An empty or single-point list draws
     * nothing.
     */
    private void drawDataLines(Canvas canvas) {
        if (dataPoints.size() > 1) {
            for (int i = 1; i < dataPoints.size(); i++) {
                canvas.drawLine(scaleX(dataPoints.get(i - 1).getX()), scaleY(dataPoints.get(i - 1).getY()), scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i - 1).getY()), scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i).getY()), linePaint);
            }
        }
    }


    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Index 0 stays blank at the origin; the Y loop starts at 1, giving six grid lines for 10
        // to 60.
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60"};
    }


    /**
     * Reads the stroke widths and text sizes set earlier in onDraw, so it must follow them; the
     * paints are rebuilt on every draw.
     */
    private void initPaints() {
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

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);


        tickLabelPaint = new Paint();
        tickLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickLabelPaint.setAntiAlias(true);
        tickLabelPaint.setTextSize(tickTextSize);
        tickLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickLabelPaint.setFilterBitmap(false);

    }


    private void drawXAxis(Canvas canvas) {
        // 画X轴
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);
        // 画刻度
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // Seven labels one xScale apart; the last sits at 6 × 0.274 = 1.644 × height, within
            // xLength of 1.865 × height.
            canvas.drawText(xLabels[i], originX + xScale * i, originY + xLabelOffset, tickLabelPaint);
        }
        // 画箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - arrowSize, axisPaint);
        // Together with the previous line, this forms the arrowhead at the X axis end, spread
        // arrowSize above and below.
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowLength, originY + axisOverhang + arrowSize, axisPaint);

        // 画标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + xTitleOffset, originY + titleOffset, titlePaint);

    }


    private void drawYAxis(Canvas canvas) {

        // 画Y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);
        tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // 画刻度和网格线
        for (int i = 1; i < yLabels.length; i++) {
            // Labels are right-aligned xTitleOffset to the left of the axis, with the text
            // baseline arrowLength below its grid line.
            canvas.drawText(yLabels[i], originX - xTitleOffset, originY - yScale * i + arrowLength, tickLabelPaint);
            // Grid lines start one axis stroke width to the right of the origin and end at the end
            // of the X axis.
            canvas.drawLine(originX + tickStartOffset, originY - yScale * i, originX + xLength, originY - yScale * i, gridPaint);
        }
        // 画箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowSize, originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + arrowSize, originY - yLength + arrowLength, axisPaint);
        // 画标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The title is centred over the top of the Y axis, titleOffset above it.
        canvas.drawText(getContext().getString(R.string.djm_z1_record_Strength), originX, originY - yLength - titleOffset, titlePaint);
    }

    public float scaleX(float x) {

        // 600 data units make one xScale step. At height 200, originX is 49.8 and xScale is 54.8,
        // so x = 1200 maps to 49.8 + 1200 × 54.8 / 600 = 159.4, on the "20" label.
        float xx = originX + x * xScale / 600f;
        // Anything past the axis end is pinned there, which happens for x above about 1.865 /
        // 0.274 × 600 ≈ 4084.
        if (xx > originX + xLength) {
            return originX + xLength;
        } else {


            return xx;
        }

    }


    // 映射Y值到UI的Y坐标上
    public float scaleY(float y) {


        // Ten data units make one yScale step. At height 200, originY is 177.6 and yScale is 22.2,
        // so y = 30 maps to 177.6 − 3 × 22.2 = 111.0, on the "30" grid line. No upper limit
        // applies, so y above 68 (0.755 / 0.111 × 10) lies above the Y axis top.
        return originY - y / 10f * yScale;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float uiWidth = getWidth();
        float uiHeight = getHeight();

        LogUtil.info("getWidth-----------" + uiWidth);
        LogUtil.info("getHeight----------" + uiHeight);

        // 设定原点坐标
        originX = uiHeight * 0.249f;//X坐标原点
        originY = uiHeight * 0.888f;//Y坐标原点

        //设定坐标 的刻度长度
        xScale = uiHeight * 0.274f;
        // Six grid lines reach 6 × 0.111 = 0.666 × height, below the Y axis top at 0.755 × height.
        yScale = uiHeight * 0.111f;//刻度高度


        // 设定坐标轴长度
        xLength = uiHeight * 1.865f;//X轴长度
        yLength = uiHeight * 0.755f;//Y轴长度

        //线宽与文字大小
        axisStrokeWidth = uiHeight * 0.005f;//轴线宽度
        lineStrokeWidth = uiHeight * 0.007f;//折线宽度
        titleTextSize = uiHeight * 0.099f;//时间或者强度的大小
        tickTextSize = uiHeight * 0.075f;//刻度值大小
        //设定辅助尺寸
        axisOverhang = uiHeight * 0.0025f;//轴线超出
        tickStartOffset = axisStrokeWidth;//刻度开始
        arrowSize = uiHeight * 0.015f;//箭头 大小
        xTitleOffset = uiHeight * 0.0249f;//X轴标题偏移
        arrowLength = uiHeight * 0.0298f;//箭头长度
        titleOffset = uiHeight * 0.0373f;//标题偏移
        xLabelOffset = uiHeight * 0.087f;//x轴的刻度偏移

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
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickStartOffset);

        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowSize);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + xTitleOffset);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);


        // The paints depend on the sizes computed above, so they are built here, after those sizes
        // and before any drawing.
        initPaints();
        // 绘制图表
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Without data, only the axes and the grid appear.
        if (dataPoints != null) {
            drawDataLines(canvas);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<Points> dataPoints) {

        // A null argument leaves any earlier data in place, and invalidate still runs.
        if (dataPoints != null) {
            // Y values are stored as given with no capping, so values above 60 go past the top
            // grid line.
            this.dataPoints = dataPoints;
        }

        invalidate();
    }

    public LineChartViewItem_m2_strength(Context context, AttributeSet set) {
        super(context, set);
        initLabels();
    }
}
