/*
 * Draws a step chart of a Points list on a fixed grid, with X labels 0 to 60 and Y labels 1 to 4.
 * Each onDraw first sets every position and size from the current view height. It then rebuilds
 * the paints from those sizes, draws both axes, and draws the data last when a list has been
 * stored. setData swaps in a list and requests a redraw. toPixelX and toPixelY read the layout
 * fields onDraw last set, so they return useful pixels only after a draw has run.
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

public class LineChartViewItem_x02new_emsmode extends View {

    /**
     * Stored by reference from setData, not copied, so later changes to the caller's list appear
     * on the next redraw; null until a non-null list is passed.
     */
    private List<Points> data;
    private Paint axisPaint, gridPaint, dataPaint, titlePaint, labelPaint;
    /**
     * Set in onDraw as fixed fractions of the height; at a height of 200 px, originX is 49.8,
     * originY 177.6, xScale 54.8 and yScale 33.3.
     */
    private float originX, originY, xScale, yScale, xAxisLength, yAxisLength;
    private float axisStrokeWidth, lineStrokeWidth, titleTextSize, labelTextSize,
            axisOverhang, gridInset, arrowWidth,
            titleOffsetX, arrowLength, titleOffsetY, xLabelOffset;
    /**
     * Index 0 of yLabels is empty and drawYAxis starts at 1, so the origin gets no Y label or
     * gridline.
     */
    private String[] yLabels, xLabels;

    public LineChartViewItem_x02new_emsmode(Context context)
    {
        super(context);
        // 初始化X轴和Y轴的标签
        initLabels();
    }

    public LineChartViewItem_x02new_emsmode(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 初始化X轴和Y轴的标签
        initLabels();
    }

    private void initLabels()
    {
        // 初始化 X 轴和 Y 轴的标签
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Four Y ticks, one per yScale step, matching the limit of 4 in toPixelY.
        yLabels = new String[]{"", "1", "2", "3", "4"};
    }

    /**
     * Must run after onDraw sets the size fields, because stroke widths and text sizes are read
     * from them here; it runs on every draw so the paints follow height changes.
     */
    private void initPaints()
    {
        // 初始化用于线条的画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth); //轴线宽度
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 初始化用于网格的画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth); //轴线宽度
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 初始化用于折线数据的画笔
        dataPaint = new Paint();
        dataPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        dataPaint.setAntiAlias(true);
        dataPaint.setStrokeWidth(lineStrokeWidth); //折线线宽度
        dataPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        dataPaint.setFilterBitmap(false);

        // 初始化用于时间，强度文本的画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize); //时间，强度文本大小
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        // 初始化用于刻度文本的画笔
        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize); //刻度文本大小
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);
    }

    private void drawXAxis(Canvas canvas)
    {
        // 绘制 X 轴
        canvas.drawLine(originX, originY, originX + xAxisLength + axisOverhang, originY, axisPaint);

        // labelPaint is shared with drawYAxis, which sets RIGHT, so alignment is set again here
        // before the X labels.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++)
        {
            // Labels are one xScale apart from the origin, so the seven span 6 × 0.274 = 1.644 ×
            // height, short of the 1.865 × height axis.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, labelPaint);
        }
        // Arrowhead at the axis end: one stroke goes back arrowLength and up arrowWidth, the next
        // starts axisOverhang lower and goes down arrowWidth.
        canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowLength, originY - arrowWidth, axisPaint);
        canvas.drawLine(originX + xAxisLength, originY + axisOverhang, originX + xAxisLength - arrowLength, originY + axisOverhang + arrowWidth, axisPaint);
        // 绘制 X 轴的单位文本
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // Time caption starts titleOffsetX right of the axis end, with its baseline titleOffsetY
        // below the axis.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + titleOffsetX, originY + titleOffsetY, titlePaint);

    }



    private void drawYAxis(Canvas canvas)
    {
        // 绘制 Y 轴
        canvas.drawLine(originX, originY - yAxisLength - axisOverhang, originX, originY, axisPaint);

        // 绘制标签和网格线
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // For i = 1 to 4, a label and gridline sit at i × yScale above the origin; the top one is
        // 4 × 0.1665 = 0.666 × height up, under the 0.755 × height axis top. Labels are
        // right-aligned titleOffsetX left of the axis, baseline arrowLength below their gridline,
        // and gridlines begin gridInset right of the axis line.
        for (int i = 1; i < yLabels.length; i++)
        {
            // 绘制 Y 轴标签
            canvas.drawText(yLabels[i], originX - titleOffsetX, originY - i * yScale + arrowLength, labelPaint);
            // 绘制交叉的网格线
            canvas.drawLine(originX + gridInset, originY - i * yScale, originX + xAxisLength, originY - i * yScale, gridPaint);
        }
        // Y arrowhead mirrors the X one: from the axis top, one stroke goes down-left, the other
        // starts axisOverhang to the right and goes down-right.
        canvas.drawLine(originX, originY - yAxisLength, originX - arrowWidth, originY - yAxisLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yAxisLength, originX + axisOverhang + arrowWidth, originY - yAxisLength + arrowLength, axisPaint);
        // 绘制 Y 轴的单位文本
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Caption is centred on the axis, titleOffsetY above its top.
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbsf_mode), originX, originY - yAxisLength - titleOffsetY, titlePaint);

    }

    /**
     * Converts x at 600 units per xScale step, i.e. per X label, so x = 1800 lands on the "30"
     * label. Results past the axis end, about x > 4084 (1.865 / 0.274 × 600), are held at the end;
     * negative x is not limited and falls left of the origin.
     */
    public float toPixelX(float xPoint)
    {
        // 将 x 值换算为像素坐标
        float clampedXPoint = originX + xScale * xPoint/600;
        // 确保像素值不超出X轴的长度范围
        if (clampedXPoint > originX + xAxisLength)
        {
            clampedXPoint = originX + xAxisLength;
        }
        return clampedXPoint;
    }


    /**
     * One yScale step per unit, so y = 2 lands on the "2" gridline. Values above 4 are held at the
     * top gridline; there is no lower limit, so negative y is drawn below the X axis.
     */
    public float toPixelY(float yPoint)
    {
        // 确保 y 值不超过 4
        if (yPoint > 4)
        {
            yPoint = 4;
        }

        return originY - yPoint * yScale;
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 数据准备
        float width = getWidth();
        // Every position uses height alone; width is only logged. The axis reaches 0.249 + 1.865 =
        // 2.114 × height across, plus the Time caption, whatever the width.
        float height = getHeight();
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        //初始化所有数据
        originX = 0.249F * height; //原点的X坐标
        originY = 0.888F * height; //原点的Y坐标
        xScale = 0.274F * height; //X的刻度长度
        yScale = 0.1665F * height; //Y的刻度长度
        xAxisLength = 1.865F * height; //X轴的长度
        yAxisLength = 0.755F * height; //Y轴的长度
        axisStrokeWidth = 0.005F * height; //轴线宽度
        lineStrokeWidth = 0.007F * height; //折线线宽度
        titleTextSize = 0.099F * height; //时间，强度文本大小
        labelTextSize = 0.075F * height; //刻度文本大小
        axisOverhang = 0.0025F * height; //辅助尺寸
        // Equal to the axis stroke width, so gridlines start just past the Y axis line.
        gridInset = axisStrokeWidth; //辅助尺寸
        arrowWidth = 0.015F * height; //辅助尺寸
        titleOffsetX = 0.0249F * height; //辅助尺寸
        arrowLength = 0.0298F * height; //辅助尺寸
        titleOffsetY = 0.0373F * height; //辅助尺寸
        xLabelOffset = height * 0.087F; //辅助尺寸

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yAxisLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // 初始化画笔
        initPaints();

        // 绘制坐标轴
        drawXAxis(canvas);
        // Axes are drawn first so the data line is painted over the grid.
        drawYAxis(canvas);

        // 绘制数据线
        if (data != null) {
            // Reached only after setData has stored a list; until then the chart shows bare axes.
            drawDataLines(canvas);
        }
    }


    /**
     * Draws a step line in list order: for each neighbouring pair, a horizontal segment at the
     * earlier y out to the later x, then a vertical one at the later x to the later y. With (0,1)
     * then (600,3) it runs from the origin column at height 1 to the "10" tick, then up to the "3"
     * gridline.
     */
    private void drawDataLines(Canvas canvas)
    {
        // Fewer than two points draws nothing, so a lone point leaves no mark.
        if (data.size() > 1)
        {
            for (int i = 1; i < data.size(); i++)
            {
                // 绘制水平线，使用前一个点的 y 值
                canvas.drawLine(toPixelX(data.get(i - 1).getX()), toPixelY(data.get(i - 1).getY()),
                        toPixelX(data.get(i).getX()), toPixelY(data.get(i - 1).getY()), dataPaint);
                // 绘制垂直线，连接前一个 y 值和当前点的 y 值
                canvas.drawLine(toPixelX(data.get(i).getX()), toPixelY(data.get(i - 1).getY()),
                        toPixelX(data.get(i).getX()), toPixelY(data.get(i).getY()), dataPaint);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Default measuring is kept; onDraw scales the chart to whatever height the layout gives.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * A null argument keeps the previous list, but the view is still invalidated and redrawn.
     */
    public void setData(List<Points> points)
    {
        if (points != null)
        {
            this.data = points;
        }
        invalidate();
    }

}
