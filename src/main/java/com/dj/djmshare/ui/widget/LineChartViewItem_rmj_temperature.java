/*
 * Plots a list of points as a stepped line over axes with X labels 0 to 30 and six Y gridlines
 * labelled 10 to 60, titled with the time and djm_rmj_temperature strings. Every onDraw derives
 * all positions, stroke widths and text sizes from the view's height alone, then rebuilds the
 * paints from them and draws the X axis, the Y axis and the data in that order. toPixelX and
 * toPixelY share the origin and tick spacings with the axis drawing, so data lines up with the
 * labels. setData stores the points and schedules a redraw.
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

public class LineChartViewItem_rmj_temperature extends View {

    private float originX;        // 原点的X坐标
    private float originY;        // 原点的Y坐标

    /**
     * One X label step in pixels; toPixelX treats 300 units of x as one such step.
     */
    private float xScale;        // X的刻度长度
    /**
     * One gridline step in pixels; toPixelY treats 10 units of y as one such step.
     */
    private float yScale;        // Y的刻度长度

    private float xLength;       // X轴的长度
    private float yLength;        // Y轴的长度
    private Paint axisPaint;      //坐标轴画笔
    private Paint gridPaint;      //刻度网格画笔
    private Paint linePaint;      //数据折线画笔
    private Paint titleTextPaint; //标题文本画笔
    private Paint tickTextPaint;  //刻度文本画笔
    /**
     * Null until setData is given a non-null list; until then onDraw skips the data and draws axes
     * only.
     */
    private List<Points> points;  //数据点集合
    private float axisStrokeWidth;    //轴线画笔粗细
    private float lineStrokeWidth;    //折线画笔粗细
    private float titleTextSize;      //标题文本大小
    private float tickTextSize;          //刻度文本大小

    private float axisOvershoot; //坐标轴上超出X、Y端点部分的长度
    private float tickOffset;  //网格线起点离Y轴的偏移距离
    private float arrowLength;  //箭头的长度
    private float titleGapX;    //标题文本离X轴末端的水平距离
    private float arrowWidth;    //箭头宽度
    private float titleGapY;    //标题文本离Y轴末端的垂直距离

    private float xLabelOffsetY;  //X轴刻度文本离X轴的垂直距离
    // 刻度文本
    private String[] xLabels;  //X轴各个刻度的文本
    private String[] yLabels;  //Y轴各个刻度的文本

    /**
     * Sizes and paints are not set here because they are derived from getHeight, which has no real
     * value until layout.
     */
    public LineChartViewItem_rmj_temperature(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_rmj_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLabels();

    }

    // 以阶梯线绘制数据：先水平到下一个点的X，再垂直到下一个点的Y
    private void drawDataLines(Canvas canvas) {
        // A segment needs two consecutive points, so an empty or single-point list draws nothing.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // Horizontal leg at the earlier y. At height 200, points (0, 20) and (300, 40)
                // give a line at pixel y 132.8 from x 49.8 to 104.6, then a vertical leg at x
                // 104.6 from 132.8 to 88.0.
                canvas.drawLine(toPixelX(points.get(i - 1).getX()),
                        toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i).getX()),
                        toPixelY(points.get(i-1).getY()),
                        linePaint);

                // Vertical leg at the later x joins the earlier level to the later one, giving a
                // staircase rather than a diagonal.
                canvas.drawLine(toPixelX(points.get(i).getX()),
                        toPixelY(points.get(i-1).getY()),
                        toPixelX(points.get(i).getX()),
                        toPixelY(points.get(i).getY()),
                        linePaint);
            }
        }

    }

    private void initLabels() {

        // The six steps between these labels cover 6 × 0.274 = 1.644 of the height, less than
        // xLength of 1.865, so the axis extends past the 30 label.
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};

        // Index 0 is blank and skipped by drawYAxis; six steps of 0.112 of the height span 0.672,
        // the same height the power chart's ten steps use.
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60"};
    }

    /**
     * New paints are built from the size fields, so this must follow their computation in onDraw;
     * on a first call made before it they would all be 0. LIGHTEN makes each pixel take the
     * lighter of source and destination per channel.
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

    private void drawXAxis(Canvas canvas) {
        // 绘制坐标轴主体
        canvas.drawLine(
                originX,
                originY,
                originX + xLength + axisOvershoot,
                originY,
                axisPaint);

        // 绘制水平轴刻度文本
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        // CENTER alignment set just above is needed because drawYAxis leaves the shared
        // tickTextPaint RIGHT-aligned.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(
                    xLabels[i],
                    originX + i * xScale,
                    originY + xLabelOffsetY,
                    tickTextPaint);
        }

        // 绘制箭头
        canvas.drawLine(
                originX + xLength,
                originY,
                originX + xLength - arrowWidth,
                originY - arrowLength,
                axisPaint);

        // Lower arrow stroke: begins axisOvershoot under the axis and slants down, mirroring the
        // upper stroke.
        canvas.drawLine(
                originX + xLength,
                originY + axisOvershoot,
                originX + xLength - arrowWidth,
                originY + axisOvershoot + arrowLength,
                axisPaint);

        // The time title starts titleGapX to the right of the arrow tip.
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(
                getContext().getString(R.string.djm_smy_record_Time),
                originX + xLength + titleGapX,
                originY + titleGapY,
                titleTextPaint);
    }

    private void drawYAxis(Canvas canvas) {
        // 绘制坐标轴主体
        canvas.drawLine(
                originX,
                originY - yLength - axisOvershoot,
                originX,
                originY,
                axisPaint);
        // 绘制垂直轴刻度文本和网格线
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 avoids the blank label and a gridline lying on the X axis. Lowering each
        // baseline by arrowWidth puts the text roughly level with its gridline.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(
                    yLabels[i],
                    originX - titleGapX,
                    originY - i * yScale + arrowWidth,
                    tickTextPaint);

            // Gridlines begin one axis stroke right of the Y axis and stop at the arrow tip, not
            // the overshoot end.
            canvas.drawLine(
                    originX + tickOffset,
                    originY - i * yScale,
                    originX + xLength,
                    originY - i * yScale,
                    gridPaint);
        }
        // 绘制箭头
        canvas.drawLine(
                originX,
                originY - yLength,
                originX - arrowLength,
                originY - yLength + arrowWidth,
                axisPaint);

        // Right-hand arrow stroke, offset axisOvershoot from the axis, mirroring the left one.
        canvas.drawLine(
                originX + axisOvershoot,
                originY - yLength,
                originX + axisOvershoot + arrowLength,
                originY - yLength + arrowWidth,
                axisPaint);

        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(
                getContext().getString(R.string.djm_rmj_temperature),
                originX,
                originY - yLength - titleGapY,
                titleTextPaint);
    }

    // X值转换为像素X坐标，超出X轴长度时取X轴末端
    public float toPixelX(float x) {
        // At height 200, x = 900 gives 49.8 + 900 × 54.8 / 300 = 214.2; any x past about 2041
        // would exceed 422.8, so that end value is returned instead.
        float pixelX = originX + x * xScale / 300;
        if (pixelX > originX + xLength) {
            pixelX = originX + xLength;
        }
        return pixelX;
    }

    public float toPixelY(float y) {
        // At height 200, y = 30 gives 177.6 − 3 × 22.4 = 110.4; there is no clamp, so y above
        // about 67 lands beyond the axis top at 26.6.
        return originY - y / 10.0f * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only logged; all geometry below is scaled from the height, so the axis needs about 2.114
        // × height of width, plus room for the time title.
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        LogUtil.info("getWidth-----------" + viewWidth);
        LogUtil.info("getHeight----------" + viewHeight);

        originX = viewHeight * 0.249f;        // 原点的X坐标
        originY = viewHeight * 0.888f;        // 原点的Y坐标
        xScale = viewHeight * 0.274f;        // X的刻度长度
        // Larger than the power chart's step because only six gridlines fill the same 0.672 of the
        // height.
        yScale = viewHeight * 0.112f;        // Y的刻度长度
        xLength = viewHeight * 1.865f;       // X轴的长度
        yLength = viewHeight * 0.755f;        // Y轴的长度

        axisStrokeWidth = viewHeight * 0.005f;    //轴线画笔粗细             //影响:XY轴线，箭头，网格线
        lineStrokeWidth = viewHeight * 0.007f;
        titleTextSize = viewHeight * 0.099f;      //标题文本大小             //影响:坐标轴标题文本
        tickTextSize = viewHeight * 0.075f;          //刻度文本大小             //影响:刻度上的数字文本大小

        axisOvershoot = viewHeight * 0.0025f; //坐标轴上超出X、Y端点部分的长度      //影响:XY轴延长的线的长度

        tickOffset = axisStrokeWidth;  //网格线起点离Y轴的偏移距离

        arrowLength = viewHeight * 0.015f;  //箭头的长度        //影响:x,y箭头的尺寸
        titleGapX = viewHeight * 0.0249f;    //标题文本离X轴末端的水平距离
        arrowWidth = viewHeight * 0.0298f;    //箭头宽度
        titleGapY = viewHeight * 0.0373f;    //标题文本离Y轴末端的垂直距离
        xLabelOffsetY = viewHeight * 0.0870f;  //X轴刻度文本离X轴的垂直距离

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

        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOvershoot);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + titleGapX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleGapY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);

        // Paints must be built after the sizes above, and drawing the data after the axes keeps
        // its lines over the gridlines.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);

        // The guard is needed because drawDataLines calls points.size() directly.
        if (points != null) {
            drawDataLines(canvas);
        }
    }

    /**
     * Standard measurement, so the layout's height fixes every drawn dimension.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Null leaves the previous points in place. Otherwise the caller's list is kept, not copied,
     * so edits made to it later show on the next redraw. invalidate is called either way and
     * belongs on the UI thread.
     */
    public void setData(List<Points> points) {
        if (null != points) {
            this.points = points;
        }
        this.invalidate();
    }
}
