/*
 * Draws a static strength chart as an Android View: a horizontal axis with ticks 0 to 20000, a
 * vertical axis labelled 2 to 20 in steps of 2 with a grid line at each label, and the data as a
 * staircase of line segments without dots. onDraw recomputes every size from the view height and
 * rebuilds the paints from those sizes. It then draws the X axis, the Y axis with its grid, and
 * finally the data lines on top. setData stores the list and requests a redraw. toScreenX and
 * toScreenY map data to pixels with the geometry onDraw last set.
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

public class LineChartViewItem_jbs_strength extends View {

    /**
     * Held by reference as passed to setData; while it is null, onDraw draws only the axes.
     */
    private List<Points> points;

    public LineChartViewItem_jbs_strength(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_jbs_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Starting values, used only until the first onDraw replaces them from the height; meanwhile
     * toScreenX(5000) gives 100 + 170 = 270, and x values clamp at 850.
     */
    private float originX = 100;
    private float originY = 400;
    private float xScale = 170;
    private float yScale = 31;
    private float xLength = 750;
    private float yLength = 340;

    /**
     * Pixel offsets set in onDraw; xTitleX also serves as the gap left of the Y labels and
     * arrowLength as their downward shift.
     */
    private float tickLength;
    private float gridInset;
    private float arrowWidth;
    private float xTitleX;
    private float arrowLength;
    private float titleOffsetY;

    /**
     * Read by initPaints, so onDraw must set them before calling it.
     */
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float xLabelOffset;
    private float titleTextSize;
    private float tickTextSize;

    private String[] xLabels;
    /**
     * Index 0 of yLabels is a blank placeholder that drawYAxis skips, so entry n, showing 2n,
     * labels row n.
     */
    private String[] yLabels;

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint tickPaint;

    /**
     * 画两点之间的连线集合（先横线后竖线的阶梯线）
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        // Needs two points. Each consecutive pair gives a horizontal run at the earlier value up
        // to the later x, then a vertical segment to the later value. So (0,4) then (5000,10) is
        // flat at 4 up to 5000 and rises to 10 there.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                //x轴坐标
                float xStartPos = toScreenX(points.get(i - 1).getX());
                //y2的坐标
                float y2StartPos = toScreenY(points.get(i - 1).getY());
                float xEndPos = toScreenX(points.get(i).getX());
                float yEndPos = toScreenY(points.get(i).getY());
                //画线横线
                canvas.drawLine(xStartPos, y2StartPos, xEndPos, y2StartPos, linePaint);
                //竖线
                canvas.drawLine(xEndPos, y2StartPos, xEndPos, yEndPos, linePaint);
            }

        }
    }

    /**
     * 初始化定义刻度文本
     */
    private void initLabels() {
        // Five labels one xScale apart, each step worth 5000 units to match toScreenX.
        xLabels = new String[]{"0", "5000", "10000", "15000", "20000"};
        // Ten labels after the blank, each row worth 2 units to match the halving in toScreenY.
        yLabels = new String[]{"", "2", "4", "6", "8", "10", "12", "14", "16", "18", "20"};
    }

    /**
     * 定义画笔
     */
    private void initPaints() {
        // Fresh paints on each draw take the widths and sizes that onDraw has just derived from
        // the height.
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

        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);
    }

    /**
     * 画X轴
     * @param canvas
     */
    private void drawXAxis(Canvas canvas) {
        // X axis
        canvas.drawLine(originX, originY, originX + xLength + tickLength, originY, axisPaint);
        // X ticks
        int count = 0;

        // tickPaint is shared with drawYAxis, which switches it to RIGHT; each axis sets its
        // alignment before drawing text.
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (String label : xLabels) {
            // Label k is centred at originX + k * xScale, xLabelOffset below the axis.
            canvas.drawText(label, originX + xScale * count, originY + xLabelOffset, tickPaint);
            count++;
        }
        // X arrows
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength,
                originY - arrowWidth, axisPaint);
        // The lower arrow stroke starts tickLength below the axis and slants downward, mirroring
        // the upper one.
        canvas.drawLine(originX + xLength, originY + tickLength, originX + xLength - arrowLength,
                originY + tickLength + arrowWidth, axisPaint);
        // X title
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned just past the axis end, shifted xTitleX right and titleOffsetY down.
        canvas.drawText(getContext().getString(R.string.djm_jbs_record_Times), originX + xLength
                + xTitleX, originY + titleOffsetY, titlePaint);

    }

    /**
     * 画Y轴
     * @param canvas
     */
    private void drawYAxis(Canvas canvas) {
        // Y axis
        canvas.drawLine(originX, originY - yLength - tickLength, originX, originY, axisPaint);

        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Rows 1 to 10 sit at originY - n * yScale; ten rows reach 0.69 of the height, inside the
        // 0.755 axis length.
        for (int count = 1; count < yLabels.length; count++) {
            // Y ticks
            canvas.drawText(yLabels[count], originX - xTitleX,
                    originY - yScale * count + arrowLength, tickPaint);
            // Y grids
            canvas.drawLine(originX + gridInset, originY - yScale * count, originX + xLength,
                    originY - yScale * count, gridPaint);
        }
        // Y arrows
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength
                + arrowLength, axisPaint);
        canvas.drawLine(originX + tickLength, originY - yLength, originX + tickLength
                + arrowWidth, originY - yLength + arrowLength, axisPaint);
        // Y title
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Centred on the Y axis, titleOffsetY above its top.
        canvas.drawText(getContext().getString(R.string.djm_jbs_record_Strength), originX, originY - yLength - titleOffsetY, titlePaint);
    }

    /**
     * 当前的x点乘以每一个坐标点的刻度的值
     * @param x
     * @return
     */
    public float toScreenX(float x) {
        //每个刻度代表5000，超出X轴长度的部分截断在轴末端
        float xL = originX + x * xScale / 5000;
        // The clamp keeps values past the axis end on it. With height 200, originX is 49.8 and
        // xScale is 84.6, so 25000 would map to 472.8 and is held at 422.8; anything beyond about
        // 22045 lands there.
        if (xL > originX + xLength) {
            xL = originX + xLength;
        }
        return xL;
    }

    /**
     * 当前的y点值乘以每一个坐标点的刻度的值
     * @param y
     * @return
     */
    public float toScreenY(float y) {
        // 每个Y刻度代表2
        float yL = originY - y / 2 * yScale;
        // There is no clamp here, so values above 20 draw above the top grid row; with height 200,
        // yScale is 13.8 and y = 8 maps to 177.6 - 4 * 13.8 = 122.4.
        return yL;
    }

    /**
     * 在这里求出X坐标轴的范围在屏幕上X坐标轴的起始坐标点，
     * Y坐标轴的范围在屏幕上Y坐标轴的起始坐标点以及n个小格子表示的元素值
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the height sets the layout; the width is just logged, so the X axis end lands at
        // 2.114 times the height regardless of the view width.
        float width = getWidth();
        float height = getHeight();

        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        /*原点X坐标*/
        originX = height * 0.249f;

        /*原点Y坐标*/
        originY = height * 0.888f;

        /*X坐标刻度长度*/
        xScale = height * 0.423f;

        /*Y坐标刻度*/
        yScale = height * 0.069f;

        /*X轴总长度*/
        xLength = height * 1.865f;

        /*Y轴总长度*/
        yLength = height * 0.755f;

        /*Y>>坐标轴线条宽度*/
        axisStrokeWidth = height * 0.005f;

        /*X>>折线宽度*/
        lineStrokeWidth = height * 0.007f;

        /*文本字体大小>>时间，强度文本大小*/
        titleTextSize = height * 0.099f;

        /*文本字体大小>>刻度文本大小*/
        tickTextSize = height * 0.075f;

        /*辅助尺寸*/
        tickLength = height * 0.0025f;

        /*辅助尺寸*/
        gridInset = axisStrokeWidth;

        /*辅助尺寸*/
        arrowWidth = height * 0.015f;

        /*辅助尺寸*/
        xTitleX = height * 0.0249f;

        /*辅助尺寸*/
        arrowLength = height * 0.0298f;

        /*辅助尺寸*/
        titleOffsetY = height * 0.0373f;

        /*辅助尺寸*/
        xLabelOffset = height * 0.087f;

        /*原点X坐标*/
        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        /*原点Y坐标*/
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);

        /*X坐标刻度长度*/
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        /*Y坐标刻度长度*/
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);

        /*X轴总长度*/
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        /*Y轴总长度*/
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);

        /* Y坐标轴>>坐标轴线条宽度*/
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        /*X>>折线宽度*/
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        /*字体大小>>文本大小>>时间，强度*/
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        /*字体大小>>文本大小>>刻度*/
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + tickLength);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + xTitleX);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        /*辅助尺寸*/
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // Sizes come first because initPaints copies them; the data lines are drawn last so they
        // cover the grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawLines(canvas);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 数据集
     *
     * @param list
     */
    public void setData(List<Points> list) {
        // A null list keeps the previous data, and a redraw is still requested.
        if (list != null) {
            this.points = list;
        }
        invalidate();
    }


}
