/*
 * Draws a step-style chart on a custom View, with X tick labels from 0 to 60 and Y labels from 10
 * to 60. setData keeps the caller's list and requests a redraw. onDraw works out all sizes from
 * the view's height, rebuilds the paints, draws both axes and the grid rows, then joins the points
 * with horizontal and vertical steps, with no dots. scaleX maps 600 units of x to one tick and
 * caps at the axis end; scaleY maps 10 units of y to one grid row.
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
 * 组件：折线图，温度，掌上仪的显示
 */
public class LineChartViewItem_k16u_temperature extends View {

    // 原点的coordinate position
    private float originX;
    /**
     * Canvas y of the origin. Values are drawn upward from here, so larger values get smaller y.
     */
    private float originY;
    // X和Y轴的刻度长度
    private float xScale;
    /**
     * Pixels per label step on Y. scaleY divides the value by 10 first, so y = 10 lands on the row
     * labelled "10".
     */
    private float yScale;
    // X和Y轴的长度
    private float xLength;
    /**
     * Height of the arrow tip above originY. Nothing clamps y, so values above about 67 (0.755 /
     * 0.112 * 10) plot beyond it.
     */
    private float yLength;

    // X和Y轴及网格的粗细
    private float axisStrokeWidth;
    // 折线的宽度
    private float lineStrokeWidth;
    // ZYS_03 小标题的字体大小
    private float textSize01;
    // 第3部分，刻度的字体大小
    private float textSize02;
    // 辅助尺寸：1，2，6，10，12，15，35
    private float axisOverhang;
    private float gridInset;
    private float arrowWidth;
    private float titleOffsetX;
    private float arrowLength;
    private float titleOffsetY;
    private float xLabelOffset;

    //  绘制曲线的关键点
    private List<Points> points;

    // 第3部分，坐标轴的画笔
    private Paint tickLabelPaint;

    // 第1部分，直线画笔
    private Paint axisPaint;

    // ZYS_03，折线的画笔
    private Paint linePaint;
    // ZYS_03, 小标题的画笔
    private Paint titlePaint;
    // 第1部分，网格画笔
    private Paint gridPaint;

    /**
     * Label i is drawn at originX + i * xScale. With scaleX dividing by 600, each step is 600
     * units of x, so the last label "60" marks x = 3600.
     */
    private String[] xLabels;
    /**
     * Index 0 is empty and never drawn. Label i marks grid row i, which is y = 10 * i.
     */
    private String[] yLabels;


    /**
     * Only the labels are set here. Geometry and paints are set in onDraw because they depend on
     * the height.
     */
    public LineChartViewItem_k16u_temperature(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_k16u_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    // 画折线图：第3部分，画线，将采集的数据点链接起来
    private void drawLines(Canvas canvas) {
        // With fewer than two points nothing is drawn at all, because this chart has no dots.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // Horizontal leg: keeps the previous y from the previous x out to the current x.
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
                        linePaint
                );
                // Vertical leg at the current x, from the previous y to the current y. For
                // example, (0,20) then (600,45) runs right one tick along row 2, then rises to 4.5
                // rows.
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i).getY()),
                        linePaint
                );
            }


        }
    }


    private void initLabels() {

        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60"};

    }

    /**
     * Rebuilt on every onDraw because stroke widths and text sizes read fields set there. It must
     * run after those fields are assigned.
     */
    private void initPaints() {
        // 第1部分，直线画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 第1部分，网格画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // ZYS_03，折线的画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);// 画笔宽度
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));// 颜色混合上取较亮的颜色
        //FilterBitmap 设置为true时，会使位图在放大和缩放时平滑
        linePaint.setFilterBitmap(false);// 过滤位图

        // ZYS_03, 小标题的画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);// 抗锯齿
        titlePaint.setTextSize(textSize01);// 字体大小
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));// 颜色混合上取较亮的颜色
        //FilterBitmap 设置为true时，会使位图在放大和缩放时平滑
        titlePaint.setFilterBitmap(false);// 过滤位图

        // 第3部分，坐标轴的画笔
        tickLabelPaint = new Paint();
        tickLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickLabelPaint.setAntiAlias(true);// 抗锯齿
        tickLabelPaint.setTextSize(textSize02);// 字体大小
        tickLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));// 颜色混合上取较亮的颜色
        //FilterBitmap 设置为true时，会使位图在放大和缩放时平滑
        tickLabelPaint.setFilterBitmap(false);// 过滤位图

    }

    // 画折线图：第1部分，画横轴
    private void drawXAxis(Canvas canvas) {


        // 画横轴时，设置画笔风格
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);

        // 画横轴时，设置文字字号以及风格(刻度值)
        tickLabelPaint.setTextAlign(Paint.Align.CENTER); // 画ZYS_02，步骤1时，做的补充设置。

        // 画横轴时，画刻度值
        for (int i = 0; i < xLabels.length; i++) { // 标轴时，画刻度值。
            // Each label is centred under its tick and dropped xLabelOffset below the axis line.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickLabelPaint);// 刻度值
        }

        // X坐标轴--箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - arrowWidth, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowLength, originY + axisOverhang + arrowWidth, axisPaint);

        // 画ZYS_03，步骤1时，做的补充设置。
        titlePaint.setTextAlign(Paint.Align.LEFT);

        // 画ZYS_03，X轴的小标题
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + titleOffsetX, originY + titleOffsetY, titlePaint);

    }

    // 画折线图：第2部分，画侧面的纵轴
    private void drawYAxis(Canvas canvas) {

        // 画纵轴时，设置画笔风格
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);

        // 画纵轴时，设置文字字号以及风格
        //画纵轴时，画刻度值，及,坐标格值
        tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // The baseline is shifted down by arrowLength so the right-aligned number sits level
            // with its grid line.
            canvas.drawText(yLabels[i], originX - titleOffsetX, originY - i * yScale + arrowLength, tickLabelPaint);// 刻度值
            // Grid rows start gridInset right of the axis and end at the X arrow tip.
            canvas.drawLine(originX + gridInset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);// 网格
        }

        // Y轴--箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + arrowWidth, originY - yLength + arrowLength, axisPaint);

        // 画Zys_03，步骤1时，做的补充设置
        titlePaint.setTextAlign(Paint.Align.CENTER);

        // 画ZYS_03，Y轴的小标题
        canvas.drawText(getContext().getString(R.string.djm_rmj_temperature), originX, originY - yLength - titleOffsetY, titlePaint);
    }

    // 画折线图：第4部分，X轴的坐标值处理
    public float scaleX(float x) {
        // For example, x = 1500 gives originX + 2.5 * xScale, halfway between "20" and "30".
        // Values past about 4084 (1.865 / 0.274 * 600) are pinned to the axis end.
        float t = originX + xScale * x / 600;
        return t > originX + xLength ? originX + xLength : t; //取最小值
    }

    // 画折线图：第5部分，Y轴的坐标值处理
    public float scaleY(float y) {
        // This is float division, so y = 35 gives 3.5 rows up, halfway between the 30 and 40 grid
        // lines.
        return originY - y / 10 * yScale;
    }

    // 静态组件的绘制函数
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 以父控件的高度和宽度为参照，设置尺寸。
        float width = getWidth(); // 获取当前Canvas的宽度
        float height = getHeight(); // 获取当前Canvas的高度

        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        //ZYS_03，（横轴，纵轴，刻度值）
        originX = height * 0.249f;// 第1部分，原点的coordinate（X，Y）
        // Geometry scales with the height only. The width is logged but not used, so the X axis
        // reaches originX + 1.865 * height whatever the width.
        originY = height * 0.888f;
        xScale = height * 0.274f;// X轴和Y轴的刻度长度
        yScale = height * 0.112f;
        xLength = height * 1.865f;// X轴和Y轴的长度
        yLength = height * 0.755f;
        axisStrokeWidth = height * 0.005f;// X轴和Y轴及网格的粗细
        lineStrokeWidth = height * 0.007f;//折线的宽度
        textSize01 = height * 0.099f;// ZYS_03 小标题的字体大小
        textSize02 = height * 0.075f;// 第3部分，刻度的字体大小

        // At a height of 400 px these come to about 1, 2, 6, 10, 12, 15 and 35 px, matching the
        // list in the field comment.
        axisOverhang = height * 0.0025f;//1
        gridInset = height * 0.005f;//2
        arrowWidth = height * 0.015f;//6
        titleOffsetX = height * 0.0249f;//10
        arrowLength = height * 0.0298f;//12
        titleOffsetY = height * 0.0373f;//15
        xLabelOffset = height * 0.087f;//35


        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + textSize01);
        LogUtil.info("textSize_02--------刻度文本大小---------" + textSize02);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // 第7部分，调用画笔初始化组件，设置画笔的颜色，尺寸，以及画笔的风格
        initPaints();
        // 第5部分，画横轴
        drawXAxis(canvas);
        // 第6部分，画侧面的纵轴
        drawYAxis(canvas);
        // 第3部分，画线，将采集的数据点链接起来
        if (points != null) {
            // No dots are drawn, so only the step corners show where values change.
            drawLines(canvas);
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 第1部分，活动访问，采集数据,传递参数，调用组件显示
    public void setData(List<Points> points) {
        if (points != null) {
            // The caller's list itself is kept, not a copy, so later changes to it show on the
            // next redraw. A null argument keeps the previous list but still invalidates.
            this.points = points;
        }
        invalidate();

    }

}
