/*
 * Draws a fixed-scale step chart on a View: an x axis labelled 0 to 30 in steps of 5, a y axis
 * with bands labelled 30 to 42, horizontal gridlines and a line through the points passed to
 * setData. Each onDraw first recomputes every size and position from the view's height alone. It
 * then rebuilds the paints from those sizes, draws both axes and draws the data last, and this
 * order has to hold. scaleX and scaleY turn a point's raw values into pixels. setData stores the
 * list and asks for a redraw.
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
 * Between draws, only the point list and the labels carry over; onDraw overwrites every geometry
 * field and paint at the start of each pass.
 */
public class LineChartViewItem_y4_tem extends View {
    /**
     * Set only through setData and kept by reference, so changes the caller makes to the same list
     * show on the next redraw; it stays null until a non-null list arrives.
     */
    private List<Points> points;
    /**
     * Pixel x of the axis corner; like every float field below, it is a fraction of the view
     * height set in onDraw, e.g. 0.249 * 400 = 99.6 for a 400-pixel-tall view.
     */
    private float originX;
    private float originY;
    /**
     * Pixel distance between neighbouring x labels; scaleX maps 300 input units onto one such
     * step.
     */
    private float xScale;
    private float yScale;
    private float xLength;
    private float yLength;
    private String[] xLabels;
    private String[] yLabels;
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float tickTextSize;
    private float axisTickSize;
    private float gridOffset;
    private float tickLength;
    private float labelOffsetX;
    private float labelOffsetY;
    private float titleOffsetY;
    private float tickLabelY;
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint tickTextPaint;

    /**
     * Draws a staircase: for each pair of neighbouring points, a horizontal segment at the earlier
     * point's level out to the later x, then a vertical segment to the later y. Fewer than two
     * points draw nothing. For (0,30) then (300,34) it runs flat at the 30 level from originX to
     * originX + xScale, then rises to the 34 level.
     */
    private void drawData(Canvas canvas) {
        if (this.points.size() > 1) {
            for (int i = 1; i < this.points.size(); ++i) {
                canvas.drawLine(this.scaleX(this.points.get(i - 1).getX()), this.scaleY(this.points.get(i - 1).getY()), this.scaleX(this.points.get(i).getX()), this.scaleY(this.points.get(i - 1).getY()), this.linePaint);
                canvas.drawLine(this.scaleX(this.points.get(i).getX()), this.scaleY(this.points.get(i - 1).getY()), this.scaleX(this.points.get(i).getX()), this.scaleY(this.points.get(i).getY()), this.linePaint);
            }
        }
    }

    /**
     * The empty first y label belongs to the origin and drawYAxis skips index 0, so visible y
     * labels start one band up.
     */
    private void initLabels() {
        this.xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        this.yLabels = new String[]{"", "30", "32", "34", "36", "38", "40", "42"};
    }

    /**
     * Runs on every onDraw after the sizes are set, because stroke widths and text sizes come from
     * the current height. LIGHTEN keeps the lighter of the new and existing colour in each channel
     * where drawing overlaps.
     */
    private void initPaints() {
        this.axisPaint = new Paint();
        this.axisPaint.setStrokeWidth(this.axisStrokeWidth);
        this.axisPaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF878787));
        this.gridPaint = new Paint();
        this.gridPaint.setStrokeWidth(this.axisStrokeWidth);
        this.gridPaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF424242));
        this.linePaint = new Paint();
        this.linePaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(this.lineStrokeWidth);
        this.linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        this.linePaint.setFilterBitmap(false);
        this.titlePaint = new Paint();
        this.titlePaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF999999));
        this.titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setTextSize(this.titleTextSize);
        this.titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        this.titlePaint.setFilterBitmap(false);
        this.tickTextPaint = new Paint();
        this.tickTextPaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF999999));
        this.tickTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.tickTextPaint.setAntiAlias(true);
        this.tickTextPaint.setTextSize(this.tickTextSize);
        this.tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        this.tickTextPaint.setFilterBitmap(false);
    }

    /**
     * Draws the axis a little past xLength, seven labels centred below it at multiples of xScale,
     * a two-stroke arrowhead at originX + xLength and the time title to its right. The last label
     * lands at 6 * 0.274 = 1.644 of the height, short of the 1.865 axis length.
     */
    private void drawXAxis(Canvas canvas) {
        int i;
        canvas.drawLine(this.originX, this.originY, this.originX + this.xLength + this.axisTickSize, this.originY, this.axisPaint);
        // tickTextPaint is shared with drawYAxis, which sets RIGHT, so the alignment must be set
        // here before the labels are drawn.
        this.tickTextPaint.setTextAlign(Paint.Align.CENTER);
        for (i = 0; i < this.xLabels.length; ++i) {
            canvas.drawText(this.xLabels[i], this.originX + (float) i * this.xScale, this.originY + this.tickLabelY, this.tickTextPaint);
        }

        // Arrowhead strokes slant back from the axis end by labelOffsetY horizontally and
        // tickLength vertically, one above the line and one just below it.
        canvas.drawLine(this.originX + this.xLength, this.originY, this.originX + this.xLength - this.labelOffsetY, this.originY - this.tickLength, this.axisPaint);
        canvas.drawLine(this.originX + this.xLength, this.originY + this.axisTickSize, this.originX + this.xLength - this.labelOffsetY, this.originY + this.axisTickSize + this.tickLength, this.axisPaint);
        this.titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(this.getContext().getString(R.string.djm_smy_record_Time), this.originX + this.xLength + this.labelOffsetX, this.originY + this.titleOffsetY, this.titlePaint);
    }

    /**
     * Draws the vertical axis, then one right-aligned label and one gridline per band from index
     * 1, an arrowhead at the top and the title centred above it. Seven bands of 0.095143 of the
     * height reach 0.666 of it, below the 0.755 axis top.
     */
    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(this.originX, this.originY - this.yLength - this.axisTickSize, this.originX, this.originY, this.axisPaint);
        this.tickTextPaint.setTextAlign(Paint.Align.RIGHT);

        int i;
        for (i = 1; i < this.yLabels.length; ++i) {
            // Adding labelOffsetY lowers each label's baseline so the text sits roughly centred on
            // its gridline.
            canvas.drawText(this.yLabels[i], this.originX - this.labelOffsetX, this.originY - (float) i * this.yScale + this.labelOffsetY, this.tickTextPaint);
            // Gridlines start one axis stroke width right of originX, clear of the axis line.
            canvas.drawLine(this.originX + this.gridOffset, this.originY - (float) i * this.yScale, this.originX + this.xLength, this.originY - (float) i * this.yScale, this.gridPaint);
        }

        canvas.drawLine(this.originX, this.originY - this.yLength, this.originX - this.tickLength, this.originY - this.yLength + this.labelOffsetY, this.axisPaint);
        canvas.drawLine(this.originX + this.axisTickSize, this.originY - this.yLength, this.originX + this.axisTickSize + this.tickLength, this.originY - this.yLength + this.labelOffsetY, this.axisPaint);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(this.getContext().getString(R.string.djm_y4_tem_ssd), this.originX, this.originY - this.yLength - this.titleOffsetY, this.titlePaint);
    }

    /**
     * Converts a raw x value to a pixel at 300 units per label step, so 1500 gives originX + 5 *
     * xScale, under the "25" label. Results past the axis end are clamped to originX + xLength,
     * which is reached near 2042 units at these ratios. Negative input is not clamped.
     */
    public float scaleX(float x) {
        float value = this.originX + this.xScale * x / 300.0F;
        if (value > this.originX + this.xLength) {
            value = this.originX + this.xLength;
        }

        return value;
    }

    /**
     * Maps a reading to a y pixel with two linear pieces. Values up to 30 fill the first tick
     * band, so 0 lands on originY and 30 lands one yScale above it. Above 30, each 2 units adds
     * one more band, so 34 gives originY - 3*yScale, matching the "34" label at index 3. Nothing
     * clamps the result, so a reading above 42 is drawn above the top gridline.
     */
    public float scaleY(float y) {
        float value;
        // Both branches give originY - yScale at exactly 30, so the line has no jump there; 15
        // takes the lower branch and lands half a band above the origin.
        if (y > 30.0F) {
            value = this.originY - ((y - 30.0F) / 2.0F + 1.0F) * this.yScale;
        } else {
            value = this.originY - y / 30.0F * this.yScale;
        }

        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = (float) this.getWidth();
        float height = (float) this.getHeight();
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);
        this.originX = 0.249F * height;
        this.originY = 0.888F * height;
        this.xScale = 0.274F * height;
        this.yScale = 0.095143F * height;
        this.xLength = 1.865F * height;
        this.yLength = 0.755F * height;
        this.axisStrokeWidth = 0.005F * height;
        this.lineStrokeWidth = 0.007F * height;
        this.titleTextSize = 0.099F * height;
        this.tickTextSize = 0.075F * height;
        this.axisTickSize = 0.0025F * height;
        this.gridOffset = this.axisStrokeWidth;
        this.tickLength = 0.015F * height;
        this.labelOffsetX = 0.0249F * height;
        this.labelOffsetY = 0.0298F * height;
        this.titleOffsetY = 0.0373F * height;
        this.tickLabelY = 0.087F * height;
        LogUtil.info("XPoint-------------原点的X坐标----------" + this.originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + this.originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + this.xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + this.yScale);
        LogUtil.info("XLength------------X轴的长度------------" + this.xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + this.yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + this.axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + this.lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + this.titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + this.tickTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + this.axisTickSize);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + this.gridOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + this.tickLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + this.labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + this.labelOffsetY);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + this.titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + this.tickLabelY);
        // Paints read the sizes just set and the axes use those paints, so these calls must stay
        // in this order; data goes last so it sits over the gridlines.
        this.initPaints();
        this.drawXAxis(canvas);
        this.drawYAxis(canvas);
        // No data line is drawn until setData has received a non-null list.
        if (this.points != null) {
            this.drawData(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the previous list but still asks for a redraw; invalidate schedules
     * onDraw, which recomputes everything.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }

        this.invalidate();
    }

    /**
     * Labels are set once here rather than in onDraw, since they do not depend on the view's size.
     */
    public LineChartViewItem_y4_tem(Context context) {
        super(context);
        this.initLabels();
    }

    /**
     * Used when the view is inflated from layout XML; attrs go to View and are not read here.
     */
    public LineChartViewItem_y4_tem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLabels();
    }
}
