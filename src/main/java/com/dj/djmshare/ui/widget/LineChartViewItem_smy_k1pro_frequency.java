/*
 * Renders the same step chart frame and data path as LineChartViewItem_smy_frequency. The
 * differences are different axis and grid colour resources and no transfer mode on any paint.
 * Sizes are derived from the height alone in onDraw, turned into paints, then used to draw the
 * axes, grid, step segments and dots in that order. Data reaches the view only through setData,
 * and each point goes through xToPixel and yToPixel.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.List;

public class LineChartViewItem_smy_k1pro_frequency extends View {

    /**
     * Holds the last non-null list passed to setData, as the same object; lines and dots are drawn
     * only once it is set.
     */
    private List<Points> points;

    private float originX; // 原点X坐标
    private float originY; // 原点Y坐标
    /**
     * One X label step in pixels, covering 300 data units.
     */
    private float xScale; // X的刻度长度
    /**
     * One Y level in pixels; data y = i sits on the grid line labelled yLabels[i].
     */
    private float yScale; // Y的刻度长度
    private float xAxisLength; // x轴长度
    private float yAxisLength; // y轴长度

    private float axisStrokeWidth; //轴线宽度
    private float lineStrokeWidth; //折线宽度

    private float titleTextSize; // 时间，强弱文本文本大小
    private float labelTextSize; // 刻度文本大小
    private float pointRadius; // 圆点半径

    /**
     * Fractions of height filled in by onDraw. arrowLength doubles as the downward baseline shift
     * of the Y labels, and titleOffsetX as their gap from the axis.
     */
    private float axisOverhang; //辅助尺寸
    private float tickInset;
    private float arrowWidth;
    private float titleOffsetX;
    private float arrowLength;
    private float titleOffsetY;

    private float xLabelOffset; // X轴刻度文本偏移量

    /**
     * Label i is drawn at i * xScale and stands for data x = 300 * i.
     */
    private String[] xLabels;
    /**
     * The empty first entry is skipped by drawYAxis so that index matches level.
     */
    private String[] yLabels;

    private Paint axisPaint; // 轴线Paint
    private Paint gridPaint; // 网格线Paint
    private Paint linePaint; // 折线Paint
    private Paint pointPaint; // 圆点Paint
    private Paint labelPaint; // 刻度文本Paint
    private Paint titlePaint; // 标题文本Paint

    public LineChartViewItem_smy_k1pro_frequency(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_smy_k1pro_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Label setup needs getContext(), which is available once super() returns.
        initLabels();
    }

    /**
     * Called only when points is non-null and after drawLines, so each dot sits on top of the step
     * joints.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                float x = xToPixel(points.get(i).getX());
                float y = yToPixel(points.get(i).getY());
                canvas.drawCircle(x, y, pointRadius, pointPaint);

            }
        }
    }

    // 绘制阶梯折线：先水平到下一点的X，再垂直到下一点的Y
    private void drawLines(Canvas canvas) {
        // Needs two points for a segment. For (300, 2) then (900, 4), a horizontal run at level 2
        // goes from x 300 to x 900, then a vertical run at x 900 rises to level 4.
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(xToPixel(points.get(i - 1).getX()), yToPixel(points.get(i - 1).getY()), xToPixel(points.get(i).getX()),yToPixel(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(xToPixel(points.get(i).getX()),yToPixel(points.get(i - 1).getY()),xToPixel(points.get(i).getX()),yToPixel(points.get(i).getY()),linePaint);
            }
        }
    }

    private void initLabels() {

        xLabels = new String[]{
                "0",
                "5",
                "10",
                "15",
                "20",
                "25",
                "30",
        };

        yLabels = new String[]{
                "",
                getContext().getString(R.string.djm_smy_record_zxt_mode_01),
                getContext().getString(R.string.djm_smy_record_zxt_mode_02),
                getContext().getString(R.string.djm_smy_record_zxt_mode_03),
                getContext().getString(R.string.djm_smy_record_zxt_mode_04),
                getContext().getString(R.string.djm_smy_record_zxt_mode_05),
        };

    }

    /**
     * Rebuilt each draw from the widths and text sizes onDraw has just computed, so calling it
     * earlier would give zero-sized strokes and text.
     */
    private void initPaints() {

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FFCCCCCC));

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setFilterBitmap(false);

        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setFilterBitmap(false);

        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setFilterBitmap(false);

        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setFilterBitmap(false);
    }

    private void drawXAxis(Canvas canvas) {
        /////////////////////////////// 绘制X轴 ///////////////////////////////
        canvas.drawLine(originX, originY, originX + xAxisLength + axisOverhang, originY, axisPaint); // 绘制X轴线
        //绘制X轴刻度文本
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // Fixed tick positions independent of the data, centered under each step.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, labelPaint);
        }
        // 绘制X轴箭头
        canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowLength, originY - arrowWidth, axisPaint);
        // Second arrow stroke, offset axisOverhang below the axis and slanting down by arrowWidth.
        canvas.drawLine(originX + xAxisLength, originY + axisOverhang, originX + xAxisLength - arrowLength, originY + axisOverhang + arrowWidth, axisPaint);
        // 绘制X轴标题文本
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // Placed titleOffsetX past the axis end, baseline titleOffsetY below the axis.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + titleOffsetX, originY + titleOffsetY, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        /////////////////////////////// 绘制Y轴 ///////////////////////////////
        canvas.drawLine(originX, originY - yAxisLength - axisOverhang, originX, originY, axisPaint); // 绘制Y轴轴线
        //绘制Y轴刻度文本和网格线
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // Baseline shifted down by arrowLength from the grid line; the text's right edge sits
            // titleOffsetX left of the axis.
            canvas.drawText(yLabels[i], originX - titleOffsetX, originY - (yScale * i) + arrowLength, labelPaint);
            // Spans from tickInset right of the Y axis to the X axis end at level i.
            canvas.drawLine(originX + tickInset, originY - (yScale * i), originX + xAxisLength, originY - (yScale * i), gridPaint);
        }
        // 绘制Y轴箭头
        canvas.drawLine(originX, originY - yAxisLength, originX - arrowWidth, originY - yAxisLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yAxisLength, originX + axisOverhang + arrowWidth, originY - yAxisLength + arrowLength, axisPaint);
        // 绘制Y轴标题文本
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Sits above the arrow tip, centered horizontally on the Y axis.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Frequency), originX, originY - yAxisLength - titleOffsetY, titlePaint);
    }

    /**
     * Height 200 gives originX 49.8 and xScale 54.8, so x = 600 maps to 49.8 + 109.6 = 159.4,
     * under label "10". Results past the axis end (x above about 2042) are clamped; negatives are
     * not.
     */
    public float xToPixel(float x) {
        float result = (originX + ((xScale * x) / 300));
        if (result > (originX + xAxisLength)) {
            return (originX + xAxisLength);
        } else {
            return result;
        }
    }

    /**
     * No clamping: height 200 and y = 2 give 177.6 - 53.28 = 124.32, while y above about 5.67
     * rises past the arrow tip.
     */
    public float yToPixel(float y) {
        return (originY - y * yScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);
        // Every size is a fixed fraction of height, recomputed per draw; width is logged but not
        // used.
        originX = 24.9f/100 * height; // 原点X坐标
        originY = 88.8f/100 * height; // 原点Y坐标
        xScale = 27.4f/100 * height; // X的刻度长度
        yScale = 13.32f/100 * height; // Y的刻度长度
        xAxisLength = 186.5f/100 * height; // x轴长度
        yAxisLength = 75.5f/100 * height; // y轴长度



        axisStrokeWidth =0.005f * height; //轴线宽度
        lineStrokeWidth =0.007f * height; //折线宽度

        titleTextSize =9.9f/100 * height; // 时间，强弱文本文本大小
        labelTextSize =7.5f/100 * height; // 刻度文本大小
        pointRadius =1.5f/100 * height; // 圆点半径

        axisOverhang =0.0025f * height; //辅助尺寸
        tickInset =0.005f * height;
        arrowWidth =1.5f/100 * height;
        titleOffsetX =2.49f/100 * height;
        arrowLength =2.98f/100 * height;
        titleOffsetY =3.73f/100 * height;

        xLabelOffset =8.7f/100 * height;

        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xAxisLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yAxisLength);

        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);

        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.d("textSize_03--------圆点半径-------------" + pointRadius);

        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + tickInset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);

        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);





        // Paints must follow the size computations; data goes last so it draws over the axes and
        // grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawLines(canvas);
            drawPoints(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Null input keeps the current list, yet a redraw is still requested.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }
}
