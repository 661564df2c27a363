/*
 * Draws a step chart as a custom Android view, with fixed tick labels 0–60 on X and 20–100 on Y.
 * setData stores the samples and requests a redraw. onDraw then works in a fixed order: it derives
 * every size from the view's height alone, builds the paints from those sizes, draws the X axis,
 * draws the Y axis with its grid lines, and draws the step line once data exists. The sizes and
 * paints live in fields that the drawing and conversion methods share, and they only hold usable
 * values after onDraw has set them.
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

public class LineChartViewItem_x02new_tem extends View{
    private float originX;         // 坐标原点的X坐标
    private float originY;         // 坐标原点的Y坐标
    private float xScale;       // X轴刻度长度
    private float yScale;       // Y轴刻度长度
    private float xLength;      // X轴的长度
    private float yLength;      // Y轴的长度
    private Paint axisPaint;    // 轴线画笔
    private Paint gridPaint;    // 网格画笔
    private Paint linePaint;    // 路线画笔
    private Paint timeLabelPaint; // 文本画笔
    private Paint xLabelPaint; // 文本画笔
    private String[] xLabels;        // X轴刻度文本
    private String[] yLabels;        // Y轴刻度文本
    private float axisStrokeWidth;    // 轴线宽度
    private float lineStrokeWidth;    // 路线宽度
    private float timeTextSize;         // 时间，强度文本大小
    private float scaleTextSize;       // 刻度文本大小
    private float axisOverhang;        // X轴超出部分尺寸
    private float gridOffset;          // 网格偏移
    private float arrowLength;     //箭头长短
    private float labelOffsetX;    //X轴箭头文本距离轴线
    private float timeLabelOffsetY;    //文本时间，强度距离轴线
    private float xLabelOffsetY;    //文本X轴坐标距离X轴
    private float arrowOffset;     //箭头偏移
    /**
     * Stays null until setData receives a non-null list; onDraw skips the step line while it is
     * null.
     */
    private List<Points> points;


    public LineChartViewItem_x02new_tem(Context context) {
        super(context);
        // Only the tick label arrays are set here; sizes and paints wait for onDraw because they
        // depend on the laid-out height.
        initLabels();
    }

    public LineChartViewItem_x02new_tem(Context context, AttributeSet attr) {
        super(context, attr);
        initLabels();
    }

    // 画阶梯折线
    private void drawSteps(Canvas canvas){
        // Each pair of consecutive points yields one step: a horizontal segment at the earlier y
        // from the earlier x to the later x, then a vertical segment at the later x to the later
        // y, so a value holds until the next sample. Fewer than two points draws nothing, and
        // points are joined in list order, so unsorted x values make segments run backwards.
        if(points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(toPixelX(points.get(i-1).getX()),toPixelY(points.get(i-1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i-1).getY()), linePaint);
                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i-1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);
            }
        }
    }

    private void initLabels(){
        // Seven labels, one per xScale step from the origin; toPixelX puts 600 data units in each
        // step, so the label at index i marks x = 600·i.
        xLabels = new String[]{ "0", "10", "20", "30","40", "50", "60"};
        // Index 0 is empty and skipped by drawYAxis, leaving the origin to the X axis; the label
        // at index i marks y = 20·i in toPixelY.
        yLabels = new String[]{"", "20", "40", "60","80","100"};
    }

    /**
     * Must run after onDraw has computed the stroke widths and text sizes, since each paint takes
     * them when created; rebuilding on every draw lets a new height take effect.
     */
    private void initPaints(){
        // 初始化轴线画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));


        // 初始化网格画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        //初始化路线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        //初始化文本画笔
        timeLabelPaint = new Paint();
        timeLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        timeLabelPaint.setAntiAlias(true);
        timeLabelPaint.setTextSize(timeTextSize);
        timeLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        timeLabelPaint.setFilterBitmap(false);

        //初始化文本画笔
        xLabelPaint = new Paint();
        xLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setTextSize(scaleTextSize);
        xLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xLabelPaint.setFilterBitmap(false);

    }

    // X轴的绘制
    private void drawXAxis(Canvas canvas) {
        // 轴线
        canvas.drawLine(originX, originY,  originX +xLength+ axisOverhang, originY, axisPaint);
        //X轴数字
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Labels are centred on tick positions originX + i·xScale; with height 100 they fall at
        // 24.9, 52.3 … 189.3, all short of the axis end at 211.4.
        for (int i = 0; i<xLabels.length; i++) {
            canvas.drawText(xLabels[i],  originX +i*xScale,  originY+xLabelOffsetY, xLabelPaint);
        }

        // 绘制X轴箭头，上箭头，下箭头
        canvas.drawLine(originX + xLength, originY, originX +xLength-arrowOffset, originY -arrowLength, axisPaint);
        // The lower arrow stroke starts axisOverhang below the axis line; both strokes run back
        // from the tip by arrowOffset.
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX +xLength-arrowOffset , originY +arrowLength + axisOverhang, axisPaint);

        //绘制X轴文本值
        timeLabelPaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned from labelOffsetX past the axis end, so the title begins at about 2.14
        // times the height from the left edge and is cut off in a narrower view.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX+xLength+labelOffsetX, originY+timeLabelOffsetY, timeLabelPaint);


    }

    // Y轴的绘制
    private void drawYAxis(Canvas canvas) {
        // 轴线
        canvas.drawLine(originX, originY - yLength - axisOverhang,originX, originY, axisPaint);
        // Y轴刻度和网格，从下往上，跳过第0个刻度，该刻度与X轴重合
        xLabelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i<yLabels.length; i++) {
            // The baseline is pushed down by arrowOffset so each label sits level with its grid
            // line; grid lines start one axis stroke width right of the Y axis.
            canvas.drawText(yLabels[i],   originX -labelOffsetX, originY -i*yScale + arrowOffset, xLabelPaint);
            canvas.drawLine(originX + gridOffset, originY -i*yScale, originX +xLength,originY -i*yScale, gridPaint);
        }

        // 绘制Y轴箭头，左箭头，右箭头
        canvas.drawLine(originX,originY - yLength,  originX -arrowLength,originY - yLength +arrowOffset , axisPaint);
        // Mirrors the X arrow: one stroke leans left from the axis top, the other starts
        // axisOverhang to the right and leans right.
        canvas.drawLine(originX+axisOverhang, originY - yLength, originX +axisOverhang+arrowLength,originY - yLength +arrowOffset , axisPaint);

        //绘制Y轴文本值
        timeLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Centred on the Y axis, timeLabelOffsetY above the axis top.
        canvas.drawText(getContext().getString(R.string.djm_z1_record_Temperature), originX,originY - yLength-timeLabelOffsetY, timeLabelPaint);
    }

    /**
     * 转换X轴的值，超出X轴长度的取X轴末端。
     * @param x X position in axis coord system
     * @return Corresponding X position in screen coord system
     */
    public float toPixelX(float x) {
        // One xScale step covers 600 units: with height 100 (originX 24.9, xScale 27.4), x = 1200
        // gives 24.9 + 54.8 = 79.7. Results past the axis end are pinned to it, which for any
        // height happens beyond x ≈ 4084; negative x is not clamped and lands left of the origin.
        float res = originX + x * xScale / 600;
        res = res > originX + xLength ? originX + xLength : res;
        return res;
    }

    /**
     * 转换Y轴的值，大于100的按100处理
     * @param y Y position in axis coord system
     * @return Corresponding Y position in screen coord system
     */
    public float toPixelY(float y) {
        // Only the upper bound is clamped; negative values map below the X axis.
        y = y > 100 ? 100 : y;
        // Each yScale step is 20 units: with height 100 (originY 88.8, yScale 13.32), y = 40 gives
        // 88.8 − 26.64 = 62.16, on the line labelled 40; the cap of 100 lands at 22.2, below the
        // axis top at 13.3.
        return originY - y / 20 * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is only logged; every size below scales with height, so the chart keeps its
        // proportions but does not adapt to width.
        float width = getWidth();
        float height = getHeight();

        LogUtil.d("getWidth-----------" +width);
        LogUtil.d("getHeight----------" +height);

        // 计算原点的位置
        originX = height*0.249f;
        originY = height*0.888f;

        //X轴长度尺寸
        xScale = height*0.274f;
        //Y轴长度尺寸
        yScale = height*0.1332f;

        // 计算坐标轴的长度
        this.xLength = height*1.865f;
        this.yLength = height*0.755f;

        // 计算画笔的宽度
        axisStrokeWidth = height*0.005f;
        lineStrokeWidth = height*0.007f;
        // 计算文本大小
        timeTextSize = height*0.099f;
        scaleTextSize = height*0.075f;

        //计算辅助线尺寸
        axisOverhang = height*0.0025f;
        // Grid lines are inset from the Y axis by exactly the axis stroke width.
        gridOffset = axisStrokeWidth;

        //计算辅助线尺寸
        arrowLength = height*0.015f;
        labelOffsetX = height*0.0249f;
        arrowOffset = height*0.0298f;
        xLabelOffsetY = height*0.087f;
        timeLabelOffsetY = height*0.0373f;

        LogUtil.d("XPoint-------------原点的X坐标----------" +originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" +originY);
        LogUtil.d("XScale-------------X的刻度长度----------" +xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" +yScale);
        LogUtil.d("XLength------------X轴的长度------------" +xLength);
        LogUtil.d("YLength------------Y轴的长度------------" +yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" +axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" +lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---" +timeTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" +scaleTextSize);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" +axisOverhang);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" +gridOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" +arrowLength);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" +labelOffsetX);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" +arrowOffset);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" +timeLabelOffsetY);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" +xLabelOffsetY);


        // Order matters: the paints read the sizes set above, and the axis and step methods use
        // the paints created here.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawSteps(canvas);
        }

    }

    // 测量控件大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses View's default measuring unchanged; the geometry only follows the resulting height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置数据，并强制刷新
     */
    public void setData(List<Points> points) {
        // A null argument keeps the previous list but still redraws; a non-null list is stored
        // itself, not copied.
        if(points != null) {
            this.points = points;
        }
        invalidate();
    }

}
