/*
 * Draws a step chart of a list of Points against fixed x labels 0 to 60 and y levels 1 to 4.
 * onDraw recomputes every size and position from the view's height, rebuilds the paints from those
 * sizes, then draws the x axis, the y axis with its grid, and, once setData has supplied a list,
 * the step outline followed by a dot per point. getXPosition and getYPosition turn data values
 * into pixels using geometry set in that same onDraw pass, so they only give meaningful results
 * after a draw has happened.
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

public class LineChartViewItem_w5_mode extends View {
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint tickTextPaint;
    private Paint pointPaint;

    private String[] xLabels;
    private String[] yLabels;

    private float originX; // x坐标原点
    private float originY; // 原点的y坐标
    /**
     * Pixel gap between adjacent x labels; getXPosition treats 600 data units as one such gap.
     */
    private float xScale; // x的刻度单位
    private float axisStrokeWidth; // 轴线宽度
    private float lineStrokeWidth; // 折线宽度
    private float titleTextSize; // 标题文本大小
    private float tickTextSize; // 刻度文本大小
    private float pointRadius; // 圆点半径
    /**
     * Pixel gap between y levels; level n sits n times this gap above originY.
     */
    private float yScale; // y的刻度单位
    private float gridOffset; // 网格x与y轴线的偏移值
    private float labelMargin; // y的文本与y轴的垂直距离
    private float titleMargin; // y的标题与y轴的水平距离
    private float arrowWidth; // x,y轴末端箭头与轴线的夹角边长
    private float arrowLength; // 箭头与轴线(垂直距离)的边长
    private float tickLength; //----轴线延伸及第二条箭头线的偏移
    private float xLabelOffset; //----X轴数字下移动距离

    private float xLength; //X轴的总长度
    private float yLength; //Y轴的总长度
    /**
     * Stays null until setData receives a non-null list, and onDraw skips the data layer while it
     * is null. The list is kept by reference, so changes made to it later show up at the next
     * redraw.
     */
    private List<Points> points;

    public LineChartViewItem_w5_mode(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only the label arrays are set here; the paints and geometry depend on the height and are
        // built in onDraw.
        initLabels();
    }

    public LineChartViewItem_w5_mode(Context context) {
        super(context);
        initLabels();
    }

    /**
     * Draws a circle of pointRadius at each point. It runs after drawLines, so the dots sit on top
     * of the outline; an empty list draws nothing.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                //---------------圆点----------------------
                canvas.drawCircle(getXPosition(points.get(i).getX()), getYPosition(points.get(i).getY()),
                        pointRadius, pointPaint);
            }
        }
    }

    /**
     * Draws a step outline. For each pair of neighbours it draws a horizontal segment at the
     * earlier point's y from the earlier x to the later x, then a vertical segment at the later x
     * from the earlier y to the later y. Fewer than two points draws nothing.
     */
    private void drawLines(Canvas canvas) {
        if (points.size() > 1) {

            for (int i = 1; i < points.size(); i++) {
                //---------------柱型----------------------
                //y1
                canvas.drawLine(
                        getXPosition(points.get(i - 1).getX()),
                        getYPosition(points.get(i - 1).getY()),
                        getXPosition(points.get(i).getX()),
                        getYPosition(points.get(i - 1).getY()),
                        linePaint);
                //y2
                canvas.drawLine(
                        getXPosition(points.get(i).getX()),
                        getYPosition(points.get(i - 1).getY()),
                        getXPosition(points.get(i).getX()),
                        getYPosition(points.get(i).getY()),
                        linePaint);
            }
        }
    }


    /**
     * The x labels are spaced one xScale apart starting at originX. The empty first y label
     * belongs to the origin and is never drawn, because drawYAxis starts at index 1.
     */
    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50","60"};
        yLabels = new String[]{"", "1", "2", "3","4"};
    }

    /**
     * Must run after onDraw has set the size fields, because the stroke widths and text sizes are
     * copied into the paints here. All paints are rebuilt on every draw.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        //坐标轴---颜色---
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint = new Paint();
        //----------------折线---颜色------------------
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        //----------------圆点---颜色------------------
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextSize(tickTextSize);
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickTextPaint.setFilterBitmap(false);
    }

    /**
     * Draws the axis line, running tickLength past xLength, then a centred label under each tick,
     * a two-stroke arrowhead at the axis end and the R.string.djm_smy_record_Time title to its
     * right.
     */
    private void drawXAxis(Canvas canvas) {
        // 坐标轴
        canvas.drawLine(originX, originY, originX + xLength + tickLength,
                originY, axisPaint);

        // 标记
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // Label i is centred at originX + i*xScale. With seven labels the last one lands at
            // originX + 6*xScale, which is 0.249 + 1.644 = 1.893 times the height, short of the
            // axis end at 2.114 times the height.
            canvas.drawText(xLabels[i], originX + i * xScale, originY
                    + xLabelOffset, tickTextPaint);
        }

        // 箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength
                - arrowLength, originY - arrowWidth, axisPaint);
        // The second arrow stroke starts tickLength below the axis and slants down, mirroring the
        // first, so the head is drawn as an open V.
        canvas.drawLine(originX + xLength, originY + tickLength, originX
                + xLength - arrowLength, originY + tickLength + arrowWidth, axisPaint);

        // 标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelMargin, originY + titleMargin,
                titlePaint);
    }

    /**
     * Draws the vertical axis, a right-aligned label and a horizontal grid line for each level
     * from 1 up, a two-stroke arrowhead at the top, and the title above it.
     */
    private void drawYAxis(Canvas canvas) {

        // 坐标轴
        canvas.drawLine(originX, originY - yLength - tickLength, originX, originY,
                axisPaint);

        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Index 0 is skipped, so five labels give levels 1 to 4. The top one is at 4*yScale =
        // 0.666 times the height, below the axis tip at 0.755 times the height. Each label's
        // baseline is shifted down by arrowLength from its grid line.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX - labelMargin, originY - i
                    * yScale + arrowLength, tickTextPaint);

            // Grid lines start one axis stroke width right of the axis and stop at originX +
            // xLength, where the arrowhead begins.
            canvas.drawLine(originX + gridOffset, originY - i * yScale,
                    originX + xLength, originY - i * yScale, gridPaint);
        }

        // 箭头
        canvas.drawLine(originX,
                originY - yLength,
                originX - arrowWidth,
                originY - yLength + arrowLength,
                axisPaint);
        canvas.drawLine(originX + tickLength,
                originY - yLength,
                originX + tickLength + arrowWidth,
                originY - yLength + arrowLength,
                axisPaint);

        // 标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The title's x uses a fixed 20-pixel shift left of the axis, which does not scale with
        // the height as the other offsets do.
        canvas.drawText(
                getContext().getString(R.string.djm_operation_main_mode),
                originX - 20,
                originY - yLength - titleMargin,
                titlePaint);
    }

    /**
     * Maps a data x to pixels at xScale per 600 units from originX, pinned at the axis end. For
     * example, at height 200 originX is 49.8 and xScale is 54.8, so x 1200 gives 49.8 + 109.6 =
     * 159.4, under the "20" label. Any x past about 4084 is pinned at 422.8.
     */
    public float getXPosition(float x) {
        float xPosition = (x * xScale / 600)+ originX;
        if (xPosition > originX + xLength) {
            xPosition = originX + xLength;
        }
        return xPosition;
    }
    /**
     * Maps a level to pixels above originY at yScale per unit. Any value above 3 is drawn at 4,
     * the top grid line, so 3.5 and 10 land in the same place; negatives fall below the x axis.
     * For example, at height 200 originY is 177.6 and yScale is 33.3, so level 2 gives 111.0.
     */
    public float getYPosition(float y) {
        if (y>3){
            y=4f;
        }
        return originY - y*yScale;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is only logged. Every size below is a fraction of the height, so the drawn chart
        // spans about 2.1 times the height plus the x title, whatever the view's width.
        float width = this.getWidth();
        float height = this.getHeight();
        LogUtil.d("getWidth-----------"+width);
        LogUtil.d("getHeight----------"+height);
        //原点x的坐标=======================================
        originX=height*0.249f;
        //原点y的坐标=======================================
        originY=height*0.888f;
        //x的刻度长度=======================================
        xScale=height*0.274f;
        //y的刻度长度=======================================
        yScale=height*0.1665f;
        //x轴的长度=======================================
        xLength=height*1.865f;
        //y轴的长度=======================================
        yLength=height*0.755f;
        //轴线宽度=======================================
        axisStrokeWidth=height*0.005f;
        //折线宽度=======================================
        lineStrokeWidth=height*0.007f;
        //标题文本大小=======================================
        titleTextSize=height*0.099f;
        //刻度文本大小=======================================
        tickTextSize=height*0.075f;
        //圆点半径=======================================
        pointRadius=height*0.015f;
        //轴线辅助偏移=======================================
        tickLength=height*0.0025f;
        //x,y轴末端箭头与轴线的夹角边长==================================
        arrowWidth=height*0.015f;
        arrowLength=height*0.0298f;
        //网格x与y轴线的偏移值-----此处和线条一样粗细===================================
        gridOffset=axisStrokeWidth;
        //y的文本与y轴的垂直距离==========================
        labelMargin=height*0.0249f;
        //X轴上数字下移动距离==========================
        xLabelOffset=height*0.087f;
        //y的标题与y轴的水平距离========================
        titleMargin=height*0.0373f;

        LogUtil.d("XPoint-------------原点的X坐标----------"+originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------"+originY);
        LogUtil.d("XScale-------------X的刻度长度----------"+xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------"+yScale);
        LogUtil.d("XLength------------X轴的长度------------"+xLength);
        LogUtil.d("YLength------------Y轴的长度------------"+yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------"+tickTextSize);
        LogUtil.d("textSize_03--------圆点半径-------------"+pointRadius);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------"+tickLength);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------"+gridOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------"+labelMargin);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------"+titleMargin);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------"+xLabelOffset);

        // Paints are built only now, because their widths and text sizes come from the fields
        // computed just above.
        initPaints();

        // x轴
        drawXAxis(canvas);

        // y轴
        drawYAxis(canvas);

        // 绘制线条
        if (points != null) {
            // The outline is drawn before the dots, so the dots cover the corners of the steps.
            drawLines(canvas);
            // 绘制圆点
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps View's default measuring, so the size comes from the layout parameters and the
        // parent's measure spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * A null list is ignored and the previous data is kept, but a redraw is still requested.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
