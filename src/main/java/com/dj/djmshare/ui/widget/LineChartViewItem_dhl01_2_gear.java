/*
 * Draws a fixed-size line chart as a custom View, with X and Y axes, arrowheads, tick labels,
 * horizontal grid lines, two axis titles and a stepped polyline built from a list of Points passed
 * to setData. Every position, stroke width and text size is derived from the view height at the
 * start of each onDraw. The paints are rebuilt from those sizes next, then the X axis, the Y axis
 * with its grid, and finally the polyline are drawn in that order. toPixelX and toPixelY map data
 * values onto this grid, with 300 X units and 2 Y units per tick.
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

public class LineChartViewItem_dhl01_2_gear extends View {

    private Paint axisPaint, linePaint, titlePaint, tickPaint, gridPaint;

    /**
     * These fields hold the origin (XPoint, YPoint), the tick spacings and the axis lengths in
     * pixels. onDraw resets all of them from getHeight(), so they stay 0 until the first draw, and
     * toPixelX/toPixelY return meaningless values before then.
     */
    private float XPoint, YPoint, XScale, YScale, XLength, YLength;
    private float axisStrokeWidth, lineStrokeWidth, titleTextSize, textSize;

    private float axisOverhang, gridInset, arrowWidth, titleOffsetX, arrowLength, titleOffsetY, xLabelOffset;
    private String[] xLabels; // X轴刻度标签
    private String[] yLabels; // Y轴刻度标签
    public LineChartViewItem_dhl01_2_gear(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_dhl01_2_gear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * New paints are created on each call because stroke widths and text sizes are copied from the
     * height-based fields. It must run after those fields are set and before any draw method,
     * which would otherwise use null or stale paints.
     */
    private void initPaints() {
        // 坐标轴画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 网格线画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);
        // 坐标轴标题画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        // 刻度文字画笔
        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(textSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);
    }

    /**
     * The seven X labels sit one XScale apart, starting at the origin. The first Y label is empty
     * and drawYAxis skips it, so five grid lines result.
     */
    private void initLabels() {
        // X轴刻度标签
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        // Y轴刻度标签
        yLabels = new String[]{"", "2", "4", "6", "8", "10"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses default measuring. The drawing reaches XPoint + XLength, about 2.11 × height, plus
        // the X title, so a narrower view clips the right end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        LogUtil.info("getWidth-----------"+(float) getWidth());
        LogUtil.info("getHeight----------"+(float) getHeight());

        // 所有尺寸均按视图高度缩放
        XPoint = getHeight()*0.249f;
        YPoint = getHeight()*0.888f;
        XScale = getHeight()*0.274f;
        YScale = getHeight()*0.1266f;
        XLength = getHeight()*1.865f;
        YLength = getHeight()*0.755f;
        axisStrokeWidth = getHeight()*0.005f;
        lineStrokeWidth = getHeight()*0.007f;
        titleTextSize = getHeight()*0.099f;
        textSize = getHeight()*0.075f;
        axisOverhang = getHeight()*0.0025f;
        gridInset = axisStrokeWidth;
        arrowWidth = getHeight()*0.015f;
        titleOffsetX = getHeight()*0.0249f;
        arrowLength = getHeight()*0.0298f;
        titleOffsetY = getHeight()*0.0373f;
        xLabelOffset = getHeight()*0.087f;

        LogUtil.info("XPoint-------------原点的X坐标----------"+XPoint);
        LogUtil.info("YPoint-------------原点的Y坐标----------"+YPoint);
        LogUtil.info("XScale-------------X的刻度长度----------"+XScale);
        LogUtil.info("YScale-------------Y的刻度长度----------"+YScale);
        LogUtil.info("XLength------------X轴的长度------------"+XLength);
        LogUtil.info("YLength------------Y轴的长度------------"+YLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------"+textSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+titleOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+xLabelOffset);

        // 初始化画笔
        initPaints();

        // 绘制坐标轴
        drawXAxis(canvas);
        drawYAxis(canvas);

        // 绘制折线
        if(points!=null) {
            drawPolyline(canvas);
        }
    }
    // 绘制X轴
    private void drawXAxis(Canvas canvas) {
        float xAxisEndX = XPoint + XLength + axisOverhang; // X轴终点X坐标，增加一些延伸
        canvas.drawLine(XPoint, YPoint, xAxisEndX, YPoint, axisPaint);

        // 绘制X轴刻度标签
        tickPaint.setTextAlign(Paint.Align.CENTER);
        // For a height of 200, the last label "30" (i = 6) is centred at 49.8 + 6·54.8 = 378.6,
        // inside the axis end at 422.8.
        for (int i = 0; i < xLabels.length; i++) {
            float x = XPoint + i * XScale;
            // 绘制刻度标签
            canvas.drawText(xLabels[i], x, YPoint + xLabelOffset, tickPaint);
        }

        // 绘制X轴终点箭头
        float arrowSize = arrowWidth;
        // Upper arrowhead stroke, running from the axis tip back by arrowLength and up by
        // arrowWidth.
        canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - arrowLength, YPoint - arrowSize, axisPaint);
        // The lower arrow stroke starts axisOverhang below the axis line, mirroring the upper
        // stroke.
        canvas.drawLine(XPoint + XLength, YPoint + axisOverhang, XPoint + XLength - arrowLength, YPoint + axisOverhang + arrowSize, axisPaint);

        // 绘制X轴标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The title starts titleOffsetX right of the arrow tip, with its baseline titleOffsetY
        // below the axis.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), XPoint + XLength +titleOffsetX, YPoint + titleOffsetY, titlePaint);
    }

    // 绘制Y轴
    private void drawYAxis(Canvas canvas) {
        // 绘制Y轴
        float yAxisEndY = YPoint - YLength - axisOverhang; // Y轴终点Y坐标，增加一些延伸
        canvas.drawLine(XPoint, yAxisEndY, XPoint, YPoint, axisPaint);

        // 绘制Y轴刻度标签和网格线
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Grid lines start gridInset right of the Y axis so they do not draw over it. The label
        // baseline is pushed down by arrowLength, which is reused here as a text offset.
        for (int i = 1; i < yLabels.length; i++) { // 从1开始，跳过原点处的刻度
            float y = YPoint - i * YScale;
            // 绘制刻度标签
            canvas.drawText(yLabels[i], XPoint - titleOffsetX, y + arrowLength, tickPaint);
            // 绘制网格线
            canvas.drawLine(XPoint + gridInset, y, XPoint + XLength, y, gridPaint);
        }

        // 绘制Y轴终点箭头
        float arrowSize = arrowWidth;
        // Two strokes form the arrowhead, left and right of the Y-axis tip, the right one shifted
        // by axisOverhang.
        canvas.drawLine(XPoint, YPoint - YLength, XPoint - arrowSize, YPoint - YLength + arrowLength, axisPaint);
        canvas.drawLine(XPoint + axisOverhang, YPoint - YLength, XPoint + axisOverhang + arrowSize, YPoint - YLength + arrowLength, axisPaint);

        // 绘制Y轴标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The Y title is centred on the axis, titleOffsetY above its top.
        canvas.drawText(getContext().getString(R.string.k66_gear_txt), XPoint, YPoint - YLength - titleOffsetY, titlePaint);
    }


    // 绘制折线
    private List<Points> points;
    /**
     * A null argument leaves the previous list in place but still requests a redraw. The list is
     * stored by reference, so later changes to it show on the next draw.
     */
    public void setData(List<Points> data){
        if(data!=null) this.points=data;
        invalidate();
    }
    /**
     * Draws a step line. For each consecutive pair it draws a horizontal segment at the earlier
     * point's height out to the later point's X, then a vertical segment to the later point's
     * height. Points are joined in list order, not sorted, and fewer than two points draws
     * nothing.
     */
    private void drawPolyline(Canvas canvas) {
        if(points.size()>1){
            for (int i=1;i<points.size();i++){
                canvas.drawLine(toPixelX(points.get(i-1).getX()), toPixelY(points.get(i-1).getY()),
                        toPixelX(points.get(i).getX()), toPixelY(points.get(i-1).getY()), linePaint);

                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i-1).getY()),
                        toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);

            }
        }

    }


    // 转换数据坐标到像素坐标
    public float toPixelX(float dataX) {
        // One tick spans 300 data units and ticks are labelled 5 apart, so one label unit is 60
        // data units. For a height of 200, dataX 600 maps to 49.8 + 600·54.8/300 = 159.4, under
        // label "10". Values beyond about 2042 are pinned to the axis end. Negative values are not
        // clamped.
        float xPoint = XPoint + dataX * XScale / 300f;
        if(xPoint>XPoint+XLength){
            return XPoint+XLength;
        }else{
            return xPoint;
        }
    }

    public float toPixelY(float dataY) {
        // Two data units make one tick, matching labels 2 to 10. There is no clamping: for a
        // height of 200, dataY 4 gives 177.6 − 2·25.32 = 126.96, and values above about 11.9 land
        // above the axis top.
        return YPoint - dataY / 2f * YScale;
    }

}
