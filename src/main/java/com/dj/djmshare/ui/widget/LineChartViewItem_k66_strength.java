/*
 * Draws the axes and grid of a step chart with a strength axis labelled 10 to 100 and a time axis
 * labelled 0 to 30, then the step line for the points passed to setData, with no dots. onDraw
 * derives every size from the view height and rebuilds the paints from those sizes. It then draws
 * the axes and grid before the data, so the line lies over the grid. scaleX and scaleY map data to
 * pixels using the values left by the last onDraw.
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

public class LineChartViewItem_k66_strength extends View {

    //数据点集合
    private List<Points> dataPoints;// 存储坐标点数据

    //原点的X坐标
    private float originX;

    //原点的Y坐标
    private float originY;

    //X的刻度长度
    private float xScale;

    //Y的刻度长度
    private float yScale;

    //X轴的长度
    private float xLength;

    //Y轴的长度
    private float yLength;

    /**
     * One label per xScale step; after scaleX, the label at index i stands where data X equals 300
     * times i.
     */
    private String[] xLabels;
    /**
     * Index 0 is empty and skipped, so the ten labels 10 to 100 sit at grid steps 1 to 10, each
     * with its own grid line.
     */
    private String[] yLabels;

    // 轴线画笔
    private Paint axisPaint;

    // 网格线画笔
    private Paint gridPaint;

    // 曲线画笔
    private Paint linePaint;

    //刻度文本画笔
    private Paint scaleTextPaint;

    //标题文本画笔
    private Paint titleTextPaint;

    //轴线宽度
    private float axisStrokeWidth;

    // 折线宽度
    private float lineStrokeWidth;

    //标题文本大小
    private float titleTextSize;

    // 刻度文本大小
    private float scaleTextSize;

    // 坐标轴箭头总偏移量
    private float arrowOffset;

    // Y轴刻度线偏移量
    private float yTickOffset;

    // 刻度线单边延伸尺寸
    private float arrowSize;

    // X轴标题偏移量
    private float xTitleOffset;

    // Y轴标签偏移量
    private float yLabelOffset;

    // 标题偏移量
    private float titleOffsetY;

    // X轴标签垂直偏移
    private float xLabelOffsetY;

    /**
     * Sets only the labels; sizes and paints wait for onDraw.
     */
    public LineChartViewItem_k66_strength(Context context) {
        super(context);
        initLabels();

    }

    /**
     * 绘制曲线
     */

    private void drawStepLines(Canvas canvas) {
        // Each neighbouring pair gives a horizontal run at the earlier point's strength, then a
        // vertical jump at the later point's X. For (0,30) then (300,50), that is a run at 30 from
        // X 0 to 300, then a rise at 300 up to 50. Fewer than two points draw no line.
        if (dataPoints.size() > 1) {
            for (int i = 1; i < dataPoints.size(); i++) {

                //水平线
                canvas.drawLine(
                        scaleX(dataPoints.get(i - 1).getX()), scaleY(dataPoints.get(i - 1).getY()),
                        scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i - 1).getY()),
                        linePaint);

                //垂直线
                canvas.drawLine(
                        scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i - 1).getY()),
                        scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i).getY()),
                        linePaint);

            }
        }
    }

    //初始化X轴和Y轴上的刻度字符串
    private void initLabels() {
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        yLabels = new String[]{"", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
    }

    //初始化画笔相关设置
    private void initPaints() {

        // Paints are rebuilt on each draw because their widths and text sizes follow the
        // height-based values set in onDraw.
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

        titleTextPaint = new Paint();
        titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titleTextPaint.setAntiAlias(true);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titleTextPaint.setFilterBitmap(false);

        scaleTextPaint = new Paint();
        scaleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        scaleTextPaint.setAntiAlias(true);
        scaleTextPaint.setTextSize(scaleTextSize);
        scaleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        scaleTextPaint.setFilterBitmap(false);

    }

    /**
     * 绘制X轴
     */
    private void drawXAxis(Canvas canvas) {

        // The axis extends arrowOffset past xLength to meet the arrowhead strokes.
        canvas.drawLine(originX, originY, originX + xLength + arrowOffset, originY, axisPaint);

        scaleTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // With height 100, label "5" is centred at x 24.9 + 27.4 = 52.3, drawn 8.7 below the
            // axis.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, scaleTextPaint);
        }

        //绘制上刻度线
        canvas.drawLine(originX + xLength, originY, originX + xLength - yLabelOffset, originY - arrowSize, axisPaint);
        //绘制下刻度线
        canvas.drawLine(originX + xLength, originY + arrowOffset, originX + xLength - yLabelOffset, originY + arrowOffset + arrowSize, axisPaint);

        // Left alignment places the title xTitleOffset beyond the axis end.
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + xTitleOffset, originY + titleOffsetY, titleTextPaint);

    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {

        // The axis starts arrowOffset above yLength to meet the arrowhead.
        canvas.drawLine(originX, originY - yLength - arrowOffset, originX, originY, axisPaint);

        scaleTextPaint.setTextAlign(Paint.Align.RIGHT);
        // With height 100, the "50" label baseline is at 88.8 - 33.3 + 2.98 = 58.48, just below
        // its grid line at 55.5. Each grid line runs from just right of the axis to the end of the
        // X axis.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX - xTitleOffset, originY - i * yScale + yLabelOffset, scaleTextPaint);
            canvas.drawLine(originX + yTickOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        //绘制左刻度线
        canvas.drawLine(originX, originY - yLength, originX - arrowSize, originY - yLength + yLabelOffset, axisPaint);
        //绘制右刻度线
        canvas.drawLine(originX + arrowOffset, originY - yLength, originX + arrowOffset + arrowSize, originY - yLength + yLabelOffset, axisPaint);

        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        // The strength title is centred on the Y axis, titleOffsetY above its top.
        canvas.drawText(getContext().getString(R.string.k66_strength_txt), originX, originY - yLength - titleOffsetY, titleTextPaint);

    }

    //X轴坐标系转换
    public float scaleX(float x) {
        // With height 100, x = 300 maps to 24.9 + 27.4 = 52.3, the "5" tick. Anything past the X
        // axis end, which is about x 2042 at that height, is clamped there.
        float fx = originX + x * xScale / 300;
        return fx > originX + xLength ? originX + xLength : fx;
    }

    //Y轴坐标系的转换
    public float scaleY(float y) {
        // Ten data units make one grid step; with height 100, yScale is 6.66, so y = 50 maps to
        // 88.8 - 33.3 = 55.5, on the "50" grid line. Y is not clamped, and the axis top allows
        // values up to about 113.
        return originY - y / 10 * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is only logged; the layout depends on height alone.
        float width = this.getWidth();
        float height = this.getHeight();

        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        // With height 100 this gives the origin (24.9, 88.8), X ticks every 27.4, strength steps
        // every 6.66, and axes 186.5 wide and 75.5 tall.
        originX = height * 0.249f;//原点的X坐标
        originY = height * 0.888f;//原点的Y坐标
        xScale = height * 0.274f;//X的刻度长度
        yScale = height * 0.0666f;//Y的刻度长度
        xLength = height * 1.865f;//X轴的长度
        yLength = height * 0.755f;//Y轴的长度

        axisStrokeWidth = height * 0.005f;//轴线宽度
        lineStrokeWidth = height * 0.007f;//折线宽度

        titleTextSize = height * 0.099f;//时间，强度文本大小
        scaleTextSize = height * 0.075f;//刻度文本大小

        arrowOffset = height * 0.0025f;//坐标轴箭头总偏移量
        yTickOffset = height * 0.005f; //Y轴刻度线偏移量
        arrowSize = height * 0.015f;//刻度线单边延伸尺寸
        xTitleOffset = height * 0.0249f; //X轴标题偏移量
        yLabelOffset = height * 0.0298f; //Y轴标签偏移量
        titleOffsetY = height * 0.0373f;//标题偏移量
        xLabelOffsetY = height * 0.087f;//X轴标签垂直偏移

        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + scaleTextSize);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + arrowOffset);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + yTickOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowSize);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + xTitleOffset);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + yLabelOffset);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);

        // This must follow the size calculations above, or the paints would get zero widths and
        // text sizes.
        initPaints();

        //绘制X轴
        drawXAxis(canvas);

        //绘制Y轴
        drawYAxis(canvas);

        //绘制曲线
        if (dataPoints != null) {
            // Only the step line is drawn; this chart has no dots.
            drawStepLines(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the previous list yet still redraws. The list is kept by reference, so
     * later changes to it show on the next redraw.
     */
    public void setData(List<Points> data) {
        if (data != null) {
            dataPoints = data;
        }
        invalidate();
    }

    public LineChartViewItem_k66_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

}
