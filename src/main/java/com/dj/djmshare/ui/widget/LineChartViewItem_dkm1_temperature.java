/*
 * Draws a step chart of the supplied points over a grid labelled 0 to 60 on both axes. onDraw
 * works out every size and offset from the view height, builds the paints from those sizes, then
 * draws the X axis, the Y axis with its grid lines, and finally the step line. setData stores the
 * caller's list and calls invalidate, so the chart is redrawn from that list on the next frame.
 * Until a non-null list arrives, only the axes are drawn.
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

public class LineChartViewItem_dkm1_temperature extends View {
    /**
     * All float geometry below is rewritten from the current height at the start of every onDraw;
     * before the first draw it is still zero, so toPixelX and toPixelY return zero-based values if
     * called that early.
     */
    private float xLength, yLength; // 坐标轴长度
    private float xScale, yScale; // 刻度长度
    private float originX, originY; // 坐标轴原点
    private String[] xLabels, yLabels; // X轴Y轴刻度
    /**
     * Holds the caller's list itself (setData assigns the reference), so later changes to that
     * list appear on the next redraw.
     */
    private List<Points> points; // 点的坐标

    // 笔刷
    private Paint axisPaint, linePaint, titlePaint, tickPaint,gridPaint;

    // 画笔大小
    private float axisStrokeWidth, lineStrokeWidth,titleTextSize,tickTextSize;
    // 辅助尺寸：箭头、网格线与文字的偏移
    private float arrowOffset,tickGap,arrowLength,labelGap,arrowWidth,titleOffsetY,xLabelOffset;

    public LineChartViewItem_dkm1_temperature(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_dkm1_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Index 0 of yLabels is empty because the origin already carries the X label "0"; drawYAxis
     * starts its loop at 1 in any case.
     */
    private void initLabels() {
        xLabels = new String[]{"0","10","20","30","40","50","60"};
        yLabels = new String[]{"","10","20","30","40","50","60"};
    }

    /**
     * Must run after onDraw has set the stroke widths and text sizes, because each Paint takes the
     * field values current at this moment; new Paint objects are built on every draw.
     */
    private void initPaints() {

        //坐标轴
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        //线
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));// 设置颜色
        linePaint.setAntiAlias(true);// 设置抗锯齿
        linePaint.setStrokeWidth(lineStrokeWidth);// 设置线画笔的宽度
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);// 过滤

        //文本
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));// 设置颜色
        titlePaint.setAntiAlias(true);// 设置抗锯齿
        titlePaint.setTextSize(titleTextSize); // 设置文字大小
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);// 过滤

        //刻度
        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));// 设置颜色
        tickPaint.setAntiAlias(true);// 设置抗锯齿
        tickPaint.setTextSize(tickTextSize); // 设置文字大小
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);// 过滤


    }

    /**
     * Labels sit xScale apart and are centred xLabelOffset below the axis, so label i marks i
     * ticks from the origin (height 200: "20" at 49.8 + 2*54.8 = 159.4). Both arrow strokes start
     * at the axis tip, one above and one below, and the title is left-aligned just past the tip.
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + xLength + arrowOffset, originY, axisPaint);// 画x轴线

        tickPaint.setTextAlign(Paint.Align.CENTER);// 文本居中显示
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickPaint);// 给X轴加刻度
        }

        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth,
                originY - arrowLength, axisPaint); // 增加x轴箭头
        canvas.drawLine(originX + xLength, originY + arrowOffset, originX + xLength - arrowWidth,
                originY + arrowOffset + arrowLength, axisPaint);


        titlePaint.setTextAlign(Paint.Align.LEFT); // 文本居左显示
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelGap,
                originY + titleOffsetY, titlePaint); // 在指定位置上绘制文字

    }

    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength - arrowOffset, originX, originY, axisPaint);// 画Y轴线

        tickPaint.setTextAlign(Paint.Align.RIGHT); // 文本居右显示
        // Each label is right-aligned labelGap left of the axis, with its baseline lowered by
        // arrowWidth so the text sits around its grid line; starting at 1 also avoids a grid line
        // on top of the X axis.
        for (int i = 1; i < yLabels.length; i++) {

            canvas.drawText(yLabels[i], originX - labelGap, originY - yScale * i + arrowWidth, tickPaint); // 在指定位置上绘制文字

            // Grid lines start tickGap, one axis stroke width, to the right of the Y axis so they
            // don't paint over it, and they end where the X axis arrow begins.
            canvas.drawLine(originX + tickGap  , originY - yScale * i, originX + xLength,
                    originY - yScale * i, gridPaint); // 增加点转折点y轴的坐标线
        }

        canvas.drawLine(originX, originY - yLength, originX - arrowLength, originY - yLength + arrowWidth,
                axisPaint); // 增加y轴箭头
        canvas.drawLine(originX + arrowOffset, originY - yLength, originX + arrowOffset + arrowLength,
                originY - yLength + arrowWidth, axisPaint);


        // The axis title is centred on the Y axis, titleOffsetY above its tip.
        titlePaint.setTextAlign(Paint.Align.CENTER); // 文本居中显示
        canvas.drawText(getContext().getString(R.string.djm_rmj_temperature), originX,
                originY - yLength - titleOffsetY, titlePaint); // 在指定位置上绘制文字
    }

    // X轴的坐标值转换为实际像素
    public float toPixelX(float value) {
        // 600 input units span one X tick, so 600 lands on the "10" label and 1200 on "20".
        // Results are clamped to the axis tip; with xLength/xScale ≈ 6.8 the clamp takes effect
        // above about 4084 units.
        float returnValue = xScale * value / 600 + originX ;
        float realXlength = originX + xLength ;
        return returnValue > realXlength ? realXlength : returnValue ;
    }

    // Y轴的坐标转换为实际像素
    public float toPixelY(float value) {
        // Ten units span one Y tick, matching the 10 to 60 labels; at height 200 a value of 30
        // maps to 177.6 − 3*22.4 = 110.4. Unlike toPixelX, no clamp is applied.
        return originY - value / 10 * yScale;
    }

    // 画折线
    private void drawLines(Canvas canvas) {

        // Each consecutive pair draws a step: a flat run at the earlier Y from the earlier X to
        // the later X, then a vertical segment at the later X to the later Y. For example, (0,20)
        // then (600,30) runs flat at 20 to the "10" mark and rises to 30 there. A list of fewer
        // than two points draws nothing.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), linePaint);

                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()),
                        toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);
            }
        }
    }

    // 每次添加新的点后，重置各点坐标值
    public void setData(List<Points> list) {
        // A null list keeps the previous points but still triggers a redraw.
        if (list != null){
            this.points = list;
        }
        invalidate(); // 必不可少，刷新界面
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the height drives the layout: height 200 gives origin (49.8, 177.6), xScale 54.8
        // and yScale 22.4. The X axis tip ends at 2.114 times the height, so a narrower view cuts
        // it off.
        float getW = getWidth();
        float getH = getHeight();

        LogUtil.info("getWidth-----------" + getW);
        LogUtil.info("getHeight----------" + getH);
        originX = getH*0.249f;
        originY = getH*0.888f;
        xScale = getH*0.274f;
        yScale = getH*0.112f;

        xLength = getH*1.865f;
        yLength = getH*0.755f;

        axisStrokeWidth = getH*0.005f;
        lineStrokeWidth = getH*0.007f;
        titleTextSize = getH*0.099f;
        tickTextSize = getH*0.075f;
        arrowOffset = getH*0.0025f ;
        // Equal to the axis stroke width so that grid lines begin just clear of the Y axis line.
        tickGap = axisStrokeWidth ;
        arrowLength = getH*0.015f;
        labelGap = getH*0.0249f;
        arrowWidth = getH*0.0298f;
        titleOffsetY = getH*0.0373f;
        xLabelOffset = getH*0.087f;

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

        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + arrowOffset);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickGap);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelGap);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        //初始化笔刷
        initPaints();

        //画X轴
        drawXAxis(canvas);

        //画Y轴
        drawYAxis(canvas);

        // The axes are drawn even without data; the line waits until setData has received a
        // non-null list.
        if (points != null) {
            //画线
            drawLines(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
