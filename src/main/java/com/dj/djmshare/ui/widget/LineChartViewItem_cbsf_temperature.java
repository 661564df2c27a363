/*
 * Draws a two-series step chart over a fixed grid of seven x ticks and six labelled y gridlines.
 * setData stores a list and asks for a redraw. onDraw then works out every position, stroke width
 * and text size from the view height, builds the paints from those sizes, draws both axes and
 * finally the series. toPixelX and toPixelY read geometry fields written by the latest onDraw, so
 * they only give useful pixels after a draw has run. The view width is logged but plays no part in
 * the layout.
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
import com.dj.djmshare.ui.record.bean.NewPoints;

import java.util.List;

public class LineChartViewItem_cbsf_temperature extends View {
    /**
     * Shared between setData and onDraw; stays null until setData gets a non-null list, and while
     * null only the axes are drawn.
     */
    private List<NewPoints> points;
    /**
     * These geometry and size fields are rewritten at the start of every onDraw as fixed multiples
     * of the view height, so they are zero before the first draw.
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
    private Paint series2Paint;
    private Paint accentPaint;
    private Paint titleTextPaint;
    private Paint tickTextPaint;
    /**
     * Each xLabels entry sits at its index times xScale from the origin; yLabels entry 0 is empty
     * and is never drawn, because the y loop starts at 1.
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

    public LineChartViewItem_cbsf_temperature(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_cbsf_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60"};

    }

    /**
     * Rebuilt on every draw after the sizes are set, because stroke widths and text sizes come
     * from the current height; building the paints before those sizes exist would give zero widths
     * and sizes.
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


        series2Paint = new Paint();
        series2Paint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF9D5000));
        series2Paint.setAntiAlias(true);
        series2Paint.setStrokeWidth(lineStrokeWidth);
        series2Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        series2Paint.setFilterBitmap(false);

        accentPaint = new Paint();
        accentPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        accentPaint.setAntiAlias(true);
        accentPaint.setStrokeWidth(lineStrokeWidth);
        accentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        accentPaint.setFilterBitmap(false);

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

        // Draw tick marks and labels-绘制刻度线和标签
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        // The seven labels sit at 0 to 6 times xScale, so the last is at 1.644 times the height,
        // inside the axis length of 1.865 times the height.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + tickLabelOffsetY, tickTextPaint);
        }

        // Draw arrow-绘制箭头
        canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowLength, originY - arrowSize, axisPaint);
        // The lower arrow stroke is shifted down by arrowInset, the same amount the axis line is
        // extended past its end.
        canvas.drawLine(originX + xAxisLength, originY + arrowInset, originX + xAxisLength - arrowLength, originY + arrowInset + arrowSize, axisPaint);

        // Draw axis title-绘制轴标题
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        // The title starts labelOffsetX past the arrow tip, to the right of the plotted area.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelOffsetX, originY + titleOffsetY, titleTextPaint);
    }

    // 绘制 y轴
    private void drawYAxis(Canvas canvas) {
        // Draw main axis 绘制主轴
        canvas.drawLine(originX, originY - yAxisLength - arrowInset, originX, originY, axisPaint);

        // Draw tick marks and labels-绘制刻度线和标签
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 keeps a gridline off the x axis; line i sits i times yScale above the
        // origin, so the line labelled 10 is where toPixelY puts the value 10.
        for (int i = 1; i < yLabels.length; i++) {
            // The baseline is lowered by arrowLength from its gridline, so the right-aligned text
            // sits roughly level with the line rather than above it.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + arrowLength, tickTextPaint);
            // Gridlines start tickLength to the right of the y axis and end at the x axis end, not
            // past the arrow.
            canvas.drawLine(originX + tickLength, originY - i * yScale, originX + xAxisLength, originY - i * yScale, gridPaint);
        }

        // Draw arrow-绘制箭头
        canvas.drawLine(originX, originY - yAxisLength, originX - arrowSize, originY - yAxisLength + arrowLength, axisPaint);
        canvas.drawLine(originX + arrowInset, originY - yAxisLength, originX + arrowInset + arrowSize, originY - yAxisLength + arrowLength, axisPaint);

        // Draw axis title-绘制轴标题
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbsf_tem_unity), originX, originY - yAxisLength - titleOffsetY, titleTextPaint);
    }

    //绘制 折线
    private void drawSeries(Canvas canvas) {
        // With fewer than two points there is no segment, so an empty or single-point list draws
        // nothing here.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // Each step is two lines: a horizontal one at the previous value from the previous
                // x to the current x, then a vertical one at the current x to the current value,
                // so a value holds until the next sample.
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY1()), toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY1()), series1Paint);
                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY1()), toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY1()), series1Paint);

                // The second series follows the same step shape from getY2 with its own paint,
                // sharing the x values of the first.
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY2()), toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY2()), series2Paint);
                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY2()), toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY2()), series2Paint);
            }
        }
    }

    private void drawPoints(Canvas canvas) {
    }

    // 用于值（坐标笛卡尔坐标）到像素的转换
    public float toPixelX(float x) {
        // One tick spacing covers 600 data units; with a height of 100, originX is 24.9 and xScale
        // 27.4, so x = 1200 maps to 24.9 + 2 * 27.4 = 79.7.
        float px = (originX + xScale * x / 600);
        // Values past the axis end are pinned to it: x = 6000 would give 298.9, above 24.9 + 186.5
        // = 211.4, so 211.4 is returned and later samples stack on the right edge.
        return px > originX + xAxisLength ? originX + xAxisLength : px;
    }

    // 用于值（坐标笛卡尔坐标）到像素的转换
    public float toPixelY(float y) {
        // Each gridline stands for 10 units; with a height of 100, originY is 88.8 and yScale
        // 11.1, so y = 30 gives 88.8 - 33.3 = 55.5, on the line labelled 30. There is no clamp, so
        // negative or large values land outside the axes.
        return originY - (y / 10 * yScale);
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
        // Every size is a fixed share of the height only; the x axis runs from 0.249 to 2.114
        // times the height, so the view needs well over twice its height in width to show the axis
        // end and the title.
        originX = 0.249f * mHeight;
        originY = 0.888f * mHeight;
        xScale = 0.274f * mHeight;
        yScale = 0.111f * mHeight;
        xAxisLength = 1.865f * mHeight;
        yAxisLength = 0.755f * mHeight;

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


        // Must run after the sizes above and before any drawing, since the paints take their
        // widths and text sizes from them.
        initPaints();

        // Draw axes-绘制轴
        drawXAxis(canvas);
        drawYAxis(canvas);

        // Draw data-绘制数据
        if (points != null) {
            // Runs after the axes so the series lines paint over the gridlines.
            drawSeries(canvas);
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //调用这个方法传入数据
    public void setData(List<NewPoints> pointses) {
        // A null argument keeps the previous list but still requests a redraw; the list is stored
        // by reference, so later changes to it show up on the next draw.
        if (pointses != null) {
            points = pointses;
        }
        invalidate();
    }
}
