/*
 * Draws a step-style line chart of a mode value, from 0 to 2, against a count from 0 to 300, with
 * every dimension scaled from the view's height. setData stores the point list and triggers a
 * redraw. onDraw recomputes the layout fields, builds paints from them, draws the X axis, then the
 * Y axis with its grid, and then the data steps on top. toPixelX and toPixelY share those layout
 * fields, so their output holds only after onDraw has run at least once.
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
 * 记录页面_曲线图_模式
 */
public class LineChartViewItem_a2_cspmode extends View {
    //类属性
    private Paint axisPaint;          // 坐标轴画笔
    private Paint linePaint;          // 数据线画笔
    private Paint titleTextPaint;     // 标题文本画笔
    private Paint tickTextPaint;      // 刻度文本画笔
    private Paint gridPaint;          // 网格画笔

    /**
     * Stays null until setData gets a non-null list; onDraw draws only the axes while it is null.
     */
    private List<Points> points;
    private String[] xLabels;         // X轴标签（次数）
    private String[] yLabels;         // Y轴标签（模式）

    //坐标轴尺寸
    private float originX;            // 原点X坐标
    private float originY;            // 原点Y坐标
    private float xTickSpacing;       // X轴刻度间距
    private float yTickSpacing;       // Y轴刻度间距
    private float xAxisLength;        // X轴总长度
    private float yAxisLength;        // Y轴总长度
    private float axisStrokeWidth;    // 坐标轴线宽度
    private float lineStrokeWidth;    // 数据线宽度
    private float titleTextSize;      // 坐标轴标题文本大小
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
    public LineChartViewItem_a2_cspmode(Context context) {
        // Only labels are prepared; paints and sizes are left unset until onDraw fills them in.
        super(context);
        initLabels();

    }

    public LineChartViewItem_a2_cspmode(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLabels();
    }

    /**
     * 绘制整个折线图的具体实现
     */
    private void drawPoints(Canvas canvas) {
            // Nothing is drawn for an empty or single-point list. Each consecutive pair is joined
            // by a horizontal run at the earlier y, then a vertical jump at the later x. For
            // example, (0,1) followed by (100,2) stays at mode 1 up to x = 100, then climbs to
            // mode 2.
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
    private void initLabels() {
        //初始化坐标轴的标签
        xLabels = new String[]{"0", "50", "100", "150", "200", "250", "300"};//第一个0是原点

        // The loop in drawYAxis begins at 1, skipping the empty first entry. Labels "1" and "2"
        // sit one and two tick spacings above the origin, which matches toPixelY's scale of one
        // unit per tick.
        yLabels = new String[]{"", "1", "2"}; //第一个为空，不绘制
    }

    /**
     * This must follow the size computation in onDraw, because widths and text sizes are read from
     * those fields. It runs on every draw and replaces all five paints each time.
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
     * 绘制X轴（次数轴）
     */
    private void drawXAxis(Canvas canvas) {
        // 绘制X轴主线
        canvas.drawLine(originX, originY, originX + xAxisLength + tickLength, originY, axisPaint);

        //绘制X轴刻度文本
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        // X labels step 50 apart, one per tick spacing, and are centred on their tick with the
        // baseline xLabelOffsetY below the axis.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xTickSpacing, //X轴刻度间距是不变的
                    originY + xLabelOffsetY, tickTextPaint);
        }

        //绘制X轴箭头
        canvas.drawLine(originX + xAxisLength, originY,originX + xAxisLength - labelOffsetY,originY - arrowSize,axisPaint);
        // The two arrow strokes converge on the axis end from labelOffsetY behind it. One is
        // arrowSize above the axis; the other is arrowSize below a point tickLength beneath it.
        canvas.drawLine(originX + xAxisLength, originY + tickLength,originX + xAxisLength - labelOffsetY,
                originY + tickLength + arrowSize,axisPaint);

        //绘制X轴标题文本
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        // The title is left-aligned starting labelOffsetX past the axis end, about 2.139 × height
        // from the left edge, so it needs at least that width plus the text width to show.
        canvas.drawText(this.getContext().getString(R.string.djm_jbs_record_Times),originX + xAxisLength + labelOffsetX ,originY + titleOffsetY,titleTextPaint);
    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {
        // 绘制Y轴主线
        canvas.drawLine(originX, originY - yAxisLength - tickLength, originX, originY, axisPaint);

        //绘制Y轴刻度文本（模式）
        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned labels sit labelOffsetX left of the axis, with the baseline dropped by
        // labelOffsetY. The grid line for each level starts gridOffset right of the axis and runs
        // to the axis end.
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

        //绘制Y轴标题（模式）
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        // The title is centred over the Y axis, titleOffsetY above its top.
        canvas.drawText(this.getContext().getString(R.string.djm_record_item_cbsf_mode),originX,originY - yAxisLength - titleOffsetY,titleTextPaint);
    }

    /*
    ********************************* 转换函数 *********************************
     */
    public float toPixelX(float x){
        //X轴最大值为300
        x = x > 300.0f ? 300.0f : x;
        // There are 50 data units per tick spacing; for example, x = 150 lands three ticks right
        // of the origin. After the cap at 300, the largest result is originX + 1.644 × height,
        // short of the 1.865 × height axis end, so the second clamp does not bind for capped
        // values. Negative x is not clamped.
        float xValue = x * xTickSpacing / 50.0f + originX;
        return xValue > originX + xAxisLength ? originX + xAxisLength : xValue;
    }

    /**
     * Values above 2 become 2, and each unit is one tick. For example, y = 2 maps to 0.888 ×
     * height − 0.666 × height = 0.222 × height from the top. Negative y is not capped and drops
     * below the axis.
     */
    public float toPixelY(float y){
        //Y轴最大值为2
        y = y > 2.0f ? 2.0f : y;
        return originY - y * yTickSpacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //获取当前的宽高值
        float width = this.getWidth();
        // Every layout value below is a fraction of the height; the width is only logged. With a
        // height of 300 you get originX 74.7, originY 266.4, an X tick spacing of 82.2 and a Y
        // tick spacing of 99.9.
        float height = this.getHeight();

        //日志打印
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // 设置各坐标轴的长度
        originX = height * 0.249f; // 原点X坐标
        originY = height * 0.888f; // 原点Y坐标
        xTickSpacing = height * 0.274f; // X轴刻度间距
        // Two ticks cover 0.666 × height, so the top mode line lies below the axis top at 0.133 ×
        // height, leaving space for the arrow and title.
        yTickSpacing = height * 0.333f; // Y轴刻度间距
        xAxisLength = height * 1.865f; // X轴总长度
        yAxisLength = height * 0.755f; // Y轴总长度

        //设置各坐标轴线的尺寸
        axisStrokeWidth = height * 0.005f; //轴线宽度
        lineStrokeWidth = height * 0.007f; //折线宽度
        titleTextSize = height * 0.099f; //坐标轴标题文本大小
        tickTextSize = height * 0.075f; //刻度文本大小

        // 设置其它辅助参数
        tickLength = height * 0.0025f; //刻度长度
        // Matches the axis stroke width so grid lines do not overlap the Y axis stroke.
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
        //坐标轴标题文本大小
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
            // The data is drawn last so the line covers the grid lines beneath it.
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds nothing to the default measurement, so the parent decides the size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /*
    ********************************* 公共方法 *********************************
     */
    //设置数据的公共方法
    public void setData(List<Points> points) {
        // A null argument leaves the current list in place, yet a redraw is still requested. A
        // non-null list is kept by reference, so later edits by the caller show up on the next
        // draw.
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }

}
