/*
 * Draws a stepped temperature line over time on the same height-proportional axes and grid, with Y
 * levels labelled 34 to 39 and X labels from 0 to 60. setData keeps the caller's list as given and
 * requests a redraw. onDraw computes the layout fields, builds the paints, draws the axes and
 * grid, and then, when data exists, draws the step line. Values are clamped only while scaling:
 * scaleY confines Y to [0,39] and squeezes everything up to 34 into the first level, and scaleX
 * stops at the axis end.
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

public class LineChartViewItem_k21_temperature extends View {
    private float xLength;
    private float axisPadding;
    private float yTickOffset;
    private float arrowWidth;
    private float labelGap;
    private float arrowLength;
    private float titleOffset;

    private float originX, originY; // 原点坐标（左下角）
    private float yLength, yScale;  // Y轴参数（刻度间隔共6格）
    private float xScale;
    private Paint axisPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint tickPaint;
    private String[] xLabels;
    private String[] yLabels;
    /**
     * Holds the caller's list by reference, so later changes to that list show up on the next
     * draw.
     */
    private List<Points> points;
    private float axisStrokeWidth, lineStrokeWidth, titleTextSize, tickTextSize;
    private Paint gridPaint;
    private float labelOffset;

    public LineChartViewItem_k21_temperature(Context context) {
        super(context);
        initLabels();
    }

    /**
     * Draws only the step line; there are no dot markers in this chart. Each pair draws a
     * horizontal segment at the previous Y, then a vertical segment at the current X. Fewer than
     * two points draws nothing.
     */
    private void drawPoints(Canvas canvas) {
        //阶梯折线
        if (points.size()>1){
            for (int i=1;i<points.size();i++){
               //画线
                canvas.drawLine(scaleX(points.get(i-1).getX()),scaleY(points.get(i-1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i-1).getY()),linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()),scaleY(points.get(i-1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i).getY()),linePaint);
            }
        }

    }


    private void initLabels() {
        // Seven labels placed at i*xScale; the last sits at 6*0.274h = 1.644h, inside the 1.865h
        // axis.
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Labels 1 to 6 line up with scaleY outputs 1 to 6, which correspond to temperatures 34 to
        // 39.
        yLabels = new String[]{"", "34", "35", "36", "37", "38", "39"};

    }
    /**
     * Builds fresh paints on every draw, reading the sizes set in onDraw; there is no point paint
     * here.
     */
    private void initPaints() {
        //坐标轴
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));
        //网格线
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));
        //画线
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);
        //坐标轴
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        //刻度
        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);
    }
    private void drawXAxis(Canvas canvas) {
        // 主轴线
        canvas.drawLine(originX, originY, originX + xLength+axisPadding, originY, axisPaint);

        // 刻度和标签
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            float x = originX + i * xScale ;
            canvas.drawText(xLabels[i], x, originY+labelOffset, tickPaint);
        }

        // 箭头
        canvas.drawLine(originX + xLength , originY, originX + xLength -arrowLength, originY -arrowWidth, axisPaint);
        canvas.drawLine(originX + xLength, originY+axisPadding, originX + xLength -arrowLength, originY+axisPadding+arrowWidth, axisPaint);

        // 标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelGap, originY + titleOffset, titlePaint);
    }
    private void drawYAxis(Canvas canvas) {
        // 主轴线
        canvas.drawLine(originX, originY -yLength-axisPadding, originX, originY, axisPaint);

        // 刻度和标签
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Draws six labels, each with a grid line at levels 1 to 6.
        for (int i = 1; i < yLabels.length; i++) {
            float y = originY - i * yScale;
            // arrowLength is reused as a baseline offset that moves the label down toward its grid
            // line.
            canvas.drawText(yLabels[i], originX - labelGap, y + arrowLength, tickPaint); // 校正垂直位置
            canvas.drawLine(originX + yTickOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        // 箭头
        canvas.drawLine(originX, originY -yLength, originX - arrowWidth, originY -yLength + arrowLength, axisPaint);
        canvas.drawLine(originX+axisPadding, originY -yLength, originX + arrowWidth+axisPadding, originY -yLength + arrowLength, axisPaint);

        // 标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_rmj_temperature), originX, originY -yLength-titleOffset, titlePaint);
    }
    public float scaleX(float x){

        // Divides by 600 so that x=600 maps to one step, under the "10" label. Values past about
        // 4084 units (1.865/0.274*600) are pinned to the axis end.
        float max=xScale*x/600f+ originX;
        return Math.min(max, originX + xLength);
    }
    /**
     * Clamps Y to [0,39]. Above 34 it subtracts 33, so 35 gives 2 and 39 gives 6. At or below 34
     * it divides by 34, so 34 gives 1, 17 gives 0.5 and 0 gives 0, which keeps the mapping
     * continuous at 34. The top level, 6, sits 0.672h above the origin, under the axis top at
     * 0.755h.
     */
    public float scaleY(float y){
        float min= y;
        min=min>39?39:min;
        min=min<0?0:min;
        min=min>34?min-33:min/34;
        return originY -min*yScale;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width=getWidth();
        // Width is only logged; the whole layout scales with height. For a height of 200, xScale
        // is 54.8 and yScale is 22.4.
        float height=getHeight();
        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);
        originX = height*0.249f;
        originY = height*0.888f;
        xScale=height*0.274f;
        yScale = height*0.112f;
        xLength=1.865f*height;
        yLength=0.755f*height;
        axisStrokeWidth=0.005f*height;
        lineStrokeWidth=0.007f*height;
        titleTextSize=0.099f*height;
        tickTextSize=0.075f*height;
        axisPadding=0.0025f*height;
        yTickOffset=0.005f*height;
        arrowWidth=0.015f*height;
        labelGap=0.0249f*height;
        arrowLength=0.0298f*height;
        titleOffset=0.0373f*height;
        labelOffset=0.087f*height;
        LogUtil.info("XPoint-------------原点的X坐标----------"+originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------"+originY);
        LogUtil.info("XScale-------------X的刻度长度----------"+xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------"+yScale);
        LogUtil.info("XLength------------X轴的长度------------"+xLength);
        LogUtil.info("YLength------------Y轴的长度------------"+yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------"+tickTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+axisPadding);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+yTickOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+labelGap);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+labelOffset);
        // Paints read the sizes set above, so they are built only after the layout is computed.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // drawPoints dereferences points, so it is skipped until setData has stored a list.
        if (points!=null){
            drawPoints(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public LineChartViewItem_k21_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    public void setData(List<Points> list) {
        // A null list keeps the previous data but still redraws; a non-null list replaces it
        // without copying or clamping.
        if (list!=null){
            points=list;
        }
        invalidate();
    }
}
