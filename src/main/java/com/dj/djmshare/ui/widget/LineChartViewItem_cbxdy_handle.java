/*
 * Draws a single-series step chart that moves between two labelled levels, S and D, across seven x
 * ticks. setData stores a list and asks for a redraw. onDraw sizes everything from the view
 * height, builds the paints from those sizes, draws the axes, then the step lines, then a dot on
 * every sample. toPixelX and toPixelY depend on the geometry fields written by the latest onDraw,
 * so they are only meaningful after a draw.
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

public class LineChartViewItem_cbxdy_handle extends View {
    /**
     * Written only by setData with a non-null list; while null, onDraw draws the axes alone.
     */
    private List<Points> points;
    /**
     * Recomputed from the view height at the start of each onDraw; zero until then.
     */
    private float originX;
    private float originY;
    private float xScale;
    private float yScale;
    private float xAxisLength;
    private float yAxisLength;
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint series1Paint;
    private Paint pointPaint;
    private Paint titleTextPaint;
    private Paint tickTextPaint;
    /**
     * With three entries the y loop draws two gridlines: index 1 labelled S one yScale above the
     * origin, and index 2 labelled D two yScale above it.
     */
    private String[] xLabels;
    private String[] yLabels;
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float tickTextSize;
    private float pointRadius;
    private float arrowInset;
    private float tickLength;
    private float arrowSize;
    private float labelOffsetX;
    private float arrowLength;
    private float titleOffsetY;
    private float tickLabelOffsetY;

    public LineChartViewItem_cbxdy_handle(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_cbxdy_handle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    private void initLabels() {
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        yLabels = new String[]{"", "S", "D"};

    }

    /**
     * Called from onDraw once the sizes are known, since stroke widths and text sizes are read
     * here; an earlier call would use zeros.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        series1Paint = new Paint();
        series1Paint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        series1Paint.setAntiAlias(true);
        series1Paint.setStrokeWidth(lineStrokeWidth);
        series1Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        series1Paint.setFilterBitmap(false);

        // Used for the sample dots, which drawPoints draws over the series line.
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

        titleTextPaint = new Paint();
        titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titleTextPaint.setAntiAlias(true);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titleTextPaint.setFilterBitmap(false);

        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextSize(tickTextSize);
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickTextPaint.setFilterBitmap(false);
    }

    // 绘制 x轴
    private void drawXAxis(Canvas canvas) {
        // Draw main axis line
        canvas.drawLine(originX, originY, originX + xAxisLength + arrowInset, originY, axisPaint);

        // Draw tick marks and labels_绘制刻度线和标签
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        // Labels 0 to 30 step by one xScale each, the last at 1.644 times the height, short of the
        // 1.865 axis length.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + tickLabelOffsetY, tickTextPaint);
        }

        // Draw arrow_绘制箭头
        canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowLength, originY - arrowSize, axisPaint);
        canvas.drawLine(originX + xAxisLength, originY + arrowInset, originX + xAxisLength - arrowLength, originY + arrowInset + arrowSize, axisPaint);

        // Draw axis title_绘制轴标题
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelOffsetX, originY + titleOffsetY, titleTextPaint);
    }


    // 绘制 y轴
    private void drawYAxis(Canvas canvas) {
        // Draw main axis_绘制主轴
        canvas.drawLine(originX, originY - yAxisLength - arrowInset, originX, originY, axisPaint);

        // Draw tick marks and labels_绘制刻度线和标签
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Index 0 is skipped so no gridline covers the x axis; each remaining level gets a label
        // and a full-width gridline.
        for (int i = 1; i < yLabels.length; i++) {
            // Lowered by arrowLength so the right-aligned S and D sit about level with their
            // gridlines.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + arrowLength, tickTextPaint);
            canvas.drawLine(originX + tickLength, originY - i * yScale, originX + xAxisLength, originY - i * yScale, gridPaint);
        }

        // Draw arrow_绘制箭头
        canvas.drawLine(originX, originY - yAxisLength, originX - arrowSize, originY - yAxisLength + arrowLength, axisPaint);
        canvas.drawLine(originX + arrowInset, originY - yAxisLength, originX + arrowInset + arrowSize, originY - yAxisLength + arrowLength, axisPaint);

        // Draw axis title_绘制轴标题
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbxdy_handle), originX, originY - yAxisLength - titleOffsetY, titleTextPaint);
    }

    //绘制 折线
    private void drawSeries(Canvas canvas) {
        // At least two points are needed to form a step; shorter lists draw no lines.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // A step is drawn as a horizontal line at the previous level to the current x,
                // then a vertical line at the current x to the new level, so each level holds
                // until the next sample.
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), series1Paint);
                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), series1Paint);
            }
        }
    }

    //绘制 折线的圆点
    private void drawPoints(Canvas canvas) {
        // Covers every sample, including a single one that drawSeries skips, so a one-point list
        // still shows a dot.
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    // 用于值（坐标笛卡尔坐标）到像素的转换
    public float toPixelX(float x) {
        // 300 data units per tick; with a height of 100, xScale is 27.4, so x = 900 maps to 24.9 +
        // 3 * 27.4 = 107.1, under the label 15. Results beyond the axis end are pinned there.
        float px = (originX + xScale * x / 300);
        return px > originX + xAxisLength ? originX + xAxisLength : px;
    }

    // 用于值（坐标笛卡尔坐标）到像素的转换
    public float toPixelY(float y) {
        // One unit per gridline: with a height of 100, yScale is 33.7, so y = 1 gives 88.8 - 33.7
        // = 55.1 on the S line and y = 2 gives 21.4 on the D line. y = 0 sits on the x axis, and
        // values are not clamped.
        return originY - y * yScale;
    }

    // 实时更新的Canvas
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //       像素部分
        float mWidth = getWidth();
        float mHeight = getHeight();
        LogUtil.info("getWidth-----------" + mWidth);
        LogUtil.info("getHeight----------" + mHeight);
        originX = mHeight * 0.249f;
        originY = mHeight * 0.888f;
        xScale = mHeight * 0.274f;
        // Spaces the two levels widely: 2 * 0.337 = 0.674 of the height, below the 0.755 axis
        // length, leaving room for the arrow above the D line.
        yScale = mHeight * 0.337f;
        xAxisLength = mHeight * 1.865f;
        yAxisLength = mHeight * 0.755f;

        axisStrokeWidth = 0.005f * mHeight;
        lineStrokeWidth = 0.007f * mHeight;
        titleTextSize = 0.099f * mHeight;
        tickTextSize = 0.075f * mHeight;
        pointRadius = 0.015f * mHeight;
        arrowInset = 0.0025f * mHeight;
        tickLength = 0.005f * mHeight;
        arrowSize = 0.015f * mHeight;
        labelOffsetX = 0.0249f * mHeight;
        arrowLength = 0.0298f * mHeight;
        titleOffsetY = 0.0373f * mHeight;
        tickLabelOffsetY = 0.087f * mHeight;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yAxisLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + arrowInset);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickLength);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowSize);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + tickLabelOffsetY);

        // Must follow the size assignments above, because the paints read the stroke widths and
        // text sizes.
        initPaints();

        // Draw axes-绘制轴
        drawXAxis(canvas);
        drawYAxis(canvas);

        // Draw data-绘制数据
        if (points != null) {
            // Lines are drawn before dots so each dot sits on top of the step corners.
            drawSeries(canvas);
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //调用这个方法传入数据
    public void setData(List<Points> pointses) {
        // Null leaves the current list in place but still triggers a redraw; a non-null list is
        // kept by reference, so edits to it appear on the next draw.
        if (pointses != null) {
            points = pointses;
        }
        invalidate();
    }
}
