/*
 * Draws a step chart of gear values over a fixed grid, with axis labels, arrows and titles. Each
 * onDraw first sets all geometry and text sizes from the view height, then builds new paints from
 * them, then draws the X axis, the Y axis and, if a list was set, the data line. setData stores
 * the points and triggers a redraw, and convertX and convertY turn data values into pixels using
 * the steps that the label arrays mark out.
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

public class LineChartViewItem_mr51b_gear extends View {

    /**
     * Stays null until setData gets a non-null list and is never cleared after that; onDraw skips
     * the line while it is null.
     */
    private List<Points> pointsList;
    /**
     * Each entry, index 0 included, is placed at i * mScale_x right of the origin.
     */
    private String[] xLabels;
    /**
     * drawYAxis starts at index 1, so the origin has no Y label; entry i labels the grid line i *
     * mScale_y above the origin.
     */
    private String[] yLabels;

    private Paint axisPaint;        // 坐标轴坐标点画笔
    private Paint scalePaint;       // 尺寸画笔
    private Paint polylinePaint;    //折线画笔

    private Paint titlePaint;   //自定义单位画笔
    private Paint descPaint;    //描述自定义文字画笔

    /**
     * Origin in view pixels; the scale fields are pixels per label step and the length fields are
     * axis lengths, all set from the height on each onDraw.
     */
    private float mPoint_x;
    private float mPoint_y;
    private float mScale_x;
    private float mScale_y;
    private float mLength_x;
    private float mLength_y;

    /**
     * 画笔属性
     */
    private float axisStrokeWidth;
    private float lineStrokeWidth;
    private float titleTextSize;
    private float labelTextSize;

    /**
     * How far the axes extend past their length, and the offset of the second arrow stroke;
     * gridInset equals axisStrokeWidth so grid lines begin just right of the Y axis stroke.
     */
    private float axisOverhang;
    private float gridInset;
    private float arrowWidth;//箭头宽度
    private float titleOffsetX;
    private float arrowLength;//箭头长度
    private float titleOffsetY;
    private float xLabelOffset;


    public LineChartViewItem_mr51b_gear(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_mr51b_gear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Reads the size fields, so it has to run after onDraw sets them; called earlier, widths and
     * text sizes would be 0.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        scalePaint = new Paint();
        scalePaint.setStrokeWidth(axisStrokeWidth);
        scalePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        polylinePaint = new Paint();
        polylinePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        polylinePaint.setAntiAlias(true);
        polylinePaint.setStrokeWidth(lineStrokeWidth);
        polylinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        polylinePaint.setFilterBitmap(false);

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        descPaint = new Paint();
        descPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        descPaint.setAntiAlias(true);
        descPaint.setTextSize(labelTextSize);
        descPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        descPaint.setFilterBitmap(false);
    }

    private void initLabels() {
        // Seven labels for steps 0 to 6; with the divisor of 300 in convertX, each step spans 300
        // units of x.
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        // Five grid lines, one per unit of y, matching convertY.
        yLabels = new String[]{"", "1", "2", "3", "4", "5",};

    }

    private void drawYAxis(Canvas canvas) {
        // 绘制y轴
        canvas.drawLine(mPoint_x, mPoint_y - mLength_y - axisOverhang,
                mPoint_x, mPoint_y, axisPaint);

        // 绘制y轴上刻度值
        descPaint.setTextAlign(Paint.Align.RIGHT);
        // At height 100 the grid lines lie at 88.8 - 12.66i, the top one at 25.5, below the axis
        // top at 13.3.
        for (int i = 1; i < yLabels.length; i++) {

            // Right-aligned left of the axis, with the baseline moved down by arrowLength so each
            // number lines up beside its grid line.
            canvas.drawText(yLabels[i], mPoint_x - titleOffsetX,
                    mPoint_y - i * mScale_y + arrowLength, descPaint);
            // Starts gridInset right of the axis so the grid does not overdraw the axis stroke.
            canvas.drawLine(mPoint_x + gridInset, mPoint_y - i * mScale_y,
                    mPoint_x + mLength_x, mPoint_y - i * mScale_y, scalePaint);
        }

        // 绘制y轴上的箭头
        canvas.drawLine(mPoint_x, mPoint_y - mLength_y, mPoint_x
                - arrowWidth, mPoint_y - mLength_y + arrowLength, axisPaint);
        // The right arrow stroke is offset by axisOverhang, matching how far the axis runs past
        // its end.
        canvas.drawLine(mPoint_x + axisOverhang, mPoint_y - mLength_y,
                mPoint_x + axisOverhang + arrowWidth, mPoint_y - mLength_y
                        + arrowLength, axisPaint);

        // 绘制Y轴的标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.k66_gear_txt), mPoint_x, mPoint_y - mLength_y
                - titleOffsetY, titlePaint);
    }

    private void drawXAxis(Canvas canvas) {
        // 绘制X轴
        canvas.drawLine(mPoint_x, mPoint_y, mPoint_x + mLength_x + axisOverhang,
                mPoint_y, axisPaint);

        // 绘制X轴上文字
        descPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], mPoint_x + i * mScale_x, mPoint_y
                    + xLabelOffset, descPaint);
        }

        // 绘制x轴上的箭头
        canvas.drawLine(mPoint_x + mLength_x, mPoint_y, mPoint_x + mLength_x
                - arrowLength, mPoint_y - arrowWidth, axisPaint);
        // The lower arrow stroke starts axisOverhang below the axis line.
        canvas.drawLine(mPoint_x + mLength_x,
                mPoint_y + axisOverhang, mPoint_x + mLength_x - arrowLength,
                mPoint_y + axisOverhang + arrowWidth, axisPaint);

        // 绘制x轴上的标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), mPoint_x + mLength_x + titleOffsetX, mPoint_y
                + titleOffsetY, titlePaint);
    }


    /**
     * Draws a step line: for each neighbouring pair, a flat segment at the previous value to the
     * current x, then an upright segment at that x to the current value. Points are joined in list
     * order, and fewer than 2 points draw nothing. Example: (0, 2) then (300, 4) gives a flat line
     * at 2 out to the first X step, then a rise to 4.
     */
    private void drawPolyline(Canvas canvas) {
        if (pointsList.size() > 1) {

            for (int i = 1; i < pointsList.size(); i++) {
                  canvas.drawLine(convertX(pointsList.get(i-1).getX()), convertY(pointsList.get(i-1).getY()), convertX(pointsList.get(i).getX()),
                        convertY(pointsList.get(i - 1).getY()), polylinePaint);
                 canvas.drawLine(convertX(pointsList.get(i).getX()), convertY(pointsList.get(i-1).getY()), convertX(pointsList.get(i).getX()),
                        convertY(pointsList.get(i).getY()), polylinePaint);
            }
        }
    }

    // 数据点坐标转换为屏幕坐标，超出X轴长度时截断到轴末端
    public float convertX(float x) {

        // One label step per 300 units of x; at height 100 the origin is 24.9 and a step is 27.4,
        // so x = 600 maps to 79.7.
        float screenX = mScale_x * x / 300 + mPoint_x;

        // At height 100 the axis ends at 211.4, reached at about x = 2042; x = 2500 would give
        // 253.2 and is drawn at 211.4. Negative x is not clamped.
        return (screenX > mPoint_x + mLength_x) ? (mPoint_x + mLength_x) : screenX;

    }

    public float convertY(float y) {
        // One grid step per unit of y, going up from the origin; at height 100, y = 3 gives 88.8 -
        // 37.98 = 50.82. Values above about 5.96 draw past the axis top, since nothing clamps
        // them.
        return mPoint_y - mScale_y * y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is only logged; all sizes follow the height, so the view needs a width of at least
        // about 2.1 * height plus the X title.
        float width = this.getWidth();
        float height = this.getHeight();
        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);
        mPoint_x = height * 0.249f;
        mPoint_y = height * 0.888f;
        mScale_x =  height * 0.274f;
        mScale_y =  height * 0.1266f;
        mLength_x = height * 1.865f;
        mLength_y = height * 0.755f;
        axisStrokeWidth = height * 0.005f;
        lineStrokeWidth = height * 0.007f;
        titleTextSize = height * 0.099f;
        labelTextSize = height * 0.075f;
        axisOverhang = height * 0.0025f;
        gridInset = axisStrokeWidth;
        arrowWidth = height * 0.015f;//箭头宽
        titleOffsetX = height * 0.0249f;
        arrowLength = height * 0.0298f;//箭头长
        titleOffsetY = height * 0.0373f;
        xLabelOffset = height * 0.087f;
        LogUtil.info("XPoint-------------原点的X坐标----------"+mPoint_x);
        LogUtil.info("YPoint-------------原点的Y坐标----------"+mPoint_y);
        LogUtil.info("XScale-------------X的刻度长度----------"+mScale_x);
        LogUtil.info("YScale-------------Y的刻度长度----------"+mScale_y);
        LogUtil.info("XLength------------X轴的长度------------"+mLength_x);
        LogUtil.info("YLength------------Y轴的长度------------"+mLength_y);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------"+labelTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+titleOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+xLabelOffset);


        // Has to come after the size assignments above, since the paints read them.
        initPaints();

        drawXAxis(canvas);
        drawYAxis(canvas);
        // The line is drawn last, so it sits on top of the axes and grid.
        if (pointsList != null) {
            drawPolyline(canvas);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument leaves the current list in place but still redraws; a non-null list is kept
     * as given, not copied, so later changes to it appear on the next draw.
     */
    public void setData(List<Points> data) {

        if (data != null) {
            this.pointsList = data;
        }

        invalidate();
    }


}
