/*
 * Draws a power step chart as a custom view. Labelled x and y axes, a horizontal grid line at each
 * y tick, and a stepped line through the data points. onDraw recomputes every size from the view
 * height, rebuilds the paints with those sizes, then draws the x axis, the y axis and the steps in
 * that order. setShowItemData swaps in the point list. setX swaps in the x labels and derives
 * labelScale, the spacing between the first two labels. toPixelX also writes labelScale and lastX,
 * so drawing the points changes how the next frame places its x-axis labels.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.ArrayList;
import java.util.List;

public class LineChartViewItem_h14_power extends View {

    private float xLabelOffsetX;

    private String[] xLabels;
    private String[] yLabels;
    Points tempPoint;
    private float originX, originY;
    private float xScale, yScale;
    private float xLength, yLength;
    private Paint tickPaint;
    private Paint axisPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint blackPaint;//黑色画笔
    private Path path;
    /**
     * Starts as an empty list, so a draw before any data is set shows only the axes;
     * setShowItemData replaces the reference with the caller's list.
     */
    private List<Points> points;//折线图数据
    //辅助尺寸
    private float xTickSize;
    private float labelXOffset;
    private float tickLength;
    private float yLabelOffsetX;

    public LineChartViewItem_h14_power(Context context) {
        super(context);
        initData(context);
        initPaints();

    }


    /**
     * Draws a staircase rather than diagonals. Each pair of neighbouring points gives a horizontal
     * run at the earlier point's level, then a vertical riser at the later point's x. Example:
     * (0,20) then (600,40) gives a run at y=20 from originX to originX+xScale, then a riser from
     * 20 up to 40. With fewer than two points nothing is drawn.
     */
    private void drawSteps(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                // Horizontal run: both ends use point i-1's y, so the previous value holds until
                // point i's x.
                canvas.drawLine(toPixelX(points.get(i-1).getX()), //第i-1个数据点的x像素值
                        toPixelY(points.get(i-1).getY()), // 第i-1个数据点的y像素值
                        toPixelX(points.get(i).getX()),  // 第i个数据点的x像素值
                        toPixelY(points.get(i-1).getY()), // 第i-1个数据点的y像素值
                        linePaint);

                // Vertical riser at point i's x, joining the previous level to the new one.
                canvas.drawLine(toPixelX(points.get(i).getX()),  // 第i个数据点的x像素值
                        toPixelY(points.get(i-1).getY()), // 第i-1个数据点的y像素值
                        toPixelX(points.get(i).getX()),  // 第i个数据点的x像素值
                        toPixelY(points.get(i).getY()),  // 第i个数据点的y的像素值
                        linePaint);
            }
        }
    }

    /**
     * Chooses the x-label offset branch in drawXAxis. It starts at 0, setX sets it to the label
     * spacing, and every toPixelX call resets it to 10.
     */
    private float labelScale = 0;
    private float lastX;//最后一个数据点x的像素值
    /**
     * Each 600 x units span one tick spacing. Example: value 1200 maps to originX + 2*xScale,
     * under the third label. The result is also kept in lastX.
     */
    private float toPixelX(float value) {
        labelScale = 10;
        return lastX = originX + xScale * value / 600f;
    }

    private void initData(Context context) {
        tempPoint = new Points();
        points = new ArrayList<>();

        // Seven labels, which is exactly the count onDraw checks for before it keeps its fixed
        // xScale; label i is drawn about i tick spacings right of the origin.
        xLabels = new String[]{"0","10", "20", "30", "40","50","60"};//x坐标上等间距标识的值
        // Index i is drawn i y-ticks above the origin, and each tick is worth 10 units in
        // toPixelY. Index 0 is empty, so no number is printed at the origin.
        yLabels = new String[]{"", "10", "20", "30", "40", "50","60", "70", "80", "90", "100"};//y坐标上的标识值

    }

    /**
     * The paints capture stroke widths and text sizes when they are built. This call therefore has
     * to follow the size assignments in onDraw; the call from the constructor sees the fields
     * still at 0.
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));// 设置绿色
        linePaint.setAntiAlias(true);

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(Color.rgb(95,96,96));
            
        titlePaint = new Paint();
        titlePaint.setColor(Color.rgb(179,179,179));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(tickTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        titlePaint.setTypeface(typeface);

        tickPaint = new Paint();
        tickPaint.setColor(Color.rgb(179,179,179));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);

        //黑色画笔
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setStrokeWidth(axisStrokeWidth);
        blackPaint.setTextSize(axisTextSize );
        blackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        blackPaint.setFilterBitmap(false);
    }

    /**
     * Draws the x axis, an arrowhead at its end, and one label per tick. The label's left shift
     * depends on labelScale: labels up to an index threshold shift by labelXOffset, the rest
     * by a quarter tick.
     */
    private void drawXAxis(Canvas canvas) {
        if (xLabels.length > 0) {
            canvas.drawLine(originX, originY, originX + xLength, originY, axisPaint);

            for (int i = 0; i < xLabels.length; i++) {
                // x轴箭头
                canvas.drawLine(originX + xLength, originY,
                        originX + xLength - yLabelOffsetX,  originY + tickLength,axisPaint);
                canvas.drawLine( originX + xLength, originY,
                        originX + xLength - yLabelOffsetX,  originY - tickLength, axisPaint);
                // Example: on the first draw labelScale is still 0, so every label moves left by a
                // quarter tick. Once drawSteps has called toPixelX, labelScale is 10, so the next
                // frame takes the last branch: labels 0 and 1 shift by labelXOffset and the rest
                // by a quarter tick.
                if (labelScale <= 0.5f) {
                        canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, tickPaint);
                } else if (labelScale <= 1) {
                    if (i <= 9) {
                        canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffsetY, tickPaint);
                    } else { canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, tickPaint); }

                    }else if (labelScale <= 2) {
                        if (i <= 4) {
                            canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffsetY, tickPaint);
                        }else { canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, tickPaint);}
                    }else if (labelScale <= 3) {
                        if (i <= 3) {
                            canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffsetY, tickPaint);
                        }else { canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, tickPaint);}
                    }else if (labelScale <= 4) {
                        if (i <= 2) {
                            canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffsetY, tickPaint);
                        }else { canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, tickPaint);}
                    }else {
                        if (i <= 1) {
                            canvas.drawText(xLabels[i], originX + i * xScale - labelXOffset, originY + labelOffsetY, tickPaint);
                        }else { canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelOffsetY, tickPaint);}
                    }
                }

            }

        // The axis title sits just past the right end of the axis, dropped by the same small
        // offset it is pushed right.
        String xtitle = getResources().getString(R.string.x_axis);
        canvas.drawText(xtitle, originX + xLength + xLabelOffsetX, originY +  xLabelOffsetX, titlePaint);
    }

    /**
     * Draws the y axis, one label and one full-width horizontal grid line per tick, an arrowhead
     * at the top, and the power title above the axis.
     */
    private void drawYAxis(Canvas canvas) {
        // Y轴线
        canvas.drawLine(originX, originY - yLength, originX, originY, axisPaint);
        // 绘制y轴刻度
        for (int i = 0; i * yScale < yLength; i++) {
            try { LogUtil.d("---auxiliarySize_35-----"+yLabelOffsetXLeft);
                canvas.drawText(yLabels[i], originX - yLabelOffsetXLeft, originY - yScale * i +  xLabelOffsetX, tickPaint);
                // 绘制y轴位置的横坐标
                canvas.drawLine(originX, originY - yScale * i, originX + xLength, originY - yScale * i, axisPaint);
            }catch (Exception e){ }

        }

        // These two short strokes from the top of the axis form its arrowhead.
        canvas.drawLine(originX, originY - yLength,  originX+xLabelOffsetX,originY-yLength + yLabelOffsetX,axisPaint);
        canvas.drawLine(originX, originY - yLength,  originX-tickLength,originY-yLength+yLabelOffsetX,axisPaint);
// y轴标题
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbxdy_power_w), originX - yLabelOffsetXLeft, originY - yLength - xLabelOffsetX, titlePaint);
    }



    private float labelOffsetY;//x标识的文本坐标y的偏移量

    private float axisStrokeWidth;

    private float axisTextSize;

    private float yLabelOffsetXLeft;//Y轴标识文本的坐标偏移量


    /**
     * Each y tick is worth 10 units. Example: value 50 is 5 ticks above originY, level with the
     * label "50".
     */
    public float toPixelY(float value) {
        // 返回实际像素值
        return originY - value / 10 * yScale;
    }

    private Typeface typeface;

    private float lineStrokeWidth;

    private float tickTextSize;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout scales with height alone; width is only logged. The x axis therefore ends at
        // 0.249h + 1.865h ≈ 2.11h, so the view must be at least about that wide for the axis to
        // fit.
        float width = (float) getWidth();
        float height = (float) getHeight();

        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);
        originX = height * 0.249f;
        originY = height * 0.888f;
        xScale = height * 0.298f;
        yScale = height * 0.068f;
        xLength = height* 1.865f;
        yLength = height * 0.755f;
        // The fixed xScale of 0.298h gives six spacings of 1.788h, which fits seven labels inside
        // xLength. Any other label count spreads the labels evenly over xLength minus 5 instead.
        // This also replaces the xScale stored by setX.
        if (xLabels.length != 7) {
            xScale = (xLength - 5) / xLabels.length;
        }
        axisStrokeWidth = height* 0.005f;
        lineStrokeWidth = height * 0.0075f;
        tickTextSize = height* 0.075f;
        axisTextSize = height* 0.0298f;
        xTickSize =  height* 0.005f;
        labelXOffset =  height* 0.0075f;
        tickLength = height* 0.01f;
        xLabelOffsetX = height * 0.0125f;
        yLabelOffsetX = height * 0.0150f;
        labelOffsetY = tickTextSize;
        yLabelOffsetXLeft = height*0.117f;

        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.d("textSize_03--------轴文字大小-----------" + axisTextSize);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + xTickSize);
        LogUtil.d("auxiliarySize_03--------辅助尺寸--------" + labelXOffset);
        LogUtil.d("auxiliarySize_04--------辅助尺寸--------" + tickLength);
        LogUtil.d("auxiliarySize_05--------辅助尺寸--------" + xLabelOffsetX);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + yLabelOffsetX);
        LogUtil.d("auxiliarySize_30--------辅助尺寸--------" + labelOffsetY);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + yLabelOffsetXLeft);
        // The paints are rebuilt here, after the sizes above, so that their widths and text sizes
        // follow the current height.
        initPaints();

        // 绘制x,y坐标轴
        drawXAxis(canvas);
        drawYAxis(canvas);

       // drawSteps runs after drawXAxis, so the labelScale it writes through toPixelX only affects
       // the x labels of the next frame.
       path = new Path();
        drawSteps(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This does not call invalidate, so the new points appear only on the next draw.
     */
    public void setShowItemData(List<Points> points){
        this.points = points;
    }


    //设置x坐标各个标识值
    public void setX(String[] xLabel) {
        // The array needs at least two entries, and the first two must parse as numbers. Example:
        // {"0","5",...} gives labelScale 5.
        xLabels = xLabel;
        // xLength here is the value from the last draw, or 0 before the first one. onDraw
        // recomputes xScale either way.
        xScale = (xLength - 5) / xLabels.length;
        //计算每个刻度之间的差值
        labelScale = (Float.parseFloat(xLabels[1])-Float.parseFloat(xLabels[0]));
        invalidate();
    }

    /**
     * Paints are not built here, but onDraw builds them before any drawing.
     */
    public LineChartViewItem_h14_power(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

}
