/*
 * Draws a fixed-scale axis chart with step-shaped data lines on a plain View. Each onDraw pass
 * first recomputes every size and position from the view height into the shared fields. It then
 * rebuilds the paints from those fields and draws the X axis, then the Y axis with its grid lines,
 * and finally the data once setData has supplied a list. toPixelX and toPixelY turn data values
 * into pixels from the same fields, so they give useful results only after a draw has set them.
 * The axis labels are fixed at construction and are not derived from the data.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.List;

/**
 * 温度坐标图：绘制X轴、Y轴、刻度文字与间隔线，并以阶梯折线显示数据点
 */
public class LineChartViewItem_y2_temperature extends View {

    private Paint axisPaint;    // 画轴的画笔
    private Paint gridPaint;    //图表中的间隔线画笔
    private Paint linePaint;    // 画线的画笔
    private Paint titlePaint;    //文本大小画笔
    private Paint tickLabelPaint;
    private float originX;        // 原点X坐标
    private float originY;        // 原点Y坐标
    private float xAxisLength;        // X轴的长度
    private float yAxisLength;        // Y轴的长度
    /**
     * Pixels between neighbouring X labels; toPixelX also treats one such step as 600 data units.
     */
    private float xTickSpacing;        // X轴刻度的长度
    private float yTickSpacing;        // Y轴刻度的长度
    private float axisStrokeWidth;    //轴线线宽
    private float lineStrokeWidth; //折线线宽
    private float titleTextSize;    // 时间，强度文本大小
    private float tickTextSize;    //刻度文本大小
    private float axisExtension;    //轴向两端延伸长度
    private String[] xLabels;    //X轴刻度标签
    private String[] yLabels;    //Y轴刻度标签
    private float gridInset; //间隔线超出原点的尺寸
    private float arrowLength; //箭头直线两段长度
    private float labelOffsetX; //文字，刻度文本偏移x坐标尺寸
    private float arrowWidth; //箭头两条线的宽度
    private float titleOffsetY; //轴延长线文字坐标偏移尺寸
    private float xLabelOffsetY; //x轴刻度文字偏移y坐标尺寸

    /**
     * Held by reference from setData and read only during onDraw; null until a non-null list is
     * passed.
     */
    private List<Points> dataPoints;    //数据点

    public LineChartViewItem_y2_temperature(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_y2_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    //绘制数据点的折线
    private void drawDataLines(Canvas canvas) {
        // Fewer than two points draws nothing. Each pair gives two segments: a horizontal one at
        // the previous point's height out to the next x, then a vertical one at that x to the next
        // height, so each value is held until the next point. Points (0,20) then (600,30) give a
        // flat run two Y ticks up for one X tick, then a rise of one Y tick.
        if (dataPoints.size() > 1) {
            for (int i = 1; i < dataPoints.size(); i++) {
                canvas.drawLine(toPixelX(dataPoints.get(i - 1).getX()), toPixelY(dataPoints.get(i - 1).getY()),
                        toPixelX(dataPoints.get(i).getX()), toPixelY(dataPoints.get(i - 1).getY()), linePaint);
                canvas.drawLine(toPixelX(dataPoints.get(i).getX()), toPixelY(dataPoints.get(i - 1).getY()),
                        toPixelX(dataPoints.get(i).getX()), toPixelY(dataPoints.get(i).getY()), linePaint);
            }
        }
    }

    //初始化刻度标签
    private void initLabels() {
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        // Index 0 is empty and drawYAxis starts its loop at 1, so the origin gets no Y label or
        // grid line. Label i sits i Y ticks up, which matches toPixelY, where the value 10 is one
        // tick.
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60"};
    }

    //绘制所用画笔
    private void initPaints() {
        //轴线画笔
        axisPaint = new Paint();
        // Stroke widths and text sizes come from fields set at the start of onDraw, so this must
        // run after them; it runs on every draw and creates new Paint objects each time.
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        //画线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setStyle(Style.FILL_AND_STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // LIGHTEN keeps, per channel, the lighter of the line colour and what is already drawn, so
        // the line never darkens brighter content beneath it.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        //文字，刻度文本大小画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setStyle(Style.FILL_AND_STROKE);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        tickLabelPaint = new Paint();
        tickLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickLabelPaint.setStyle(Style.FILL_AND_STROKE);
        tickLabelPaint.setAntiAlias(true);
        tickLabelPaint.setTextSize(tickTextSize);
        tickLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickLabelPaint.setFilterBitmap(false);
    }

    //绘制X轴
    private void drawXAxis(Canvas canvas) {
        //绘制X轴
        canvas.drawLine(originX, originY, originX + xAxisLength + axisExtension, originY, axisPaint);

        //绘制X刻度文字
        tickLabelPaint.setTextAlign(Align.CENTER);
        // Label i is centred i X ticks right of the origin. With seven labels the last sits at 6 ×
        // 0.274 = 1.644 heights, inside the 1.865-height axis.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xTickSpacing, originY + xLabelOffsetY, tickLabelPaint);
        }

        //绘制箭头
        canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowWidth, originY - arrowLength, axisPaint);
        canvas.drawLine(originX + xAxisLength, originY + axisExtension, originX + xAxisLength - arrowWidth, originY + axisExtension + arrowLength, axisPaint);
        //绘制X轴延长线文字
        titlePaint.setTextAlign(Align.LEFT);
        // The axis title starts labelOffsetX past the axis end, with its baseline titleOffsetY
        // below the axis line.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelOffsetX, originY + titleOffsetY, titlePaint);

    }

    //绘制Y轴
    private void drawYAxis(Canvas canvas) {
        //绘制Y轴
        canvas.drawLine(originX, originY - yAxisLength - axisExtension, originX, originY, axisPaint);
        //绘制Y刻度文字和间隔线
        tickLabelPaint.setTextAlign(Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // Right-aligned so the text ends labelOffsetX left of the Y axis; adding arrowWidth
            // moves the baseline down so the text is not drawn wholly above its grid line.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yTickSpacing + arrowWidth, tickLabelPaint);
            // Each grid line starts gridInset right of the Y axis and runs to the X axis end. It
            // sits at the same height toPixelY gives for 10, 20 … 60.
            canvas.drawLine(originX + gridInset, originY - i * yTickSpacing, originX + xAxisLength, originY - i * yTickSpacing, gridPaint);
        }

        //绘制箭头
        canvas.drawLine(originX, originY - yAxisLength, originX - arrowLength, originY - yAxisLength + arrowWidth, axisPaint);
        canvas.drawLine(originX + axisExtension, originY - yAxisLength, originX + axisExtension + arrowLength, originY - yAxisLength + arrowWidth, axisPaint);
        //绘制Y轴延长线文字
        titlePaint.setTextAlign(Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_rmj_temperature), originX, originY - yAxisLength - titleOffsetY, titlePaint);
    }

    //转为屏幕坐标，超出X轴时取X轴末端
    public float toPixelX(float x) {
        // One X tick stands for 600 data units, so x = 1800 lands three ticks right of the origin.
        // Results past the axis end are clamped to it, which with the onDraw sizes happens above
        // about 4084 (1.865 / 0.274 × 600). Negative x is not clamped and falls left of the
        // origin.
        final float maxXRange = 600f;

        float pixelX = originX + xTickSpacing * x / maxXRange;
        final float right = originX + xAxisLength;
        return pixelX > right ? right : pixelX;
    }

    public float toPixelY(float y) {
        final float maxYRange = 10f;
        // Linear at 10 units per Y tick: y = 25 gives 2.5 ticks above the origin. There is no
        // clamping, so values above about 67 pass the top of the Y axis and negatives drop below
        // the X axis.
        float pixelY = originY - y / maxYRange * yTickSpacing;
        return pixelY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //基本尺寸-----------------------------------------------------------
        float fWidth = getWidth();
        float fHeight = getHeight();

        LogUtil.info("getWidth-----------" + fWidth);
        LogUtil.info("getHeight----------" + fHeight);
        //----------------------------------------------------------------
        originX = fHeight * 0.249F;    //原点X坐标
        originY = fHeight * 0.888F;    // 原点Y坐标
        xTickSpacing = fHeight * 0.274F;        // X轴刻度的长度
        yTickSpacing = fHeight * 0.112F;        // Y轴刻度的长度
        xAxisLength = fHeight * 1.865F;        // X轴的长度
        yAxisLength = fHeight * 0.755F;        // Y轴的长度
        axisStrokeWidth = fHeight * 0.005F;    //坐标轴线宽
        lineStrokeWidth = fHeight * 0.007F; //折线线宽
        titleTextSize = fHeight * 0.099F;    // 时间，强度文本大小
        tickTextSize = fHeight * 0.075F;    //刻度文本大小
        axisExtension = fHeight * 0.0025F;    //轴向两端延伸长度
        gridInset = fHeight * 0.005F;    //间隔线超出原点的尺寸
        arrowLength = fHeight * 0.015F; //箭头直线两段长度
        labelOffsetX = fHeight * 0.0249F; //文字，刻度文本偏移x坐标尺寸
        arrowWidth = fHeight * 0.0298F; //箭头两条线的宽度
        titleOffsetY = fHeight * 0.0373F; //轴延长线文字坐标偏移尺寸
        xLabelOffsetY = fHeight * 0.087F;

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xTickSpacing);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yTickSpacing);
        LogUtil.info("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yAxisLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisExtension);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);

        // Order matters: the paints read the sizes just computed, and the data is drawn last so it
        // lies over the axes and grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        //绘制数据点
        if (dataPoints != null) {
            drawDataLines(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defers entirely to View's default measuring; the chart declares no size of its own.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<Points> points) {
        // A null argument leaves the current list in place, yet invalidate still runs and requests
        // a redraw. The list is kept by reference, so later changes to it show on the next draw.
        if (points != null) {
            this.dataPoints = points;
        }
        invalidate();
    }
}
