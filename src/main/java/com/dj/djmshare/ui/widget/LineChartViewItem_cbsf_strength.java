/*
 * Draws a fixed-layout step chart of two series from NewPoints, with time on the horizontal axis
 * and values from 0 to 100 on the vertical axis in rows of 20. On each onDraw, every coordinate,
 * text size and stroke width is recomputed as a fraction of the view height. The paints are then
 * rebuilt from those values, both axes and the grid are drawn, and finally the data lines are
 * drawn if a list is present. setData hands over the list and triggers a redraw. scaleX and scaleY
 * depend on fields set by onDraw and return 0 until the first draw.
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
import com.dj.djmshare.ui.record.bean.NewPoints;

import java.util.List;

/**
 * 记录 曲线 强度，模式
 */
public class LineChartViewItem_cbsf_strength extends View {

    // 定义坐标轴尺寸
    private float originX ,originY ;//原点X,Y
    /**
     * Grid lines and the scaleX clamp both end at originX + xLength.
     */
    private float xLength , yLength ; // X轴和Y轴的长度
    /**
     * xScale is the gap between x labels and also equals 600 data units. yScale is one row, which
     * stands for 20 data units.
     */
    private float xScale,yScale,xLabelOffsetY;      // 刻度长度,xLabelOffsetY 横坐标字体离X轴的距离



    private float axisStrokeWidth ;//轴线宽度
    private float lineStrokeWidth ;//折线宽度
    private float titleTextSize ;//标题字体大小
    private float tickTextSize ;//刻度字体大小


    private float pointRadius ;//圆点半径


    /**
     * labelOffsetX also pushes the time title right of the axis end, and labelOffsetY is how far
     * arrowhead strokes reach back from the axis tip.
     */
    private float labelOffsetX ,labelOffsetY; //辅助设置坐标轴用的数字
    private float titleOffsetY ; // 标题离坐标轴的距离
    private float axisExtension ; // 坐标轴超出标准线的延长距离
    private float gridStartOffset ; // 网格线起始点偏移
    private float arrowSize ; // 箭头大小

    // 定义坐标轴标签文本
    private String[] xLabels ;
    /**
     * Row i shows label i. Entry 0 would mark the origin and is skipped by the drawing loop.
     */
    private String[] yLabels ;


    /**
     * Recreated inside every onDraw from the sizes computed just before.
     */
    private Paint axisPaint, gridPaint, primaryLinePaint, secondaryLinePaint, accentPaint, titleTextPaint, tickTextPaint;
    /**
     * Kept by reference from setData. It stays null until a non-null list arrives, and data
     * drawing is skipped until then.
     */
    private List<NewPoints> points;


    public LineChartViewItem_cbsf_strength (Context context) {
        super(context);
        initLabels();
    }

    /**
     * Layout-inflation constructor. It only fills the labels, since all geometry is derived later
     * in onDraw.
     */
    public LineChartViewItem_cbsf_strength (Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    private void initLabels() {
        //这里是横向的标记
        xLabels = new String[]{"0", "10", "20", "30", "40" , "50","60"};
        //这里需要注意的是：第一个元素必须是空的
        yLabels = new String[]{"", "20", "40", "60", "80" , "100"};
    }

    /**
     * Reads the stroke widths and text sizes that onDraw has just set, so it has to be called
     * after them or every paint would get zero sizes.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor( R.color.DJM_C_FF878787));


        // Initialize gridPaint
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // Initialize primaryLinePaint
        primaryLinePaint = new Paint();
        primaryLinePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        primaryLinePaint.setAntiAlias(true);
        primaryLinePaint.setStrokeWidth(lineStrokeWidth);
        // With LIGHTEN, each channel takes the brighter of the line and the background already
        // drawn, so lines over the dark grid keep their own colour.
        primaryLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//高亮
        primaryLinePaint.setFilterBitmap(false);// 禁用画笔过滤器

        // Initialize secondaryLinePaint
        secondaryLinePaint = new Paint();
        secondaryLinePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF9D5000));
        secondaryLinePaint.setAntiAlias(true);
        secondaryLinePaint.setStrokeWidth(lineStrokeWidth);
        secondaryLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//高亮
        secondaryLinePaint.setFilterBitmap(false);

        accentPaint = new Paint();
        accentPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        accentPaint.setAntiAlias(true);
        accentPaint.setStrokeWidth(lineStrokeWidth);
        accentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//高亮
        accentPaint.setFilterBitmap(false);

        titleTextPaint = new Paint();
        titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titleTextPaint.setAntiAlias(true);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//高亮
        titleTextPaint.setFilterBitmap(false);

        tickTextPaint = new Paint();
        tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextSize(tickTextSize);
        tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//高亮
        tickTextPaint.setFilterBitmap(false);
    }

    /**
     * Labels are spaced by xScale from the origin. The axis runs further, to xLength, and ends in
     * an arrowhead with the time title left-aligned just beyond it.
     */
    private void drawXAxis(Canvas canvas) {
        // 绘制X轴
        canvas.drawLine(originX, originY, originX + xLength + axisExtension, originY, axisPaint);
        tickTextPaint.setTextAlign(Paint.Align.CENTER); // 设置文本对齐方式为居中对齐
        for (int i = 0; i < xLabels.length; i++) {
            // Example with height 300: xScale is 82.2 and originX is 74.7, so "60" is centred at
            // 74.7 + 493.2 = 567.9.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, tickTextPaint);
        }
        // 绘制X轴箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - labelOffsetY, originY - arrowSize, axisPaint); // 上方箭头线
        canvas.drawLine(originX + xLength, originY + axisExtension, originX + xLength - labelOffsetY, originY + axisExtension + arrowSize, axisPaint); // 下方箭头线

        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffsetX, originY + titleOffsetY, titleTextPaint);
    }

    /**
     * Each of the five rows gets a right-aligned value label left of the axis and a grid line from
     * just right of the axis to the X axis end.
     */
    private void drawYAxis(Canvas canvas) {

        canvas.drawLine(originX, originY - yLength - axisExtension, originX, originY, axisPaint);// 绘制Y轴

        tickTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // Example with height 200: yScale is 26.64 and originY is 177.6, so "100" (row 5) is
            // drawn near 177.6 − 133.2 = 44.4, below the 151-pixel axis top.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + labelOffsetY, tickTextPaint);
            canvas.drawLine(originX + gridStartOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);

        }

        // 绘制Y轴箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowSize, originY - yLength + labelOffsetY, axisPaint); // 左方箭头线
        canvas.drawLine(originX + axisExtension, originY - yLength, originX + axisExtension + arrowSize, originY - yLength + labelOffsetY, axisPaint); // 右方箭头线

        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbsf_strength), originX, originY - yLength - titleOffsetY, titleTextPaint);
    }

    /**
     * Each 600 data units advance one tick. The result is clamped only at the right axis end, not
     * at the origin. At height 200, x = 3000 gives 49.8 + 274 = 323.8.
     */
    public float scaleX(float x) {
        float ans = originX + (xScale * x / 600f);    // 将数据X值换算为横坐标

        if (ans >originX + xLength){
            ans = originX + xLength;
        }

        return ans;
    }

    /**
     * Divides by 20 so that each row is worth 20. For example, y = 50 is 2.5 rows, which at height
     * 200 is 177.6 − 66.6 = 111.0. There is no clamp.
     */
    public float scaleY(float y) {
        return originY -(y / 20f) * yScale;    // 将数据Y值换算为纵坐标，每格20
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        LogUtil.d("getWidth-----------"+width);
        LogUtil.d("getHeight----------"+height);

        // All values scale with the height; the width is read only for logging. The drawn chart is
        // about 2.11 × height wide plus the title text.
        originX =height*0.249f;
        originY = height*0.888f;

        xScale = height*0.274f;
        // This is larger than the other chart's row height because there are only five rows: 5 ×
        // 0.1332 = 0.666, which fits under the 0.755 yLength.
        yScale = height*0.1332f;

        xLength = height*1.865f;
        yLength = height*0.755f;

        axisStrokeWidth = height*0.005f;
        lineStrokeWidth = height*0.007f;

        titleTextSize = height*0.099f;
        tickTextSize = height*0.075f;

        pointRadius = height*0.015f;
        axisExtension = height*0.0025f;
        gridStartOffset = height*0.005f;
        arrowSize = height*0.015f;

        labelOffsetX = height*0.0249f;
        labelOffsetY = height*0.0298f;
        titleOffsetY = height*0.0373f;
        xLabelOffsetY = height*0.087f;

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

        LogUtil.d("auxiliarySize_01--------辅助尺寸--------"+axisExtension);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------"+gridStartOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------"+arrowSize);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------"+labelOffsetX);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------"+labelOffsetY);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------"+titleOffsetY);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------"+xLabelOffsetY);


        // The paints come after the sizes they use, and the data is drawn last so it lies on top
        // of the axes and grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (points != null) {
            drawDataLines(canvas);
            drawOverlay(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Each consecutive pair adds a horizontal line at the earlier value, then a vertical line at
     * the later x up or down to the later value, for getY1 and getY2 alike. An empty or
     * single-point list draws nothing.
     */
    private void drawDataLines(Canvas canvas) {

            if (points.size() > 1) {
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY1()), scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY1()), primaryLinePaint);
                    canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY1()), scaleX(points.get(i).getX()), scaleY(points.get(i).getY1()), primaryLinePaint);

                    canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY2()), scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY2()), secondaryLinePaint);
                    canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY2()), scaleX(points.get(i).getX()), scaleY(points.get(i).getY2()), secondaryLinePaint);
                }
            }

    }

    private void drawOverlay(Canvas canvas) {


    }

    /**
     * A null list is ignored and the last one stays. invalidate runs in every case, so the chart
     * is redrawn anyway.
     */
    public void setData(List<NewPoints> points) {
        if (points!=null){
            this.points = points;
        }
        invalidate(); // Request a redraw
    }


}
