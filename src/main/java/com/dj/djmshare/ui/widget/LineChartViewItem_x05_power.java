/*
 * Draws a step chart of power readings on a grid whose sizes are nearly all fractions of the
 * view's height. Each onDraw recomputes origin, tick spacing, stroke widths and text sizes,
 * rebuilds the paints from them, then draws the X axis and labels, the Y axis with horizontal grid
 * lines, and the data. Points come in through setShowItemData and X labels through setX. A point's
 * x maps at 600 units per X tick and its y at 10 units per Y tick. The labelStep field is written
 * by setX and toPixelX and read by drawXAxis to choose how far each X label is shifted.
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

public class LineChartViewItem_x05_power extends View {

    private Paint dataPaint;
    private Paint titlePaint;
    private Paint labelPaint;
    private Paint axisLabelPaint;
    private Paint axisPaint;
    private float originX;
    private float originY;
    private float xScale;
    private float yScale;
    private float xLength;
    private float yLength;
    private Path  path;
    private float axisStrokeWidth;
    private float dataStrokeWidth;
    private float labelTextSize;
    private float axisTextSize;
    private float auxSize;
    private float labelXOffset;
    private float tickHalfLength;
    private float xLabelOffset;
    private float arrowLength;
    private float labelBaseline;
    private float unitOffset;
    Points        pointCache;
    private List<Points> showItems; // 绘制数据
    private float pixelX;
    private Typeface typeface;
    /**
     * Gap between the first two X label values; drawXAxis uses it to pick a label-shift band, and
     * toPixelX resets it to 10 whenever a data point is mapped.
     */
    private float labelStep = 0;

    public LineChartViewItem_x05_power(Context context) {
        super(context);
        initData(context);
        // The size fields are still zero here, so these paints have no stroke width or text size;
        // onDraw rebuilds every paint before drawing, so they only stand until then.
        initPaints();
    }

    private String[] xLabels;
    private String[] yLabels;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float VwVh[] = new float[2];
        VwVh[0] = getWidth();
        VwVh[1] = getHeight();

        float vw = VwVh[0];
        float vh = VwVh[1];

        /********************************************输出实测宽高*************************************************************/
        LogUtil.debug("getWidth-----------" + vw);
        LogUtil.debug("getHeight----------" + vh);
        /*******************************************平面坐标系轴的原点坐标、刻度长度、轴的长度***************************************/
        originX = vh * 0.249f;//原点的X坐标
        originY = vh * 0.888f;//原点的Y坐标
        xScale = vh * 0.298f;//X的刻度长度

        yScale = vh * 0.068f;//Y的刻度长度
        xLength = vh * 1.865f;// X轴的长度
        yLength = vh * 0.755f;//Y轴的长度
        // With the default seven labels the fixed ratio stays; otherwise labels spread over the
        // axis less 5 px, e.g. vh = 400 with 10 labels gives (746 - 5) / 10 = 74.1 px per tick.
        if (xLabels.length != 7) {
            xScale = (xLength-5) / xLabels.length;
        }

         /****************************************************线条的宽度*********************************************************/
        axisStrokeWidth = vh * 0.005f;//轴线宽度
        dataStrokeWidth = vh * 0.0075f;//折线宽度

         /****************************************************刻度及其相关文本大小*********************************************************/
        labelTextSize = vh * 0.075f; //刻度文本大小

        axisTextSize = vh * 0.0298f;//轴文字大小

         /****************************************************其他辅助尺寸*********************************************************/
        auxSize = vh * 0.0050f;//辅助尺寸2
        labelXOffset = vh * 0.0075f;//辅助尺寸3

        tickHalfLength = vh * 0.01f;//辅助尺寸4
        xLabelOffset = vh * 0.0125f;//辅助尺寸5

        arrowLength = vh * 0.0150f; //辅助尺寸6

        labelBaseline = vh * 0.075f; //辅助尺寸30

        unitOffset = vh * 0.117f;//单位偏移
        /**************************生命周期ondraw打印查看*********************************/
        LogUtil.debug("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.debug("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.debug("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.debug("YScale-------------Y的刻度长度----------" + yScale);

        LogUtil.debug("XLength------------X轴的长度------------" + xLength);
        LogUtil.debug("YLength------------Y轴的长度------------" + yLength);

        LogUtil.debug("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.debug("strokeWidth_02-----折线宽度-------------" + dataStrokeWidth);

        LogUtil.debug("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.debug("textSize_03--------轴文字大小-----------" + axisTextSize);

        LogUtil.debug("auxiliarySize_02--------辅助尺寸--------" + auxSize);
        LogUtil.debug("auxiliarySize_03--------辅助尺寸--------" + labelXOffset);
        LogUtil.debug("auxiliarySize_04--------辅助尺寸--------" + tickHalfLength);
        LogUtil.debug("auxiliarySize_05--------辅助尺寸--------" + xLabelOffset);
        LogUtil.debug("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.debug("auxiliarySize_30--------辅助尺寸--------" + labelBaseline);
        LogUtil.debug("auxiliarySize_35--------辅助尺寸--------" + unitOffset);

        // Paints must be rebuilt after the sizes above, because their stroke widths and text sizes
        // are copied from those fields at creation.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        path = new Path();
        drawDataLines(canvas);
    }
    /**
     * Creates the five paints from the current size fields; titlePaint, labelPaint and
     * axisLabelPaint share the grey or black anti-aliased text setup with a LIGHTEN transfer mode.
     */
    private void initPaints() {
        dataPaint= new Paint();
        dataPaint.setStrokeWidth(dataStrokeWidth);
        dataPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        dataPaint.setAntiAlias(true);

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(Color.rgb(95, 96, 96));

        titlePaint = new Paint();
        titlePaint.setColor(Color.rgb(179, 179, 179));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(labelTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        titlePaint.setTypeface(typeface);

        labelPaint = new Paint();
        labelPaint.setColor(Color.rgb(179, 179, 179));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

        axisLabelPaint = new Paint();
        axisLabelPaint.setColor(Color.BLACK);
        axisLabelPaint.setAntiAlias(true);
        axisLabelPaint.setStrokeWidth(axisStrokeWidth);
        axisLabelPaint.setTextSize(axisTextSize);
        axisLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        axisLabelPaint.setFilterBitmap(false);
    }
    /**
     * Default labels: seven X labels 0 to 60 and eleven Y labels whose entry 0 is empty, so the
     * origin gets no Y label and label i sits at i Y ticks, matching toPixelY's 10 units per tick.
     */
    private void initData(Context context) {
        pointCache = new Points();
        showItems = new ArrayList<Points>();
        xLabels = new String[]{
                "0", "10", "20", "30", "40", "50", "60"
        };

        yLabels = new String[]{
                "", "10", "20", "30", "40", "50", "60", "70", "80", "90","100"
        };

    }
    /**
     * Draws the X axis line, its arrowhead, one label per xLabels entry at i * xScale, and the
     * axis title past the arrow tip.
     */
    private void drawXAxis(Canvas canvas) {

        /**
         * xScale X轴刻度间隔
         * xLength X轴总长度
         * xLabels X轴刻度文字
         */
        if (xLabels.length > 0) {

            canvas.drawLine(originX, originY, originX + xLength, originY, axisPaint);

            for (int i = 0; i < xLabels.length; i++) {
                canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY + tickHalfLength, axisPaint);
                canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - tickHalfLength, axisPaint);
                // At labelStep ≤ 0.5 every label shifts left by a quarter tick; in higher bands
                // the first labels (up to index 9, 4, 3, 2 or 1 as the step grows) shift only by
                // labelXOffset and the rest by a quarter tick. E.g. labelStep 10 falls in the last
                // band: at vh = 400 labels 0 and 1 move left 3 px, the others 29.8 px.
                if (labelStep <= 0.5){
                    canvas.drawText(xLabels[i], originX + i * xScale-xScale/4, originY+labelBaseline, labelPaint);
                }else if (labelStep <= 1 && labelStep > 0.5){
                 if (i <= 9){
                     canvas.drawText(xLabels[i], originX + i * xScale-labelXOffset, originY+labelBaseline, labelPaint);
                 }else {
                     canvas.drawText(xLabels[i], originX + i * xScale-xScale/4, originY+labelBaseline, labelPaint);
                 }
                }else if (labelStep <=2 && labelStep > 1){
                    if (i <=4){
                        canvas.drawText(xLabels[i], originX + i * xScale-labelXOffset, originY+labelBaseline, labelPaint);
                    }else {
                        canvas.drawText(xLabels[i], originX + i * xScale-xScale/4, originY+labelBaseline, labelPaint);
                    }
                }else if (labelStep <=3 && labelStep >2){
                if (i <=3){
                    canvas.drawText(xLabels[i], originX + i * xScale-labelXOffset, originY+labelBaseline, labelPaint);
                }else {
                    canvas.drawText(xLabels[i], originX + i * xScale-xScale/4, originY+labelBaseline, labelPaint);
                }
            }else if (labelStep <=4 && labelStep > 3){
                    if (i <=2){
                        canvas.drawText(xLabels[i], originX + i * xScale-labelXOffset, originY+labelBaseline, labelPaint);
                    }else {
                        canvas.drawText(xLabels[i], originX + i * xScale-xScale/4, originY+labelBaseline, labelPaint);
                    }
                }else  {
                    if (i <=1){
                        canvas.drawText(xLabels[i], originX + i * xScale-labelXOffset, originY+labelBaseline, labelPaint);
                    }else {
                        canvas.drawText(xLabels[i], originX + i * xScale-xScale/4, originY+labelBaseline, labelPaint);
                    }

                }

            }
        }
        // The title starts just right of the arrow tip and slightly below the axis.
        String xtitle = getResources().getString(R.string.x_axis);
        canvas.drawText(xtitle, originX + xLength + xLabelOffset, originY + xLabelOffset, titlePaint);
    }

    /**
     * Draws the Y axis, then for each Y tick inside yLength a label left of the axis and a grid
     * line across the full X length, then the arrowhead and the unit title.
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength, originX, originY, axisPaint);

        // With the default ratios i runs 0 to 11 (0.068 × 11 < 0.755) while yLabels has 11
        // entries, so at i = 11 drawText throws, the catch swallows it, and that tick's grid line
        // is not drawn.
        for (int i = 0; yScale * i < yLength; i++) {
            // 刻度

            try {
               LogUtil.debug("---auxiliarySize_35-----"+unitOffset);
                // Labels start unitOffset left of the axis with the baseline lowered by
                // xLabelOffset so the text sits around its grid line.
                canvas.drawText(yLabels[i], originX - unitOffset, originY - yScale * i + xLabelOffset, labelPaint);
                // 刻度线
                canvas.drawLine(originX, originY - yScale * i, originX + xLength, originY - yScale * i, axisPaint);
            } catch (Exception e) {
            }
        }
        canvas.drawLine(originX, originY - yLength, originX + xLabelOffset, originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX, originY - yLength, originX - tickHalfLength, originY - yLength + arrowLength, axisPaint);
        // The power unit title is placed above the arrow tip, left of the axis by unitOffset.
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbxdy_power_w), originX - unitOffset, originY - yLength - xLabelOffset, titlePaint);

    }

    /**
     * Ten y units per Y tick, with no clamping; e.g. vh = 400, y = 50 gives 355.2 - 5 × 27.2 =
     * 219.2.
     */
    public float toPixelY(float y) {
        float pixelY = originY - (y / 10 * yScale);

        return pixelY;
    }

    /**
     * Draws a step line: for each consecutive pair, a horizontal run at the earlier y up to the
     * later x, then a vertical run to the later y. E.g. (0, 20) to (600, 40) draws flat across one
     * X tick at the 20 level, then up to 40. Fewer than two points draw nothing.
     */
    private void drawDataLines(Canvas canvas) {

        if (showItems.size() > 1) {
            for (int i = 1; i < showItems.size(); i++) {

                canvas.drawLine(toPixelX(showItems.get(i - 1).getX()), toPixelY(showItems.get(i - 1).getY()), toPixelX(showItems.get(i).getX()), toPixelY(showItems.get(i - 1).getY()), dataPaint);
                canvas.drawLine(toPixelX(showItems.get(i).getX()), toPixelY(showItems.get(i - 1).getY()), toPixelX(showItems.get(i).getX()), toPixelY(showItems.get(i).getY()), dataPaint);
            }
        }
    }
    /**
     * 600 x units per X tick with no clamping; e.g. vh = 400, seven labels, x = 1800 gives 99.6 +
     * 119.2 × 3 = 457.2. Setting labelStep here means any draw that plots data leaves the last
     * band for the next drawXAxis.
     */
    private float toPixelX(float x) {

        labelStep = 10;
        pixelX = originX + (xScale * x / 600);

        pixelX = originX + (xScale * x / 600);

        return pixelX;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Keeps the caller's list itself and does not invalidate, so the change shows on the next
     * redraw; a null list makes drawDataLines throw on size().
     */
    public void setShowItemData(List<Points> items) {
        showItems = items;
    }
    /**
     * Needs at least two numeric labels, or parseFloat and index 1 fail. xScale is worked out from
     * xLength as it was at the last draw, and onDraw recomputes it, from the current xLength for a
     * label count other than seven.
     */
    public void setX(String[] xLabels) {
        this.xLabels= xLabels;
        xScale      = (xLength-5) / this.xLabels.length;
        // E.g. labels "0", "0.5" give 0.5, the first band; "0", "10" give 10, the last band.
        labelStep = Float.parseFloat(this.xLabels[1]) - Float.parseFloat(this.xLabels[0]);
        invalidate();

    }
    public LineChartViewItem_x05_power(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

}
