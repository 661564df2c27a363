/*
 * Draws a step-style chart of Points on a fixed grid whose X axis is labelled 0 to 40 and whose Y
 * axis runs 1 to 5. setData copies the caller's points, caps each Y at 5, stores the copy and
 * requests a redraw. Every onDraw recomputes all positions, lengths, stroke widths and text sizes
 * as fractions of the view height. Only after that does it build the paints from those sizes and
 * draw the X axis, the Y axis, the connecting steps and finally the dots. scaleX and scaleY turn
 * data values into canvas coordinates using the fields set by the latest onDraw, so their results
 * mean nothing before a first draw.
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

import java.util.ArrayList;
import java.util.List;

public class LineChartViewItem_m2_project extends View {
    private Paint axisPaint, gridPaint, pointPaint, linePaint, titlePaint, tickLabelPaint;
    /**
     * Pixel values, all derived from getHeight() in onDraw. xScale is the gap between X tick
     * labels and yScale is the gap between Y grid lines.
     */
    private float originX, originY, xScale, yScale;//原点坐标，xy轴刻度长度
    private float xLength;//X轴长度
    private float yLength;//Y轴长度
    private String[] xLabels, yLabels;
    /**
     * Null until setData receives a non-null list; it then holds setData's own copy, with every Y
     * already capped at 5.
     */
    private List<Points> dataPoints;

    private float axisStrokeWidth;//轴线宽度
    private float lineStrokeWidth;//折线宽度
    private float titleTextSize;//时间或者强度的大小
    private float tickTextSize;//刻度值大小
    private float pointRadius;//圆点大小
    private float axisOverhang;//轴线超出
    private float tickStartOffset;//刻度开始
    private float arrowSize;//箭头 大小
    private float xTitleOffset;//X轴标题偏移
    private float arrowLength;//箭头长度
    private float titleOffset;//标题偏移
    private float xLabelOffset;//X轴标签偏移

    public LineChartViewItem_m2_project(Context context) {
        super(context);
        initLabels();

    }


    /**
     * onDraw calls this after drawDataLines so the dots sit on top of the steps; an empty list
     * draws nothing.
     */
    private void drawDataPoints(Canvas canvas) {
        if (dataPoints.size() > 0) {
            for (int i = 0; i < dataPoints.size(); i++) {
                canvas.drawCircle(scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }


    /**
     * Joins consecutive points as a step: a horizontal run at the previous Y out to the current X,
     * then a vertical run to the current Y. With fewer than two points no line is drawn.
     */
    private void drawDataLines(Canvas canvas) {
        if (dataPoints.size() > 1) {
            for (int i = 1; i < dataPoints.size(); i++) {
                // E.g. from (0,1) to (600,3) this runs from scaleX(0),scaleY(1) across to
                // scaleX(600),scaleY(1), and the next line then rises to scaleY(3).
                canvas.drawLine(scaleX(dataPoints.get(i - 1).getX()), scaleY(dataPoints.get(i - 1).getY()), scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i - 1).getY()), scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i).getY()), linePaint);
            }
        }
    }


    private void initLabels() {
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30", "35", "40"};
        // Index 0 marks the origin and stays empty; drawYAxis starts its loop at 1, so the five
        // labels line up with grid lines one to five.
        yLabels = new String[]{"", "1", "2", "3", "4", "5"};
    }


    /**
     * Reads the stroke widths and text sizes set earlier in onDraw, so it must run after them; the
     * paints are rebuilt on every draw.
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
        // LIGHTEN keeps, per pixel, the lighter of the drawn colour and the colour already on the
        // canvas.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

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


        tickLabelPaint = new Paint();
        tickLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickLabelPaint.setAntiAlias(true);
        tickLabelPaint.setTextSize(tickTextSize);
        tickLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickLabelPaint.setFilterBitmap(false);

    }


    private void drawXAxis(Canvas canvas) {
        // 画X轴
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);
        // 画刻度
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Nine labels one xScale apart; the last sits at 8 × 0.224 = 1.792 × height, inside
        // xLength of 1.865 × height.
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + xScale * i, originY + xLabelOffset, tickLabelPaint);
        }
        // 画箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - arrowSize, axisPaint);
        // Together with the previous line, this forms the arrowhead at the axis end, spread
        // arrowSize above and below the axis.
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowLength, originY + axisOverhang + arrowSize, axisPaint);

        // 画标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + xTitleOffset, originY + titleOffset, titlePaint);

    }


    private void drawYAxis(Canvas canvas) {

        // 画Y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);
        tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // 画刻度和网格线
        for (int i = 1; i < yLabels.length; i++) {
            // Labels are right-aligned xTitleOffset to the left of the Y axis, with the text
            // baseline arrowLength below its grid line.
            canvas.drawText(yLabels[i], originX - xTitleOffset, originY - yScale * i + arrowLength, tickLabelPaint);
            // Grid lines begin one axis stroke width to the right of the origin, clear of the Y
            // axis, and run to the end of the X axis.
            canvas.drawLine(originX + tickStartOffset, originY - yScale * i, originX + xLength, originY - yScale * i, gridPaint);
        }
        // 画箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowSize, originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + arrowSize, originY - yLength + arrowLength, axisPaint);
        // 画标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The title is centred on the Y axis, titleOffset above its top.
        canvas.drawText(getContext().getString(R.string.project), originX, originY - yLength - titleOffset, titlePaint);
    }

    public float scaleX(float x) {

        // 300 data units make one xScale step. E.g. at height 200, originX is 49.8 and xScale is
        // 44.8, so x = 600 maps to 49.8 + 600 × 44.8 / 300 = 139.4, the third label, "10".
        float xx = originX + x * xScale / 300;
        // Points past the axis end are pinned to it; with these fractions that happens above x ≈
        // 1.865 / 0.224 × 300 ≈ 2498.
        if (xx > originX + xLength) {
            return originX + xLength;
        } else {


            return xx;
        }

    }

    // 映射Y值到UI的Y坐标上
    public float scaleY(float y) {

        // One data unit equals one yScale, and y is subtracted because canvas Y grows downward. At
        // height 200, originY is 177.6 and yScale is 26.64, so y = 5 maps to 44.4, the top grid
        // line. There is no limit here; setData does the capping.
        return originY - y * yScale;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float uiWidth = getWidth();
        float uiHeight = getHeight();

        LogUtil.info("getWidth-----------" + uiWidth);
        LogUtil.info("getHeight----------" + uiHeight);

        // 设定原点坐标
        originX = uiHeight * 0.249f;//X坐标原点
        originY = uiHeight * 0.888f;//Y坐标原点

        //设定坐标 的刻度长度
        xScale = uiHeight * 0.224f;
        // Five grid lines reach 5 × 0.1332 = 0.666 × height, below the Y axis top at 0.755 ×
        // height.
        yScale = uiHeight * 0.1332f;//刻度高度


        // 设定坐标轴长度
        xLength = uiHeight * 1.865f;//X轴长度
        yLength = uiHeight * 0.755f;//Y轴长度

        //线宽与文字大小
        axisStrokeWidth = uiHeight * 0.005f;//轴线宽度
        lineStrokeWidth = uiHeight * 0.007f;//折线宽度
        titleTextSize = uiHeight * 0.099f;//时间或者强度的大小
        tickTextSize = uiHeight * 0.075f;//刻度值大小
        pointRadius = uiHeight * 0.015f;//圆点大小
        //设定辅助尺寸
        axisOverhang = uiHeight * 0.0025f;//轴线超出
        tickStartOffset = axisStrokeWidth;//刻度开始
        // Arrowheads reuse the dot radius as their spread.
        arrowSize = pointRadius;//箭头 大小
        xTitleOffset = uiHeight * 0.0249f;//X轴标题偏移
        arrowLength = uiHeight * 0.0298f;//箭头长度
        titleOffset = uiHeight * 0.0373f;//标题偏移
        xLabelOffset = uiHeight * 0.087f;//x轴的刻度偏移

        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);


        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);

        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickStartOffset);

        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowSize);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + xTitleOffset);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);




        // The paints are built from the sizes computed above, so this call cannot move before
        // them.
        initPaints();
        // 绘制图表
        drawXAxis(canvas);
        drawYAxis(canvas);
        // The axes and grid are drawn even before any data arrives.
        if (dataPoints != null) {
            drawDataLines(canvas);
            drawDataPoints(canvas);//绘制节点
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the previous data but still triggers a redraw.
     */
    public void setData(List<Points> dataPoints) {

        if (dataPoints != null) {
            //Y值大于5的按5显示

            List<Points> dataPoints_ = new ArrayList<>();//用来存放数据

            // Each point is rebuilt as a new Points with its X unchanged. A Y above 5 becomes 5;
            // every other Y, including a negative one, passes unchanged.
            for (int i = 0; i < dataPoints.size(); i++) {
                if (dataPoints.get(i).getY() <= 5) {
                    dataPoints_.add(new Points(dataPoints.get(i).getX(), dataPoints.get(i).getY()));
                } else {
                    dataPoints_.add(new Points(dataPoints.get(i).getX(), 5));
                }
            }
            // The caller's list is not kept, so changing it later does not affect the chart.
            this.dataPoints = dataPoints_;
        }

        // Schedules onDraw, which reads dataPoints.
        invalidate();
    }

    public LineChartViewItem_m2_project(Context context, AttributeSet set) {
        super(context, set);
        initLabels();
    }
}
