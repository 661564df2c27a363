/*
 * Draws a step chart sized entirely from the view height. On each draw, onDraw recomputes every
 * dimension, rebuilds the paints from those dimensions, and draws both axes with their tick
 * labels, grid lines, arrows and titles. If data has been set, it then draws step lines and a dot
 * for each point. setData stores the list and requests a redraw. scaleX and scaleY turn data
 * values into pixels using the geometry from the latest onDraw, so the drawing helpers only work
 * after onDraw has filled the size and paint fields.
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

public class LineChartViewItem_d1_flow extends View {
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
    private float titleTextSize; // 标题文字大小
    private float labelTextSize; // 刻度文字大小
    private float pointRadius; //圆点半径
    private float axisOverhang; // 轴向外延伸的距离 - 箭头
    private float gridInset; // 网格线向内缩短的距离
    private float arrowWidth; // 宽度 - 等于箭头左右延伸距离
    private float titleOffsetX; // 标题文字距坐标轴的距离
    private float arrowLength; // 箭头长度
    private float titleOffsetY; // 时间单位文字与X轴的距离
    private float xLabelOffset; // X轴刻度文本与X轴的距离
    private String[] xLabels; // X轴的刻度
    private String[] yLabels; // Y轴的刻度
    private Paint axisPaint; // 绘制轴的画笔
    private Paint gridPaint; // 绘制网格线的画笔
    private Paint linePaint; // 绘制折线的画笔
    private Paint pointPaint; // 绘制折线的圆点的画笔
    private Paint xLabelPaint; // 绘制刻度的画笔
    private Paint titlePaint; // 绘制标题的画笔
    /**
     * Stays null until setData receives a non-null list; while it is null, onDraw draws only the
     * axes. The list reference itself is kept, so later changes to it appear on the next redraw.
     */
    private List<Points> points;

    /**
     * Only the labels are set here; sizes and paints stay unset until the first onDraw.
     */
    public LineChartViewItem_d1_flow(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_d1_flow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * 初始化默认的坐标刻度值
     */
    private void initLabels() {
        // There are seven labels, one xScale apart from the origin. Because scaleX divides by 300,
        // the tick labelled 5 sits at data x = 300 and the tick labelled 30 at x = 1800.
        xLabels = new String[]{
                "0", "5", "10", "15", "20", "25", "30"
        };

        // Index 0 is empty and the Y loop starts at 1, so nothing is drawn at the origin. Levels Ⅰ
        // to Ⅳ sit at data y 1 to 4 through scaleY.
        yLabels = new String[]{
                "", "Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ"
        };
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // Every paint is rebuilt from the current size fields, so this must run after onDraw has
        // computed them.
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
        // LIGHTEN keeps the lighter of source and destination per channel, so the line can never
        // darken pixels it crosses.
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

        xLabelPaint = new Paint();
        xLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setTextSize(labelTextSize);
        xLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xLabelPaint.setFilterBitmap(false);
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
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Tick i is centred at originX + i * xScale. For height 100, the label 30 lands at 24.9 +
        // 6 * 27.4 = 189.3, short of the axis end at 24.9 + 186.5 = 211.4.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale,
                    originY + xLabelOffset, xLabelPaint);
        }
        // 绘制右侧箭头
        canvas.drawLine(originX + xLength, originY,
                originX + xLength - arrowLength, originY - arrowWidth, axisPaint);
        // The lower arrow stroke starts axisOverhang below the axis, offsetting it from the
        // upper stroke by the axis overhang.
        canvas.drawLine(originX + xLength, originY + axisOverhang,
                originX + xLength - arrowLength,
                originY + axisOverhang + arrowWidth, axisPaint);
        // 绘制标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The title is left-aligned just past the arrow tip, titleOffsetX to the right and
        // titleOffsetY below the axis line.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + titleOffsetX, originY
                + titleOffsetY, titlePaint);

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
        xLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // xLabelPaint is shared with the X tick labels, so its alignment must be reset to RIGHT
        // above. Each label then ends titleOffsetX left of the axis.
        for (int i = 1; i < yLabels.length; i++) {
            // Adding arrowLength pushes the text baseline down so the label sits roughly
            // centred on its grid line.
            canvas.drawText(yLabels[i], originX - titleOffsetX,
                    originY - i * yScale + arrowLength, xLabelPaint);
            // 网格横线
            canvas.drawLine(originX + gridInset, originY - i * yScale,
                    originX + xLength, originY - i * yScale,
                    gridPaint);
        }
        // 绘制上侧箭头
        canvas.drawLine(originX, originY - yLength,
                originX - arrowWidth, originY - yLength + arrowLength, axisPaint);
        // The right arrow stroke is shifted by axisOverhang, mirroring the X arrow's offset.
        canvas.drawLine(originX + axisOverhang,
                originY - yLength,
                originX + axisOverhang + arrowWidth,
                originY - yLength + arrowLength,
                axisPaint);
        // 绘制标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The title is centred over the Y axis, titleOffsetY above the arrow tip.
        canvas.drawText(getContext().getString(R.string.flow), originX, originY - yLength
                - titleOffsetY, titlePaint);
    }

    /**
     * 将x转换为对应的屏幕X坐标值
     *
     * @param x 原X值
     * @return 转化后的X值
     */
    public float scaleX(float x) {
        // Data x is divided by 300, so 300 units span one tick. Results past the axis end are
        // pinned to originX + xLength, which happens for any x above about 300 * 1.865 / 0.274 ≈
        // 2042 at every height. Example at height 100: x = 600 gives 27.4 * 2 + 24.9 = 79.7.
        if (xScale * x / 300 + originX > originX + xLength) {
            return originX + xLength;
        } else {
            return xScale * x / 300 + originX;
        }
    }

    /**
     * Maps a level to a pixel row, so y = 1 lands on the grid line labelled Ⅰ. There is no
     * clamping: values above about 4.53 (0.755 / 0.1665) go past the Y arrow, and negative values
     * fall below the X axis.
     */
    public float scaleY(float y) {
        return originY - y * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is only logged. The layout needs more than 2.11 times the height (0.249 + 1.865)
        // to show the X axis, plus room for the time title.
        float mWidth = getWidth();
        float mHeight = getHeight();

        LogUtil.info("getWidth-----------" + mWidth);
        LogUtil.info("getHeight----------" + mHeight);

        // 各尺寸按控件高度比例计算
        originX = 0.249f * mHeight;
        originY = 0.888f * mHeight;
        // 1.0 / 20 * 5.48 gives 0.274 of the height per X tick, and yScale gives 0.1665 of the
        // height per level.
        xScale = (float) (1.0 / 20 * 5.48) * mHeight;
        yScale = (float) (0.333 / 2) * mHeight;
        xLength = (float) (1.0 * 1.865) * mHeight;
        yLength = 0.755f * mHeight;
        axisStrokeWidth = (float) (1.0 / 200) * mHeight;
        lineStrokeWidth = 0.007f * mHeight;
        titleTextSize = 0.099f * mHeight;
        labelTextSize = 0.075f * mHeight;/*数值刻度*/
        pointRadius = 0.015f * mHeight;
        axisOverhang = 0.0025f * mHeight;
        gridInset = axisStrokeWidth;
        // The arrow spread borrows the dot radius, so changing one changes both.
        arrowWidth = pointRadius;
        titleOffsetX = 0.0249f * mHeight;
        // Besides the arrow strokes, this value also moves the Y label baselines down in
        // drawYAxis.
        arrowLength = 0.0298f * mHeight;
        titleOffsetY = 0.0373f * mHeight;
        xLabelOffset = 0.087f * mHeight;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // Paints must be created after the sizes above, since they read axisStrokeWidth and text
        // sizes.
        initPaints();

        // Axes go first, then lines, then dots, so each layer paints over the one before it.
        drawXAxis(canvas);
        drawYAxis(canvas);
        // An empty list passes this check, but the size tests in both helpers then draw nothing.
        if (points != null) {
            drawDataLines(canvas);
            drawPoints(canvas);
        }
    }

    /**
     * Measurement is left to the default View behaviour, so the size comes from layout parameters.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /* 以阶梯线连接相邻的数据点 */
    private void drawDataLines(Canvas canvas) {
        // Each pair draws a horizontal segment at the previous y up to the next x, then a vertical
        // segment to the new y. Example: (0, 1) then (300, 3) gives a flat line on level Ⅰ from
        // tick 0 to tick 5, then a rise to level Ⅲ. Points past the clamp all collapse onto the
        // axis end.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }
        }
    }

    /*绘制点*/
    private void drawPoints(Canvas canvas) {
        // Unlike the lines, a single point is enough to draw a dot.
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                // Dots use pointRadius as their radius and are drawn after the lines so they sit
                // on top.
                canvas.drawCircle(scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), pointRadius, pointPaint);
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
