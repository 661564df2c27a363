/*
 * Draws a step chart on a fixed frame. The frame has an X axis labelled 0 to 30, a Y axis with
 * five named levels and grid lines, and the points from setData joined by horizontal-then-vertical
 * segments with a dot on each. onDraw first recomputes every size as a fraction of the view
 * height. initPaints then builds the paints from those sizes, and the draw methods place data
 * through xToPixel and yToPixel, so this order must hold. Width is only logged, so the X axis
 * always ends at 211.4% of the height from the left edge (originX 24.9% plus xAxisLength 186.5%).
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

public class LineChartViewItem_smy_frequency extends View {

    /**
     * Assigned only by setData and never reset to null once set; onDraw skips lines and dots while
     * it is still null. The caller's list is kept as the same object, so later changes to it
     * appear on the next redraw.
     */
    private List<Points> points;

    private float originX; // 原点X坐标
    private float originY; // 原点Y坐标
    /**
     * Pixel gap between neighbouring X labels; xToPixel maps 300 data units onto one gap.
     */
    private float xScale; // X的刻度长度
    /**
     * Pixel height of one Y level, so data y = i lands on the grid line of yLabels[i].
     */
    private float yScale; // Y的刻度长度
    private float xAxisLength; // x轴长度
    private float yAxisLength; // y轴长度

    private float axisStrokeWidth; //轴线宽度
    private float lineStrokeWidth; //折线宽度

    private float titleTextSize; // 时间，强弱文本文本大小
    private float labelTextSize; // 刻度文本大小
    private float pointRadius; // 圆点半径

    /**
     * All sizes from here down are fractions of the height set in onDraw. arrowLength also lowers
     * the Y label baselines, and titleOffsetX also spaces the Y labels from the axis.
     */
    private float axisOverhang; //辅助尺寸
    private float tickInset;
    private float arrowWidth;
    private float titleOffsetX;
    private float arrowLength;
    private float titleOffsetY;

    private float xLabelOffset;

    /**
     * Seven labels at i * xScale; the last one, "30", sits at 6 * xScale (164.4% of height),
     * inside the axis length.
     */
    private String[] xLabels;
    /**
     * Index 0 is never drawn because drawYAxis starts at 1; it keeps index i equal to the data
     * value y = i.
     */
    private String[] yLabels;

    private Paint axisPaint; // 轴线Paint
    private Paint gridPaint; // 网格线Paint
    private Paint linePaint; // 折线Paint
    private Paint pointPaint; // 圆点Paint
    private Paint labelPaint; // 刻度文本Paint
    private Paint titlePaint; // 标题文本Paint

    public LineChartViewItem_smy_frequency(Context context) {
        super(context);
        // Runs after super() because the Y labels read string resources through getContext().
        initLabels();
    }

    public LineChartViewItem_smy_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Uses the same mapping as the step line and runs after drawLines, so dots cover the segment
     * joints. Expects a non-null list, which onDraw checks.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                float x = xToPixel(points.get(i).getX());
                float y = yToPixel(points.get(i).getY());
                canvas.drawCircle(x, y, pointRadius, pointPaint);

            }
        }
    }

    // 绘制阶梯折线：先水平到下一点的X，再垂直到下一点的Y
    private void drawLines(Canvas canvas) {
        // Each pair is drawn as two segments. Example: (0, 1) then (1500, 3) gives a horizontal
        // run on level 1 from x 0 to x 1500, then a vertical run from level 1 up to level 3 at x
        // 1500.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(xToPixel(points.get(i - 1).getX()), yToPixel(points.get(i - 1).getY()), xToPixel(points.get(i).getX()),yToPixel(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(xToPixel(points.get(i).getX()),yToPixel(points.get(i - 1).getY()),xToPixel(points.get(i).getX()),yToPixel(points.get(i).getY()),linePaint);
            }
        }
    }

    private void initLabels() {

        xLabels = new String[]{
                "0",
                "5",
                "10",
                "15",
                "20",
                "25",
                "30",
        };

        yLabels = new String[]{
                "",
                getContext().getString(R.string.djm_smy_record_zxt_mode_01),
                getContext().getString(R.string.djm_smy_record_zxt_mode_02),
                getContext().getString(R.string.djm_smy_record_zxt_mode_03),
                getContext().getString(R.string.djm_smy_record_zxt_mode_04),
                getContext().getString(R.string.djm_smy_record_zxt_mode_05),
        };

    }

    /**
     * Copies the stroke widths and text sizes that onDraw has just set, so it must run after them.
     * It runs on every draw, so new Paint objects follow the current height. Every paint except
     * axis and grid uses LIGHTEN transfer mode.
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

        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);
    }

    private void drawXAxis(Canvas canvas) {
        /////////////////////////////// 绘制X轴 ///////////////////////////////
        canvas.drawLine(originX, originY, originX + xAxisLength + axisOverhang, originY, axisPaint); // 绘制X轴线
        //绘制X轴刻度文本
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // Positions depend only on xScale, not on the data; label i marks data x = 300 * i.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, labelPaint);
        }
        // 绘制X轴箭头
        canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowLength, originY - arrowWidth, axisPaint);
        // The lower arrow stroke starts axisOverhang below the axis line and falls by arrowWidth,
        // mirroring the stroke above it. Both reach back arrowLength from the axis end.
        canvas.drawLine(originX + xAxisLength, originY + axisOverhang, originX + xAxisLength - arrowLength, originY + axisOverhang + arrowWidth, axisPaint);
        // 绘制X轴标题文本
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned title starts titleOffsetX past the axis end, to the right of the arrow,
        // with its baseline titleOffsetY below the axis.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + titleOffsetX, originY + titleOffsetY, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        /////////////////////////////// 绘制Y轴 ///////////////////////////////
        canvas.drawLine(originX, originY - yAxisLength - axisOverhang, originX, originY, axisPaint); // 绘制Y轴轴线
        //绘制Y轴刻度文本和网格线
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // Right-aligned text ends titleOffsetX left of the axis; adding arrowLength drops its
            // baseline below the grid line it names.
            canvas.drawText(yLabels[i], originX - titleOffsetX, originY - (yScale * i) + arrowLength, labelPaint);
            // Starts tickInset right of the Y axis and ends at the X axis end, at the height
            // yToPixel gives for y = i.
            canvas.drawLine(originX + tickInset, originY - (yScale * i), originX + xAxisLength, originY - (yScale * i), gridPaint);
        }
        // 绘制Y轴箭头
        canvas.drawLine(originX, originY - yAxisLength, originX - arrowWidth, originY - yAxisLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yAxisLength, originX + axisOverhang + arrowWidth, originY - yAxisLength + arrowLength, axisPaint);
        // 绘制Y轴标题文本
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Centered on the Y axis, titleOffsetY above the arrow tip.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Frequency), originX, originY - yAxisLength - titleOffsetY, titlePaint);
    }

    /**
     * Linear, 300 units per xScale, clamped only at the right end. With height 200, originX = 49.8
     * and xScale = 54.8, so x = 1500 maps to 49.8 + 274 = 323.8, under label "25". Beyond about x
     * = 2042 every value is pinned to the axis end at 422.8, and negative x falls left of the Y
     * axis.
     */
    public float xToPixel(float x) {
        float result = (originX + ((xScale * x) / 300));
        if (result > (originX + xAxisLength)) {
            return (originX + xAxisLength);
        } else {
            return result;
        }
    }

    /**
     * Not clamped. y = 5 is the top grid line, values above about 5.67 (yAxisLength / yScale) pass
     * the arrow tip, and negatives fall below the X axis. With height 200, y = 1 maps to 177.6 -
     * 26.64 = 150.96.
     */
    public float yToPixel(float y) {
        return (originY - y * yScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);
        // Recomputed on every draw so a resized view rescales; height 200 puts the origin at
        // (49.8, 177.6).
        originX = 24.9f/100 * height; // 原点X坐标
        originY = 88.8f/100 * height; // 原点Y坐标
        xScale = 27.4f/100 * height; // X的刻度长度
        yScale = 13.32f/100 * height; // Y的刻度长度
        xAxisLength = 186.5f/100 * height; // x轴长度
        yAxisLength = 75.5f/100 * height; // y轴长度



        axisStrokeWidth =0.005f * height; //轴线宽度
        lineStrokeWidth =0.007f * height; //折线宽度

        titleTextSize =9.9f/100 * height; // 时间，强弱文本文本大小
        labelTextSize =7.5f/100 * height; // 刻度文本大小
        pointRadius =1.5f/100 * height; // 圆点半径

        axisOverhang =0.0025f * height; //辅助尺寸
        tickInset =0.005f * height;
        arrowWidth =1.5f/100 * height;
        titleOffsetX =2.49f/100 * height;
        arrowLength =2.98f/100 * height;
        titleOffsetY =3.73f/100 * height;

        xLabelOffset =8.7f/100 * height;

        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yAxisLength);

        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);

        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.d("textSize_03--------圆点半径-------------" + pointRadius);

        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + tickInset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);

        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);




        // Paints come first because they read the sizes just set, then the axes, then the data, so
        // lines and dots paint over the grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawLines(canvas);
            drawPoints(canvas);
        }
    }

    /**
     * Adds nothing to default measuring. Since the chart scales with height alone, a width below
     * about 2.1 times the height cuts off the axis end and its title.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null list is ignored and the previous list stays, but invalidate runs on every call.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
