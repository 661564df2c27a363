/*
 * Draws a stepped line with a dot at each sample, plotted against time on a grid whose five rows
 * carry labels loaded from string resources. onDraw derives every size from the view's height,
 * rebuilds the paints from those sizes, draws both axes, then the lines and dots for the points
 * held from setData. setData copies the caller's points and caps each y at 5, so no point rises
 * above the top labelled row. Until it gets a non-null list, only the axes are drawn.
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

public class LineChartViewItem_rld_project extends View {

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint pointPaint;
    private Paint titlePaint;
    private Paint labelPaint;
    /**
     * Always a private copy built by setData, with every y at most 5; null until then.
     */
    private List<Points> points;
    /**
     * Nine labels at xScale steps; scaleX puts 300 data units in each step, so label "5" sits at x
     * = 300.
     */
    private String[] xLabels;
    /**
     * Index 0 is blank and skipped by drawYAxis; label n sits n × yScale above the origin, exactly
     * where scaleY puts y = n.
     */
    private String[] yLabels;

    //坐标原点的XY
    private float originX,originY;
    //坐标刻度的长度
    private float xScale, yScale;
    //X轴、Y轴长度
    private float xLength,yLength;
    // 画笔的宽度
    private float axisStrokeWidth,lineStrokeWidth;
    //标题文本大小
    private float titleTextSize;
    //刻度文本大小
    private float labelTextSize;
    //圆点半径
    private float pointRadius;
    //辅助尺寸
    private float tickLength,gridOffset,arrowSize,labelGapX,labelGapY,titleOffsetY,xLabelOffsetY;

    public LineChartViewItem_rld_project(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels(); // 初始化标签
    }

    public LineChartViewItem_rld_project(Context context) {
        super(context);
        initLabels(); // 初始化标签
    }


    /**
     * The row names are read from resources once, here, so a view keeps the strings of the context
     * it was built with.
     */
    private void initLabels() {
        // X 轴标签
        xLabels = new String[]{
                "0",
                "5",
                "10",
                "15",
                "20",
                "25",
                "30",
                "35",
                "40"
        };

        // Y 轴标签
        yLabels = new String[]{
                "",  // 空标签
                getContext().getString(R.string.djm_rld_record_zxt_mode_01),
                getContext().getString(R.string.djm_rld_record_zxt_mode_02),
                getContext().getString(R.string.djm_rld_record_zxt_mode_03),
                getContext().getString(R.string.djm_rld_record_zxt_mode_04),
                getContext().getString(R.string.djm_rld_record_zxt_mode_05)
        };
    }



    // 初始化画笔
    private void initPaints() {
        // Called from onDraw after every size field is set; run earlier, stroke widths and text
        // sizes here would be zero.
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

        // The stroke width has no effect on the dots in practice: a new Paint fills, so drawCircle
        // paints a solid disc of pointRadius.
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

        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);
    }

    /**
     * With xScale = 0.224 × height the nine labels span 8 × 0.224 = 1.792 × height, ending just
     * inside the 1.865 × height axis.
     */
    private void drawXAxis(Canvas canvas) {
        // 绘制 X 轴
        canvas.drawLine(originX,originY, originX + xLength + tickLength,originY, axisPaint);

        // 绘制 X 轴标签
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, labelPaint);
        }

        //单位向量的箭头
        canvas.drawLine(originX +xLength, originY,originX +xLength-labelGapY, originY -arrowSize,axisPaint);
        canvas.drawLine(originX +xLength, originY +tickLength,originX +xLength-labelGapY, originY +tickLength +arrowSize,axisPaint);

        // 绘制 X 轴标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time),originX +xLength +labelGapX, originY +titleOffsetY,titlePaint);
    }


    private void drawYAxis(Canvas canvas) {
        // 绘制 Y 轴
        canvas.drawLine(originX, originY -yLength -tickLength, originX, originY, axisPaint);

        // 绘制 Y 轴标签
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 avoids drawing a grid line over the x axis. Row 5 sits 0.666 × height
        // above the origin, below the axis top at 0.755 × height, leaving room for the arrow and
        // title.
        for (int i = 1; i < yLabels.length; i++) {
            // Adding labelGapY lowers the baseline so each label sits roughly centered on its grid
            // line.
            canvas.drawText(yLabels[i], originX -labelGapX, originY - i * yScale + labelGapY, labelPaint);
            canvas.drawLine(originX +gridOffset, originY - i * yScale,originX +xLength, originY - i * yScale,gridPaint);
        }

        //单位向量的箭头
        canvas.drawLine(originX,originY -yLength,originX -arrowSize,originY -yLength +labelGapY,axisPaint);
        canvas.drawLine(originX +tickLength,originY -yLength,originX +tickLength +arrowSize,originY -yLength +labelGapY,axisPaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.project),originX,originY -yLength -titleOffsetY,titlePaint);
    }


    /**
     * 描绘阶梯折线：先水平到下一个点的X，再竖直到下一个点的Y
     */
    private void drawLines(Canvas canvas) {
        // Needs two or more points; each pair goes across at the earlier y to the later x, then
        // vertically to the later y. For (0, 1) then (300, 3): along row 1 to the "5" tick, then
        // up to row 3.
        if(points.size()>1)
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()),scaleY(points.get(i - 1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i - 1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()),scaleY(points.get(i - 1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);

            }
    }

    /**
     * 描绘点
     */
    private void drawPoints(Canvas canvas) {
        // Every point gets a dot, including one that is alone and so has no line.
        if(points.size()>0)
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(scaleX(points.get(i).getX()),scaleY(points.get(i).getY()),pointRadius, pointPaint);
            }
    }

    /**
     * 300 units per step, clamped at the axis end: any x above about 2498 (300 × 1.865 / 0.224) is
     * pinned to originX + xLength. Negative x is not clamped.
     */
    public float scaleX(float x) {
        if ((originX +xScale *x /300)>(originX +xLength)) {
            return originX +xLength;
        }
        return originX +xScale *x /300;
    }

    /**
     * One whole y unit per row, so y = 3 lands on the third label. setData caps the top at 5, but
     * negative y still falls below the x axis.
     */
    public float scaleY(float y) {
        return originY - y *yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //------------自适应------------
        float width =getWidth();
        // Only the height sets the layout; width is just logged. The x axis ends about 2.11 ×
        // height from the left edge before its title, so the view needs at least that width to
        // show it.
        float height =getHeight();
        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);

        //坐标轴原点的X坐标
        originX =height *0.249f;
        //坐标轴原点的Y坐标
        originY =height *0.888f;
        //X轴刻度长度
        xScale =height *0.224f;
        //Y轴刻度长度
        yScale =height *0.1332f;
        //X轴长度
        xLength =height *1.865f;
        //Y轴长度
        yLength =height *0.755f;
        //轴线宽度
        axisStrokeWidth =height *0.005f;
        //折线宽度
        lineStrokeWidth =height *0.007f;
        //标题文本大小
        titleTextSize =height *0.099f;
        //刻度文本大小
        labelTextSize =height *0.075f;
        //圆点半径
        pointRadius = height *0.015f;
        //辅助尺寸
        tickLength =height *0.0025f;
        gridOffset =height *0.005f;
        arrowSize = height *0.015f;
        labelGapX =height *0.0249f;
        labelGapY =height *0.0298f;
        titleOffsetY =height *0.0373f;
        xLabelOffsetY =height *0.087f;

        LogUtil.info("XPoint-------------原点的X坐标----------"+originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------"+originY);
        LogUtil.info("XScale-------------X的刻度长度----------"+xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------"+yScale);
        LogUtil.info("XLength------------X轴的长度------------"+xLength);
        LogUtil.info("YLength------------Y轴的长度------------"+yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------"+labelTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------"+pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+tickLength);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+gridOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowSize);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+labelGapX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+labelGapY);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+xLabelOffsetY);


        //------------绘制------------
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Lines first, then dots, so each dot is painted over the line's corners.
        if (points!=null){
            drawLines(canvas);
            drawPoints(canvas);
        }
    }


    /**
     * Keeps the parent's measurement as it is; the chart fits itself to the resulting height in
     * onDraw.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the previous points and still redraws. Otherwise each point is copied
     * into a new Points, so later edits to the caller's list never reach the chart.
     */
    public void setData(List<Points> points) {
        if (points != null) {
            // Y 值最大限制为 5
            List<Points> list =new ArrayList<>();
            for (int i =0;i<points.size();i++){
                // Exactly 5 passes unchanged; only y above 5 is replaced, so (120, 7) is stored as
                // (120, 5) and drawn on the top row. Lower or negative values are kept as given.
                if (points.get(i).getY()<=5f){
                    list.add(new Points(points.get(i).getX(),points.get(i).getY()));
                }else {
                    list.add(new Points(points.get(i).getX(),5f));
                }

            }
            this.points =list;
        }
        invalidate();
    }
}
