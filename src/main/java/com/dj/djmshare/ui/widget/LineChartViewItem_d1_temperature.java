/*
 * Draws a step chart from a list of points, with every size taken from the view height. onDraw
 * recomputes the dimensions, rebuilds the paints, draws the two axes with tick labels, grid lines,
 * arrows and titles, and then, once data is present, connects the points with step lines; no dots
 * are drawn. setData stores the list and requests a redraw. scaleX and scaleY rely on the geometry
 * from the latest onDraw, so the drawing helpers only work after onDraw has set the size and paint
 * fields.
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

public class LineChartViewItem_d1_temperature extends View {
    /**
     * 坐标原点
     */
    private float originX; // 原点X坐标
    private float originY; // 原点Y坐标
    private float xScale; // X轴单位长度
    private float yScale; // Y轴单位长度
    private float xLength; // X轴长度
    private float yLength; // Y轴长度
    private float axisStrokeWidth; // 画笔的宽度
    private float lineStrokeWidth; // 折线宽度
    private float arrowWidth; // 箭头宽度
    private float xLabelTextSize; // 标题文字大小
    private float yLabelTextSize; // 刻度文字大小
    private float axisOverhang; // 轴向外延伸的距离 - 箭头
    private float gridInset; // 网格线向内缩短的距离
    private float titleOffsetX; // 标题文字距坐标轴的距离
    private float arrowLength; // 箭头长度
    private float titleOffsetY; // 时间单位文字与X轴的距离
    private float yLabelOffset; // X轴刻度文本与X轴的距离
    private String[] xLabels; // X轴的刻度
    private String[] yLabels; // Y轴的刻度
    private Paint axisPaint; // 绘制轴的画笔
    private Paint gridPaint; // 绘制网格线的画笔
    private Paint linePaint; // 绘制折线的画笔
    /**
     * Despite its name, this paint draws the two axis titles.
     */
    private Paint xLabelPaint; // 绘制标题的画笔
    /**
     * Despite its name, this paint draws the tick labels on both axes.
     */
    private Paint yLabelPaint; // 绘制刻度的画笔
    /**
     * Stays null until setData receives a non-null list; while it is null, onDraw draws only the
     * axes.
     */
    private List<Points> points;

    /**
     * Only the labels are set here; sizes and paints wait for the first onDraw.
     */
    public LineChartViewItem_d1_temperature(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_d1_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * 初始化默认的坐标刻度值
     */
    private void initLabels() {
        // There are seven labels one xScale apart. Because scaleX divides by 600, the tick
        // labelled 10 sits at data x = 600 and the tick labelled 60 at x = 3600.
        xLabels = new String[]{
                "0", "10", "20", "30", "40", "50", "60"
        };

        // Index 0 is skipped by the Y loop, so no label or grid line is drawn at the origin. The
        // line labelled 10 sits at data y = 10 through scaleY.
        yLabels = new String[]{
                "", "10", "20", "30", "40", "50", "60"
        };
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // All paints are rebuilt from the current size fields, so this must run after onDraw has
        // set them.
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));// axis axisPaint

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));// grid gridPaint

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));//  line linePaint
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        xLabelPaint = new Paint();
        xLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));//  title
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setTextSize(xLabelTextSize);
        xLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xLabelPaint.setFilterBitmap(false);

        yLabelPaint = new Paint();
        yLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));//  y_label
        yLabelPaint.setAntiAlias(true);
        yLabelPaint.setTextSize(yLabelTextSize);
        yLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        yLabelPaint.setFilterBitmap(false);


    }

    /**
     * 绘制X轴，包括刻度值、箭头及标题
     *
     * @param canvas 画布
     */
    private void drawXAxis(Canvas canvas) {
        // 绘制X轴
        canvas.drawLine(originX, originY,
                originX + xLength + axisOverhang, originY, axisPaint);
        // 绘制X轴上的刻度值
        yLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Tick i is centred at originX + i * xScale, using the paint whose alignment is set to
        // CENTER just above.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale,
                    originY + yLabelOffset, yLabelPaint);
        }
        // 绘制右侧箭头
        canvas.drawLine(originX + xLength, originY,
                originX + xLength - arrowLength, originY - arrowWidth, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisOverhang,
                originX + xLength - arrowLength,
                originY + axisOverhang + arrowWidth, axisPaint);
        // 绘制标题
        xLabelPaint.setTextAlign(Paint.Align.LEFT);
        // The title is drawn left-aligned past the arrow tip, offset right by titleOffsetX and
        // down by titleOffsetY.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + titleOffsetX, originY + titleOffsetY, xLabelPaint);

    }

    /**
     * 绘制Y轴，包括刻度值、水平网格线、箭头及标题
     *
     * @param canvas 画布
     */
    private void drawYAxis(Canvas canvas) {
        // 绘制Y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang,
                originX, originY, axisPaint);
        // Y值刻度电平值
        yLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // yLabelPaint was centred for the X ticks, so its alignment is switched to RIGHT before
        // this loop. Labels end titleOffsetX left of the axis, and their baselines drop by
        // arrowLength.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX - titleOffsetX,
                    originY - i * yScale + arrowLength, yLabelPaint);
            // 网格横线
            canvas.drawLine(originX + gridInset, originY - i * yScale,
                    originX + xLength, originY - i * yScale,
                    gridPaint);
        }
        // 绘制上侧箭头
        canvas.drawLine(originX, originY - yLength,
                originX - arrowWidth, originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisOverhang,
                originY - yLength,
                originX + axisOverhang + arrowWidth,
                originY - yLength + arrowLength,
                axisPaint);
        // 绘制标题
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        // xLabelPaint was left-aligned for the time title, so it is re-centred above before
        // drawing this title over the Y axis.
        canvas.drawText(getContext().getString(R.string.djm_rmj_temperature), originX, originY - yLength
                - titleOffsetY, xLabelPaint);
    }

    /**
     * 将x转换为对应的屏幕X坐标值
     *
     * @param x 原X值
     * @return 转化后的X值
     */
    public float scaleX(float x) {
        // Data x is divided by 600, so 600 units span one tick. Results past the axis end are
        // pinned to originX + xLength, which happens for any x above about 600 * 1.865 / 0.274 ≈
        // 4084. Example at height 100: x = 1200 gives 27.4 * 2 + 24.9 = 79.7.
        if (xScale * x / 600 + originX > originX + xLength) {
            return originX + xLength;
        } else {
            return xScale * x / 600 + originX;
        }
    }

    /**
     * Dividing y by 10 makes one grid step equal ten data units. Example at height 100: y = 35
     * gives 88.8 - 3.5 * 11.2 = 49.6. There is no clamping, so values above about 67.4 (0.755 /
     * 0.112 * 10) go past the Y arrow.
     */
    public float scaleY(float y) {
        return originY - y / 10 * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is only logged. The X axis alone needs more than 2.11 times the height.
        float mWidth = getWidth();
        float mHeight = getHeight();

        LogUtil.info("getWidth-----------" + mWidth);
        LogUtil.info("getHeight----------" + mHeight);

        // 各尺寸按控件高度比例计算
        originX = 0.249f * mHeight;
        originY = 0.888f * mHeight;
        xScale = (float) (1.0 / 20 * 5.48) * mHeight;
        // Six grid steps of 0.112 each reach 0.672 of the height, just under the 0.755 axis
        // length.
        yScale = 0.112f * mHeight;
        xLength = (float) (1.0 * 1.865) * mHeight;
        yLength = 0.755f * mHeight;
        axisStrokeWidth = (float) (1.0 / 200) * mHeight;
        lineStrokeWidth = 0.007f * mHeight;
        xLabelTextSize = 0.099f * mHeight;
        yLabelTextSize = 0.075f * mHeight;/*数值刻度*/
        arrowWidth = 0.015f * mHeight;
        axisOverhang = 0.0025f * mHeight;
        gridInset = axisStrokeWidth;

        titleOffsetX = 0.0249f * mHeight;
        arrowLength = 0.0298f * mHeight;
        titleOffsetY = 0.0373f * mHeight;
        yLabelOffset = 0.087f * mHeight;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + xLabelTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + yLabelTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + yLabelOffset);


        // The paints must be created after the sizes above, because they read the stroke widths
        // and text sizes.
        initPaints();

        drawXAxis(canvas);
        drawYAxis(canvas);
        // Only the step lines are drawn for data; there is no dot layer in this chart.
        if (points != null) {
            drawDataLines(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /* 以阶梯线连接相邻的数据点 */
    private void drawDataLines(Canvas canvas) {
        // Each pair draws a horizontal segment at the previous y up to the next x, then a vertical
        // segment to the new y. Example: (0, 20) then (600, 40) gives a flat line on the 20 grid
        // from tick 0 to tick 10, then a rise to the 40 grid. Fewer than two points draws nothing.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * 设置要展示的数据
     *
     * @param points 数据
     */
    public void setData(List<Points> points) {
        // A null argument keeps the previous list but still requests a redraw.
        if (points != null)
            this.points = points;
        invalidate();
    }

}
