/*
 * Draws a step chart of a list of Points over a fixed axis frame: X labelled 0 to 30 in steps of
 * 5, Y labelled 6 to 24 with a grid line at each label. setData stores the list and invalidates
 * the view. Each onDraw recomputes every position and size from the view height, rebuilds the
 * paints from those sizes, and then draws the X axis, the Y axis and, when data exists, the steps.
 * scaleX and scaleY turn data values into canvas coordinates from the same height-based fields, so
 * they only give current results once onDraw has run.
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

public class LineChartViewItem_x2jbs_frequency extends View {

    private Paint linePaint; //折线画笔
    private Paint axisPaint;//坐标轴线画笔
    private Paint gridPaint;//坐标轴格网画笔
    private Paint labelPaint; //坐标轴刻度画笔
    private Paint titlePaint; //坐标轴标签画笔

    // 原点坐标及刻度长度，用于定位绘图起点
    private float originX, originY, xScale, yScale, xLength, yLength;
    /**
     * Stroke widths and text sizes. Like every size field here, they are rewritten from the height
     * at the start of each onDraw and then read by initPaints.
     */
    private float axisStrokeWidth, lineStrokeWidth, titleTextSize, labelTextSize;
    /**
     * Small offsets for arrows, titles, labels and grid lines, all fractions of height.
     * axisOverhang also runs each axis line slightly past its nominal end.
     */
    private float axisOverhang,gridInset,
            arrowWidth,titleOffsetX, arrowLength,titleOffsetY,xLabelOffset;

    //定义文本内容数据(X,Y轴)
    private String[] yLabels;
    /**
     * xLabels are placed one xScale apart starting at the origin. yLabels[0] is never drawn
     * because the Y loop starts at index 1.
     */
    private String[] xLabels;

    //定义绘制数据
    private List<Points> points;

    public LineChartViewItem_x2jbs_frequency(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_x2jbs_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /*** 设置折线数据，为null时保留原数据 ***/
    public void setData(List<Points> list) {
        // A null list keeps whatever was set before, but the view still invalidates and redraws
        // it. The list is held by reference, so later changes to it show on the next redraw.
        if (null != list){
            this.points = list;
        }
        //刷新重绘
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        // Only height drives the layout and width is just logged: the X axis always spans 1.865 ×
        // height from an origin 0.249 × height in, whatever the real width.
        float height = getHeight();
        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);
        originX = height * 0.249f;
        originY = height * 0.888f;
        xScale = height * 0.274f;
        yScale = height * 0.170f;
        xLength = height * 1.865f;
        yLength = height * 0.755f;
        axisStrokeWidth = height * 0.005f;
        lineStrokeWidth = height * 0.007f;
        titleTextSize = height * 0.099f;
        labelTextSize = height * 0.075f;
        axisOverhang = height * 0.0025f;
        gridInset = height * 0.005f;
        arrowWidth = height * 0.015f;
        titleOffsetX = height * 0.0249f;
        arrowLength = height * 0.0298f;
        titleOffsetY = height * 0.0373f;
        xLabelOffset = height * 0.087f;

        LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.d("XLength------------X轴的长度------------" + xLength);
        LogUtil.d("YLength------------Y轴的长度------------" + yLength);
        LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.d("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + gridInset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + titleOffsetX);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);
        // Paints are rebuilt after the sizes above because their stroke widths and text sizes read
        // those fields. The draw calls below depend on them.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Until a non-null list has been set, only the axes are drawn.
        if (null != points) {
            drawDataLines(canvas);
        }
    }


    //初始化画笔
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);//设置画笔宽度
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);//设置画笔宽度
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        linePaint = new Paint();//创建一个画笔
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));//画笔颜色
        linePaint.setAntiAlias(true);//抗锯齿
        linePaint.setStrokeWidth(lineStrokeWidth);//画笔宽度
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//设置混合模式
        linePaint.setFilterBitmap(false); //设置BitMap滤波效果

        titlePaint = new Paint();//创建画笔
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));//画笔颜色
        titlePaint.setAntiAlias(true);//抗锯齿
        titlePaint.setTextSize(titleTextSize);//设置文本大小
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//设置混合模式
        titlePaint.setFilterBitmap(false); //设置BitMap滤波效果

        labelPaint = new Paint();//创建画笔
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));//画笔颜色
        labelPaint.setAntiAlias(true);//抗锯齿
        labelPaint.setTextSize(labelTextSize); //设置文本大小
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//设置混合模式
        labelPaint.setFilterBitmap(false); //设置BitMap滤波效果
    }

    /**
     * 画x轴坐标(X轴坐标)
     */
    private void drawXAxis(Canvas canvas) {
        //画X轴
        canvas.drawLine(originX, originY, originX + xLength + axisOverhang, originY, axisPaint);
        //画线条标签
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Label j sits at j × xScale, so "30" lands 1.644 × height from the origin, short of the
        // axis end at 1.865 × height.
        for (int j = 0; j < xLabels.length; j++) {
            canvas.drawText(xLabels[j], originX + j * xScale, originY + xLabelOffset, labelPaint);
        }

        //画箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - arrowWidth, axisPaint);
        // The lower arrow stroke starts axisOverhang below the axis so both strokes meet the
        // axis line's edges.
        canvas.drawLine(originX + xLength, originY + axisOverhang, originX + xLength - arrowLength, originY + axisOverhang + arrowWidth, axisPaint);

        //画轴名，向右偏移titleOffsetX,向下偏移titleOffsetY
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + titleOffsetX, originY + titleOffsetY, titlePaint);
    }

    /**
     * 画y轴坐标(Y轴坐标)
     */
    private void drawYAxis(Canvas canvas) {
        //画Y轴
        canvas.drawLine(originX, originY - yLength - axisOverhang, originX, originY, axisPaint);
        //画线条和标签
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // With yScale at 0.170 × height, the top line ("24") sits 0.68 × height above the origin,
        // below the arrow tip at 0.755 × height.
        for (int i = 1; i < yLabels.length; i++) {
            //画标签,向左偏移titleOffsetX,向下偏移arrowLength
            canvas.drawText(yLabels[i], originX - titleOffsetX, originY - i * yScale + arrowLength, labelPaint);
            //画格网line
            canvas.drawLine(originX + gridInset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        //画箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowWidth, originY - yLength + arrowLength, axisPaint);
        // The right stroke starts axisOverhang to the right, mirroring the X arrow's lower stroke,
        // so the two strokes meet the axis line's edges.
        canvas.drawLine(originX + axisOverhang, originY - yLength, originX + axisOverhang + arrowWidth, originY - yLength + arrowLength, axisPaint);
        //画轴名,向上偏移titleOffsetY
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_jbs_record_Frequency), originX, originY - yLength - titleOffsetY, titlePaint);
    }

    //绘制阶梯折线, 根据点的坐标
    private void drawDataLines(Canvas canvas) {
        // Fewer than two points draw nothing. Each pair k−1, k adds one horizontal and one
        // vertical segment, which gives the step shape.
        if (this.points.size() > 1) {
            for (int k = 1; k < this.points.size(); k++) {
                // Horizontal part: holds the previous point's y from its x across to the current
                // x.
                canvas.drawLine(scaleX(this.points.get(k - 1).getX()), scaleY(this.points.get(k - 1).getY()),
                        scaleX(this.points.get(k).getX()), scaleY(this.points.get(k - 1).getY()), linePaint);
                // Vertical part: at the current x, moves from the previous y to the current y.
                canvas.drawLine(scaleX(this.points.get(k).getX()), scaleY(this.points.get(k - 1).getY()),
                        scaleX(this.points.get(k).getX()), scaleY(this.points.get(k).getY()), linePaint);
            }
        }
    }

    /**
     * X轴所代表的值，0开始
     *
     * @param x 将要绘制的点的X轴值
     * @return x轴坐标
     */
    public float scaleX(float x) {
        // There are 300 units per label step: x = 600 gives originX + 2 × xScale, under the "10"
        // label.
        float x1 = originX + (x * xScale / 300f);
        // Only the right end is clamped, at x ≈ 2042 (1.865 / 0.274 × 300). Negative x is not
        // limited and lands left of the origin.
        if (x1 > originX + xLength) {//超出X轴长度
            return originX + xLength;
        } else {
            return x1;
        }
    }

    /**
     * Y轴所代表的值，默认0开始，每个刻度代表6
     *
     * @param y 将要绘制的点的Y轴值
     * @return Y轴坐标
     */
    public float scaleY(float y) {
        // There are six units per grid line: y = 12 gives originY − 2 × yScale, level with the
        // "12" line. There is no clamp, so y above about 26.6 rises past the Y arrow tip.
        return originY - y / 6f * yScale;
    }

    /**
     * 初始化刻度值
     */
    private void initLabels() {
        // Called from both constructors, so the arrays exist before the first draw.
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
        yLabels = new String[]{"", "6", "12", "18", "24"};
    }


}
