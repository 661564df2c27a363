/*
 * Draws a step-style line chart of strength values against time on a fixed grid, scaled entirely
 * from the view's height. Callers hand in a list of points through setData, which stores it and
 * requests a redraw. Each onDraw first recomputes every size field from the current height, then
 * builds fresh paints from those sizes, draws both axes with their labels, arrows, titles and
 * grid, and finally draws the data line on top. The conversion methods toPixelX and toPixelY read
 * the same size fields, so they give meaningful pixels only after onDraw has set them.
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
 * 记录页面_曲线图_强度
 */
public class LineChartViewItem_a1_strength extends View {
    //类属性
    private Paint axisPaint;          // 坐标轴画笔
    private Paint linePaint;          // 数据线画笔
    private Paint titleTextPaint;     // 标题文本画笔
    private Paint tickTextPaint;      // 刻度文本画笔
    private Paint gridPaint;          // 网格画笔

    /**
     * Null until setData receives a non-null list; onDraw skips the data line while it is null.
     */
    private List<Points> points;
    private String[] xLabels;         // X轴标签（时间）
    private String[] yLabels;         // Y轴标签（强度）

    //坐标轴尺寸
    private float originX;            // 原点X坐标
    private float originY;            // 原点Y坐标
    private float xTickSpacing;       // X轴刻度间距
    private float yTickSpacing;       // Y轴刻度间距
    private float xAxisLength;        // X轴总长度
    private float yAxisLength;        // Y轴总长度
    private float axisStrokeWidth;    // 坐标轴线宽度
    private float lineStrokeWidth;    // 数据线宽度
    private float titleTextSize;      // 时间，强度文本大小
    private float tickTextSize;       // 刻度文本大小

    //辅助尺寸
    private float tickLength;              // 刻度长度
    private float gridOffset;       // 网格偏移
    private float arrowSize;        // 箭头大小
    private float labelOffsetX;     // X方向标签偏移
    private float labelOffsetY;     // Y方向标签偏移
    private float titleOffsetY;     // 标题Y偏移
    private float xLabelOffsetY;    // X轴标签Y偏移
    //构造方法
    public LineChartViewItem_a1_strength(Context context) {
        super(context);
        initLabels();

    }

    public LineChartViewItem_a1_strength(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLabels();
    }

    /**
     * 绘制整个折线图的具体实现
     */
    private void drawPoints(Canvas canvas) {
        // Fewer than two points draws nothing. Each pair i-1, i is drawn as a step: a horizontal
        // segment at the previous y out to the current x, then a vertical segment at the current x
        // up or down to the current y. For example, (0,20) then (600,40) gives a flat line at 20
        // from tick 0 to tick 1, then a rise to 40 at tick 1.
        if(points.size() > 1)
        for (int i = 1; i < points.size(); i++) {
            //水平线
            canvas.drawLine(
                    toPixelX(points.get(i - 1).getX()),
                    toPixelY(points.get(i - 1).getY()),
                    toPixelX(points.get(i).getX()),
                    toPixelY(points.get(i - 1).getY()),
                    linePaint
            );
            //垂直线
            canvas.drawLine(
                    toPixelX(points.get(i).getX()),
                    toPixelY(points.get(i - 1).getY()),
                    toPixelX(points.get(i).getX()),
                    toPixelY(points.get(i).getY()),
                    linePaint
            );

        }

    }

    /*
    ********************************* 初始化坐标轴 *********************************
     */
    //初始化坐标轴的标签
    private void initLabels() {
        // Label i is drawn at originX + i * xTickSpacing, and toPixelX maps 600 data units to one
        // tick spacing, so label "60" at index 6 lines up with x = 3600.
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};//第一个0是原点

        // drawYAxis starts its loop at index 1, so the empty entry is never drawn. Label i sits i
        // tick spacings above the origin, which matches toPixelY's scale of 20 units per tick.
        yLabels = new String[]{"", "20", "40", "60", "80", "100"};//第一个为空，不绘制
    }

    /**
     * Stroke widths and text sizes come from fields computed in onDraw, so this must run after
     * those fields are set. It is called on every draw, so new Paint objects are built each time.
     */
    private void initPaints() {

        // 坐标轴画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 网格画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 数据线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // 相交处取较亮的颜色
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        // 标题文本画笔
        titleTextPaint = new Paint();
        titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titleTextPaint.setAntiAlias(true);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titleTextPaint.setFilterBitmap(false);

        // 刻度文本画笔
        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextSize(tickTextSize);
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickTextPaint.setFilterBitmap(false);
    }

    /**
     * 绘制X轴（时间轴）
     */
    private void drawXAxis(Canvas canvas) {
        // 绘制X轴主线
        canvas.drawLine(originX, originY, originX + xAxisLength + tickLength, originY, axisPaint);

        //绘制X轴刻度文本（时间）
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        // Tick labels are centred on each tick position, with their baseline xLabelOffsetY below
        // the axis line.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xTickSpacing, //X轴刻度间距是不变的
                    originY + xLabelOffsetY, tickTextPaint);
        }

        //绘制X轴箭头
        canvas.drawLine(originX + xAxisLength, originY,originX + xAxisLength - labelOffsetY,originY - arrowSize,axisPaint);
        // The arrowhead is two strokes from the axis end, each going back by labelOffsetY. One
        // stroke rises arrowSize above the axis; the other drops arrowSize below a point
        // tickLength under it.
        canvas.drawLine(originX + xAxisLength, originY + tickLength,originX + xAxisLength - labelOffsetY,
                originY + tickLength + arrowSize,axisPaint);

        //绘制X轴时间文本
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        // The title starts labelOffsetX past the axis end, about 2.139 × height from the left
        // edge, so a view narrower than that plus the text width clips it.
        canvas.drawText(this.getContext().getString(R.string.djm_smy_record_Time),originX + xAxisLength + labelOffsetX ,originY + titleOffsetY,titleTextPaint);
    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {
        // 绘制Y轴主线
        canvas.drawLine(originX, originY - yAxisLength - tickLength, originX, originY, axisPaint);

        //绘制Y轴刻度文本（强度）
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Each label is right-aligned just left of the axis, and its baseline is pushed down by
        // labelOffsetY so the text sits near its grid line. Each grid line starts gridOffset right
        // of the axis so it does not paint over the axis stroke.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX - labelOffsetX, //原点X坐标-X标签偏移
                    originY - i * yTickSpacing + labelOffsetY, tickTextPaint);
            //绘制Y轴网格线
            canvas.drawLine(originX + gridOffset, originY - i * yTickSpacing,
                    originX + xAxisLength, originY - i * yTickSpacing, gridPaint);
        }

        //绘制Y轴箭头
        canvas.drawLine(originX, originY - yAxisLength,originX - arrowSize,originY - yAxisLength + labelOffsetY,axisPaint);
        canvas.drawLine(originX + tickLength, originY - yAxisLength,originX + tickLength + arrowSize,originY - yAxisLength + labelOffsetY,axisPaint);

        //绘制Y轴标题（强度）
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        // The title is centred on the Y axis, titleOffsetY above its top end.
        canvas.drawText(this.getContext().getString(R.string.djm_z1_record_Strength),originX,originY - yAxisLength - titleOffsetY,titleTextPaint);
    }

    /*
    ********************************* 转换函数 *********************************
     */
    public float toPixelX(float x){
        // There are 600 data units per tick spacing; for example, x = 1200 lands two ticks right
        // of the origin. Values above about 4084 (1.865 / 0.274 × 600) are pinned to the axis end.
        // Negative x is not clamped and falls left of the origin.
        float xValue = x * xTickSpacing / 600.0f + originX;
        return xValue > originX + xAxisLength ? originX + xAxisLength : xValue;
    }

    /**
     * Values above 100 are capped at 100, and each 20 units is one tick. For example, y = 50 is
     * 2.5 ticks, which is originY − 0.333 × height. Negative y is not capped and falls below the X
     * axis.
     */
    public float toPixelY(float y){
        //Y轴最大值为100
        y = y > 100.0f ? 100.0f : y;
        return originY - y / 20.0f * yTickSpacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //获取当前的宽高值
        float width = this.getWidth();
        // All geometry below scales with the height; the width is only logged. With a height of
        // 200 you get originX 49.8, originY 177.6, an X tick spacing of 54.8 and a Y tick spacing
        // of 26.64. Recomputing on every draw keeps the chart in step with size changes.
        float height = this.getHeight();

        //日志打印
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // 设置各坐标轴的长度
        originX = height * 0.249f; // 原点X坐标
        originY = height * 0.888f; // 原点Y坐标
        xTickSpacing = height * 0.274f; // X轴刻度间距
        // Five ticks span 0.666 × height, so the value 100 sits at 0.222 × height. That is below
        // the axis top at 0.133 × height, which leaves room for the arrow and title.
        yTickSpacing = height * 0.1332f; // Y轴刻度间距
        xAxisLength = height * 1.865f; // X轴总长度
        yAxisLength = height * 0.755f; // Y轴总长度

        //设置各坐标轴线的尺寸
        axisStrokeWidth = height * 0.005f; //轴线宽度
        lineStrokeWidth = height * 0.007f; //折线宽度
        titleTextSize = height * 0.099f; //时间，强度文本大小
        tickTextSize = height * 0.075f; //刻度文本大小

        // 设置其它辅助参数
        tickLength = height * 0.0025f; //刻度长度
        // Equal to the axis stroke width, so grid lines begin just clear of the Y axis line.
        gridOffset = axisStrokeWidth; //网格偏移
        arrowSize = height * 0.015f; //箭头大小
        labelOffsetX = height * 0.0249f; //标签X偏移量
        labelOffsetY = height * 0.0298f; //标签Y偏移量
        titleOffsetY = height * 0.0373f; //标题Y偏移量
        xLabelOffsetY = height * 0.087f; //X轴标签Y偏移量


        //原点的X坐标
        LogUtil.info("XPoint-------------" + "原点的X坐标----------" + originX);
        //原点的Y坐标
        LogUtil.info("YPoint-------------" + "原点的Y坐标----------" + originY);
        //X的刻度长度
        LogUtil.info("XScale-------------" + "X的刻度长度----------" + xTickSpacing);
        //Y的刻度长度
        LogUtil.info("YScale-------------" + "Y的刻度长度----------" + yTickSpacing);
        //X轴的长度
        LogUtil.info("XLength------------" + "X轴的长度------------" + xAxisLength);
        //Y轴的长度
        LogUtil.info("YLength------------" + "Y轴的长度------------" + yAxisLength);
        //轴线宽度
        LogUtil.info("strokeWidth_01-----" + "轴线宽度-------------" + axisStrokeWidth);
        //折线宽度
        LogUtil.info("strokeWidth_02-----" + "折线宽度-------------" + lineStrokeWidth);
        //时间，强度文本大小
        LogUtil.info("textSize_01--------" + "时间，强度文本大小---" + titleTextSize);
        //刻度文本大小
        LogUtil.info("textSize_02--------" + "刻度文本大小---------" + tickTextSize);

        //辅助尺寸01
        LogUtil.info("auxiliarySize_01--------" + "辅助尺寸--------" + tickLength);
        //辅助尺寸02
        LogUtil.info("auxiliarySize_02--------" + "辅助尺寸--------" + gridOffset);
        //辅助尺寸06
        LogUtil.info("auxiliarySize_06--------" + "辅助尺寸--------" + arrowSize);
        //辅助尺寸10
        LogUtil.info("auxiliarySize_10--------" + "辅助尺寸--------" + labelOffsetX);
        //辅助尺寸12
        LogUtil.info("auxiliarySize_12--------" + "辅助尺寸--------" + labelOffsetY);
        //辅助尺寸15
        LogUtil.info("auxiliarySize_15--------" + "辅助尺寸--------" + titleOffsetY);
        //辅助尺寸35
        LogUtil.info("auxiliarySize_35--------" + "辅助尺寸--------" + xLabelOffsetY);


        // 初始化所有的画笔
        initPaints();

        // 绘制坐标轴和标签
        drawXAxis(canvas);
        drawYAxis(canvas);

        //绘制折线图
            if(points != null){
                // The data line is drawn after the axes and grid so it lies on top of them.
                drawPoints(canvas);
            }
        }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates, so the view's size comes from the parent's default measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /*
    ********************************* 公共方法 *********************************
     */
    //设置数据的公共方法
    public void setData(List<Points> points) {
        // A null list is ignored and the earlier data is kept, but a redraw is still requested. A
        // non-null list is stored by reference, so the caller's later changes to it appear on the
        // next draw.
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }


}
