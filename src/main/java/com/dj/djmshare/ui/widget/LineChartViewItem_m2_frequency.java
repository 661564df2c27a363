/*
 * Draws a step chart of a point list whose Y values pick one of six named modes, over a time axis
 * labelled 0 to 60, with every size scaled from the view's height. The constructors load the mode
 * names as Y labels, and setData stores the list and asks for a redraw. onDraw recomputes all
 * geometry from getHeight(), rebuilds the paints, and draws the axes, grid and titles. The step
 * line and dots follow only once a list exists. toPixelX and toPixelY use the geometry from the
 * last draw, and toPixelY sends values of 7 or more to the baseline.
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

public class LineChartViewItem_m2_frequency extends View {
    /**
     * Stays null until setData gets a non-null list, and while null onDraw stops after the axes.
     * The list is kept by reference.
     */
    private List<Points> points;

    //原点的X,Y坐标
    private float originX;
    /**
     * The origin is the bottom-left corner of the plot; data heights are subtracted from originY
     * because screen Y grows downward.
     */
    private float originY;

    //X,Y刻度长度
    private float xScale;
    /**
     * Pixel gap between ticks: one X tick spans 600 data units in toPixelX, and one Y tick spans
     * one mode index in toPixelY.
     */
    private float yScale;

    //X,Y轴的长度
    private float xLength;
    private float yLength;

    //X,Y轴上的刻度值
    private String[] xLabels;
    /**
     * yLabels[0] is empty and skipped by the Y loop, so mode string k is drawn at k ticks above
     * the origin.
     */
    private String[] yLabels;

    //画笔
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint pointPaint;
    /**
     * tickPaint serves both axes; drawXAxis sets CENTER and drawYAxis sets RIGHT before each uses
     * it.
     */
    private Paint tickPaint;

    //参数
    private float xLabelOffset;
    private float axisStrokeWidth;   //坐标轴线宽度      ---->x0.005
    private float lineStrokeWidth;   //折线宽度----------->x0.007
    private float titleTextSize;     //时间，强度文本大小  ---->x0.099
    private float tickTextSize;      //刻度文本大小--------->x0.075
    private float pointRadius;       //圆点半径------------>x0.015

    //--------------------辅助尺寸

    private float axisExtension;//坐标轴延长的长度--------------->x0.0025
    private float tickOffset;//背景平滑线距坐标轴的距离--------->x0.005
    private float arrowLength;//箭头的长度-------------------->x0.0298
    private float arrowHalfWidth;//箭头的一半宽度------------->x0.015
    private float labelOffsetX;//刻度标签及标题的水平偏移量--------->x0.0249
    private float titleOffset;//标题离坐标轴的距离------------->x0.0373


    public LineChartViewItem_m2_frequency(Context context) {
        super(context);
        // initLabels reads string resources through getContext(), so the mode names follow the
        // resources in effect when the view is built.
        initLabels();
    }

    public LineChartViewItem_m2_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * 绘制折线图
     */
    private void drawPolyline(Canvas canvas) {
        // Fewer than two points gives no pair to join, so no line is drawn.
        if (points.size() > 1) {
            //循环遍历每个拐点
            for (int i = 1; i < points.size(); i++) {
                // Horizontal run holding the previous mode until the current sample's X. For (0,2)
                // then (1200,5) it runs from originX to originX + 2*xScale at height 2.
                canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), linePaint);
                // Vertical jump at the current X from the previous mode height to the new one.
                canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * 绘制圆点
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                // Dots sit at the sample positions themselves, through toPixelY, so a value of 7
                // or more also gets its dot on the baseline.
                canvas.drawCircle(toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    /**
     * 初始化刻度值
     */
    private void initLabels() {
        //初始化X轴的刻度值
        xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
        //初始化Y轴的刻度值
        yLabels = new String[]{"",
                getContext().getString(R.string.djm_z1_record_zxt_mode_01),
                getContext().getString(R.string.djm_z1_record_zxt_mode_02),
                getContext().getString(R.string.djm_z1_record_zxt_mode_03),
                getContext().getString(R.string.djm_z1_record_zxt_mode_04),
                getContext().getString(R.string.djm_z1_record_zxt_mode_05),
                getContext().getString(R.string.djm_z1_record_zxt_mode_06)};
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        //坐标轴画笔
        axisPaint = new Paint();
        // Stroke widths and text sizes read fields set in onDraw, so this must be called after
        // that computation.
        axisPaint.setStrokeWidth(axisStrokeWidth); // 线宽度
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787)); // 线颜色


        //坐标轴网格画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth); // 线宽度
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242)); // 线颜色

        //折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3)); // 线颜色
        linePaint.setAntiAlias(true);//去锯齿
        linePaint.setStrokeWidth(lineStrokeWidth); // 线宽度
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//重叠部分变亮
        linePaint.setFilterBitmap(false);//关闭位图过滤

        //圆点画笔
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);//去锯齿
        pointPaint.setStrokeWidth(lineStrokeWidth); // 线宽度
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//重叠部分变亮
        pointPaint.setFilterBitmap(false);//关闭位图过滤

        //横纵轴标题画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);//去锯齿
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//重叠部分变亮
        titlePaint.setFilterBitmap(false);//关闭位图过滤

        //刻度画笔
        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);//去锯齿
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//重叠部分变亮
        tickPaint.setFilterBitmap(false);//关闭位图过滤
    }

    /**
     * 绘制X轴
     */
    private void drawXAxis(Canvas canvas) {
        //绘制横坐标轴
        canvas.drawLine(originX, originY, originX + xLength + axisExtension, originY, axisPaint);

        //绘制X轴上的刻度值
        tickPaint.setTextAlign(Paint.Align.CENTER);
        // All cases make the same drawText call, so label i is centred at originX + i*xScale. The
        // seventh label lands at 1.644h, inside xLength = 1.865h.
        for (int i = 0; i < xLabels.length; i++) {
            switch (i) {
                case 0:
                    canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickPaint);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickPaint);
                    break;
                case 5:
                case 6:
                    canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, tickPaint);
                    break;
            }
        }

        //绘制箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowLength, originY - arrowHalfWidth, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisExtension, originX + xLength - arrowLength, originY + axisExtension + arrowHalfWidth, axisPaint);
        //绘制标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The time title begins labelOffsetX past the arrow tip and titleOffset below the axis
        // line.
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelOffsetX, originY + titleOffset, titlePaint);
    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {
        //绘制纵坐标轴
        canvas.drawLine(originX, originY - yLength - axisExtension, originX, originY, axisPaint);

        //绘制Y轴上的刻度值
        tickPaint.setTextAlign(Paint.Align.RIGHT);

        // Six mode labels, so the top grid line is at 6*yScale = 0.666h above the origin, below
        // the axis top at 0.755h.
        for (int i = 1; i < yLabels.length; i++) {
            // Labels are right-aligned labelOffsetX left of the axis, with the baseline dropped by
            // arrowLength so each name sits near its grid line.
            canvas.drawText(yLabels[i], originX - labelOffsetX, originY - i * yScale + arrowLength, tickPaint);
            // Each grid line runs from tickOffset right of the Y axis to the X axis end.
            canvas.drawLine(originX + tickOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }
        canvas.drawLine(originX, originY - yLength, originX - arrowHalfWidth, originY - yLength + arrowLength, axisPaint);
        canvas.drawLine(originX + axisExtension, originY - yLength, originX + axisExtension + arrowHalfWidth, originY - yLength + arrowLength, axisPaint);
        //绘制标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The title is centred over the Y axis, titleOffset above its upper end.
        canvas.drawText(getContext().getString(R.string.djm_z1_record_Function), originX, originY - yLength - titleOffset, titlePaint);
    }

    /**
     * 像素x进行转换
     */
    public float toPixelX(float x) {
        // At h=200, originX=49.8 and xScale=54.8, so x=1200 maps to 49.8 + 54.8*2 = 159.4. Any x
        // above about 600*1.865/0.274 ≈ 4084 is pinned to the axis end; negatives are not clamped.
        float temp = originX + xScale * x / 600;
        if (temp > originX + xLength) {
            temp = originX + xLength;
        }
        return temp;
    }

    /**
     * 像素y进行转换
     */
    public float toPixelY(float y) {
        // Any value of 7 or more is drawn at height 0 instead of above the six labels. At h=200,
        // originY=177.6 and yScale=22.2, so y=3 gives 111.0 and y=7 gives 177.6.
        if (y >= 7) y = 0;
        return originY - y * yScale;
    }

    /**
     * Null is ignored, keeping the earlier list, but invalidate still schedules a redraw.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            this.points = points;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is only logged; every dimension below scales with height, so the X axis reaches
        // 2.114h regardless of width.
        float mWidth = getWidth();
        float mHeight = getHeight();
        LogUtil.info("getWidth-----------" + mWidth);
        LogUtil.info("getHeight----------" + mHeight);

        // Recomputed on every draw so a height change rescales the chart. yScale here is 0.111h,
        // which fits six ticks where the strength chart fits four.
        originX = mHeight * 0.249f;
        originY = mHeight * 0.888f;
        xScale = mHeight * 0.274f;    //XScale-------------X的刻度长度----------0.274
        yScale = mHeight * 0.111f;     //YScale-------------Y的刻度长度----------0.111
        xLength = mHeight * 1.865f;
        yLength = mHeight * .755f;

        axisStrokeWidth = mHeight * 0.005f; //strokeWidth_01-----轴线宽度-------------0.005
        lineStrokeWidth = mHeight * 0.007f; //strokeWidth_02-----折线宽度-------------0.007
        titleTextSize = mHeight * 0.099f;   //textSize_01--------时间，强度文本大小---0.099
        tickTextSize = mHeight * 0.075f;   //textSize_02--------刻度文本大小---------0.075
        pointRadius = mHeight * 0.015f;     //textSize_03--------圆点半径-------------0.015

        //------------辅助尺寸

        axisExtension = mHeight * 0.0025f;//auxiliarySize_01--------辅助尺寸--------0.0025
        tickOffset = mHeight * 0.005f;    //auxiliarySize_02--------辅助尺寸--------0.005
        arrowHalfWidth = mHeight * 0.015f;//auxiliarySize_06--------辅助尺寸--------0.015
        labelOffsetX = mHeight * 0.0249f;//auxiliarySize_10--------辅助尺寸--------0.0249
        arrowLength = mHeight * 0.0298f;//auxiliarySize_12--------辅助尺寸---------0.0298
        titleOffset = mHeight * 0.0373f;//auxiliarySize_15--------辅助尺寸---------0.0373
        xLabelOffset = mHeight * 0.087f;//auxiliarySize_35--------辅助尺寸---------0.087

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

        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisExtension);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowHalfWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // Paints are rebuilt each pass, after the sizes, since they copy stroke widths and text
        // sizes from those fields.
        initPaints();
        //绘制X轴
        drawXAxis(canvas);
        //绘制y轴
        drawYAxis(canvas);
        // The axes and grid are already drawn, so a view without data still shows an empty frame.
        if (points == null) return;
        //绘制折线
        drawPolyline(canvas);
        //绘制拐点的点
        drawPoints(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default measurement; the height the layout assigns drives all drawing sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
