/*
 * Draws a step-shaped chart of strength against time on a fixed grid, sized entirely from the
 * view's height. Each onDraw first recomputes every layout dimension as a fraction of getHeight().
 * It then rebuilds the paints from those sizes, draws the X axis, draws the Y axis with its grid
 * lines, and finally draws the data if a list has been set. Callers pass points through setData,
 * which stores them and requests a redraw. scaleX and scaleY map data values into the pixel space
 * set by the last onDraw; before the first draw every layout field is zero, so both return 0.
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

public class LineChartViewItem_f1_strength extends View {

    /**
     * All these dimensions stay zero until onDraw sets each one as a fixed multiple of the view
     * height; the width never enters the layout.
     */
    private float lineStrokeWidth;
    private float originX;
    private float originY;
    private float xScale;
    private float yScale;
    private float xLength;
    private float yLength;
    private float axisStrokeWidth;
    private float titleTextSize;
    private float tickTextSize;
    private float axisOverhang;
    private float gridInset;
    private float tickLength;
    private float labelOffset;
    private float arrowSize;
    private float titleOffset;
    private float xLabelY;

    /**
     * The paints are rebuilt on every onDraw because their stroke widths and text sizes depend on
     * the dimensions computed there.
     */
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint tickPaint;
    /**
     * There is one label per grid step, and index i sits i steps from the origin.
     */
    private String[] xLabels;
    private String[] yLabels;
    /**
     * This holds the caller's list itself, not a copy, and stays null until setData receives a
     * non-null list.
     */
    private List<Points> points;

    public LineChartViewItem_f1_strength(Context context) {
        super(context);
        initLabels();
    }


    public LineChartViewItem_f1_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Renders the series as steps. For each consecutive pair it draws a horizontal run at the
     * earlier point's height from the earlier x to the later x, then a vertical line at the later
     * x to the later height. With fewer than two points nothing is drawn. Example: (0,20) then
     * (600,40) gives a flat line at 20 from label "0" to label "10", then a rise to 40.
     */
    private void drawData(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
                        scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * The Y list starts with an empty string so its indices match the X labels. drawYAxis skips
     * index 0, so the origin shows only the X axis's "0".
     */
    private void initLabels() {
        xLabels = new String[]{
                "0", "10", "20", "30", "40", "50", "60"};
        yLabels = new String[]{
                "", "10", "20", "30", "40", "50", "60"};
    }

    /**
     * Must run after the size fields are set, because each paint copies its stroke width or text
     * size from them; run earlier, the paints would pick up zeros.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);
    }


    /**
     * Draws the axis line slightly past its nominal length and centres the seven labels under
     * positions one xScale apart. It then adds two short slanted strokes at the far end as an
     * arrowhead and writes the time title to the right.
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);
        // tickPaint is shared with drawYAxis, so its alignment is set here before each use.
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelY, tickPaint);
        }
        // The two strokes slant back from the tip, one upward and one downward, with the lower one
        // offset by axisOverhang.
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowSize, originY - tickLength, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowSize, originY + axisOverhang + tickLength, axisPaint);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffset, originY + titleOffset, titlePaint);
    }


    /**
     * Draws the vertical axis first. For levels 1 to 6 it draws a right-aligned label left of the
     * axis and a grid line that starts gridInset right of the axis and spans the X axis length.
     * The arrow strokes and the strength title go at the top.
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            String label = yLabels[i];
            // Adding arrowSize moves the text baseline down from the grid line, so the label sits
            // beside the line rather than above it.
            canvas.drawText(label, originX - labelOffset, originY - i * yScale + arrowSize, tickPaint);
            canvas.drawLine(originX + gridInset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }
        canvas.drawLine(originX, originY - yLength, originX - tickLength, originY - yLength + arrowSize, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + tickLength, originY - yLength + arrowSize, axisPaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_z1_record_Strength), originX, originY - yLength - titleOffset, titlePaint);
    }

    /**
     * Maps a raw X value to pixels, with 600 units spanning one label step, so x = 1200 lands
     * under "20". Results past the axis end are clamped to it: xLength is about 6.8 steps, so
     * anything above roughly 4084 draws at the right edge. Negative values are not clamped.
     */
    public float scaleX(float x) {
        float ox = xScale * x / 600 + originX;
        if (ox > originX + xLength) {
            ox = originX + xLength;
        }
        return ox;
    }

    /**
     * Maps a value to pixels upward from originY at 10 units per grid step, so y = 30 lands on the
     * "30" grid line. Values above 60 are pinned to the top line; negative values are not clamped
     * and fall below the X axis.
     */
    public float scaleY(float y) {
        if (y > 60) {
            y = 60;
        }
        return originY - y / 10 * yScale;
    }


    /**
     * Only delegates, so the size comes from the layout parameters alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        LogUtil.d("getWidth-----------" + w);
        LogUtil.d("getHeight----------" + h);

        // Example with h = 300: originX 74.7, originY 266.4, xScale 82.2 and yScale 33.3, so the
        // level-60 grid line sits at 266.4 - 6 × 33.3 = 66.6.
        originX = h * 0.249f; //X轴原点的X坐标
        originY = h * 0.888f; //Y轴原点的Y坐标
        xScale = h * 0.274f;  //X轴的刻度长度
        yScale = h * 0.111f;  //Y轴的刻度长度
        xLength = h * 1.865f;  //X坐标轴的长度
        yLength = h * 0.755f;  //Y坐标轴的长度

        axisStrokeWidth = h * 0.005f;     //轴线宽度;
        lineStrokeWidth = h * 0.007f;      //折线宽度;

        titleTextSize = h * 0.099f;             // 时间，强度文本大小
        tickTextSize = h * 0.075f;                    //刻度文本大小

        axisOverhang = h * 0.0025f;               //X轴远点往右边延长的尺寸     Y轴远点往上边延长的尺寸
        gridInset = h * 0.005f;               //网格线起点相对Y轴的偏移

        tickLength = h * 0.015f;                 //轴线边缘对称线的长度

        labelOffset = h * 0.0249f;               //刻度文本与刻度数字之间的间隔距离  及  单位和坐标轴之间的距离

        arrowSize = h * 0.0298f;                   //箭头的长度

        titleOffset = h * 0.0373f;              //单位 ,时间 和 强度之间的距离

        xLabelY = h * 0.087f;                     //刻度数字与X轴标线之间的距离

        LogUtil.d("XPoint-------------" + "原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------" + "原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------" + "X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------" + "Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------" + "X轴的长度------------" + xLength);
        LogUtil.d("YLength------------" + "Y轴的长度------------" + yLength);
        LogUtil.d("strokeWidth_01-----" + "轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----" + "折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------" + "时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------" + "刻度文本大小---------" + tickTextSize);
        LogUtil.d("auxiliarySize_01--------" + "辅助尺寸--------" + axisOverhang);
        LogUtil.d("auxiliarySize_02--------" + "辅助尺寸--------" + gridInset);
        LogUtil.d("auxiliarySize_06--------" + "辅助尺寸--------" + tickLength);
        LogUtil.d("auxiliarySize_10--------" + "辅助尺寸--------" + labelOffset);
        LogUtil.d("auxiliarySize_12--------" + "辅助尺寸--------" + arrowSize);
        LogUtil.d("auxiliarySize_15--------" + "辅助尺寸--------" + titleOffset);
        LogUtil.d("auxiliarySize_35--------" + "辅助尺寸--------" + xLabelY);

        // Order matters here: the paints need the sizes above, and the data is drawn after the
        // axes so the line lies over the grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);

        // Until setData receives a non-null list, only the axes and grid appear.
        if (points != null) {
            drawData(canvas);
        }
    }

    /**
     * A null argument keeps the previous list but still schedules a redraw. The list is held by
     * reference, so later changes to it appear at the next draw.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
