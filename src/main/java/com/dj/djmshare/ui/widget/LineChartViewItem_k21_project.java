/*
 * Draws a stepped line of mode levels over time on fixed axes and a grid whose sizes are all
 * fractions of the view's height. setData caps incoming Y values at 5, copies them into a fresh
 * list and requests a redraw. onDraw then sets the layout fields, builds the paints from those
 * fields, draws both axes with their labels and grid, and, when data exists, draws the step line
 * and then the dots. scaleX and scaleY turn data values into pixels from the same layout fields,
 * so their results only match the chart after a draw has run.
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

public class LineChartViewItem_k21_project extends View {
    /**
     * Pixel length of the X axis, which is also the right-hand limit for scaleX and for the grid
     * lines.
     */
    private float xLength;
    private float pointRadius;
    private float axisPadding;
    private float yTickOffset;
    private float arrowWidth;
    private float labelGap;
    private float arrowLength;
    private float titleOffset;

    private float originX, originY; // 原点坐标（左下角）
    private float yLength, yScale;  // Y轴参数
    /**
     * Pixel distance between adjacent X labels; scaleX maps 300 data units onto one such step.
     */
    private float xScale;
    private Paint axisPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint tickPaint;
    private String[] xLabels;
    private String[] yLabels;
    /**
     * Stays null until setData receives a non-null list; onDraw skips the line and dot drawing
     * while it is null.
     */
    private List<Points> points;
    /**
     * These sizes are zero until onDraw sets them, and initPaints reads them, so the paints must
     * be built after the layout is computed.
     */
    private float axisStrokeWidth, lineStrokeWidth, titleTextSize, tickTextSize;
    private Paint gridPaint;
    private Paint pointPaint;
    private float labelOffset;

    public LineChartViewItem_k21_project(Context context) {
        super(context);
        // Labels are built once here because they read string resources through the context; the
        // other constructor does the same.
        initLabels();
    }
    /**
     * Draws one circle per point, with radius pointRadius, at the scaled position; onDraw calls
     * this after drawLines so the dots sit on top of the line.
     */
    private void drawPoints(Canvas canvas) {
        //画点
        if (points.size()>0){

            for (int i=0;i<points.size();i++){
                canvas.drawCircle(scaleX(points.get(i).getX()),scaleY(points.get(i).getY()),pointRadius,pointPaint);
            }
        }

    }
    /**
     * Each consecutive pair gives two segments: a horizontal one at the previous Y from the
     * previous X to the current X, then a vertical one at the current X from the previous Y to the
     * current Y. For example, (0,1) then (600,3) draws across level 1 from originX to
     * originX+2*xScale, then up to level 3. Fewer than two points draws nothing.
     */
    private void drawLines(Canvas canvas) {
        //阶梯折线
        if (points.size()>1){
            for (int i=1;i<points.size();i++){
                //画线
                canvas.drawLine(scaleX(points.get(i-1).getX()),scaleY(points.get(i-1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i-1).getY()),linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()),scaleY(points.get(i-1).getY()),scaleX(points.get(i).getX()),scaleY(points.get(i).getY()),linePaint);

            }
        }
    }
    private void initLabels() {
        // Nine labels placed at i*xScale; the last sits at 8*0.224h = 1.792h, inside the 1.865h
        // axis.
        xLabels = new String[]{"0", "5", "10", "15", "20","25", "30", "35", "40"};
        // Index 0 stays blank because drawYAxis starts at 1; labels 1 to 4 line up with scaleY
        // values 1 to 4.
        yLabels = new String[]{"",  getContext().getString(R.string.djm_k21_record_zxt_mode_01), getContext().getString(R.string.djm_k21_record_zxt_mode_02),getContext().getString(R.string.djm_k21_record_zxt_mode_03),getContext().getString(R.string.djm_k21_record_zxt_mode_04)};

    }

    /**
     * A new set of Paint objects is created on every call, with colors read from resources.
     */
    private void initPaints() {
        //坐标轴
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));
        //网格线
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));
        //画线
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);
        //画点
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);
        //坐标轴
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);
        //刻度
        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);
    }
    private void drawXAxis(Canvas canvas) {
        // 主轴线
        canvas.drawLine(originX, originY, originX + xLength+axisPadding, originY, axisPaint);

        // 刻度和标签
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            float x = originX + i * xScale ;
            canvas.drawText(xLabels[i], x, originY+labelOffset, tickPaint);
        }

        // 箭头
        canvas.drawLine(originX + xLength , originY, originX + xLength -arrowLength, originY -arrowWidth, axisPaint);
        canvas.drawLine(originX + xLength, originY+axisPadding, originX + xLength -arrowLength, originY+axisPadding+arrowWidth, axisPaint);

        // 标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelGap, originY + titleOffset, titlePaint);
    }
    private void drawYAxis(Canvas canvas) {
        // 主轴线
        canvas.drawLine(originX, originY -yLength-axisPadding, originX, originY, axisPaint);

        // 刻度和标签
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 leaves the origin unlabelled and draws grid lines for levels 1 to 4 only.
        for (int i = 1; i < yLabels.length; i++) {
            float y = originY - i * yScale;
            // arrowLength is reused here as a baseline offset that moves each label down toward
            // its grid line.
            canvas.drawText(yLabels[i], originX - labelGap, y + arrowLength, tickPaint); // 校正垂直位置
            //画坐标系的网格
            canvas.drawLine(originX + yTickOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        // 箭头
        canvas.drawLine(originX, originY -yLength, originX - arrowWidth, originY -yLength + arrowLength, axisPaint);
        canvas.drawLine(originX+axisPadding, originY -yLength, originX + arrowWidth+axisPadding, originY -yLength + arrowLength, axisPaint);

        // 标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.project), originX, originY -yLength-titleOffset, titlePaint);
    }

    /**
     * Divides by 300 so that x=600 maps to originX+2*xScale, under the "10" label. Anything past
     * xLength/xScale*300, about 2498 units, is pinned to the axis end. Negative x is not clamped
     * and lands left of the origin.
     */
    public float scaleX(float x){
        float max=xScale*x/300f+ originX;
        return max>originX+xLength?originX+xLength:max;
    }
    /**
     * No clamping happens here. setData caps Y at 5, which maps to 5*0.1332h = 0.666h above the
     * origin: higher than the top grid line at level 4 but still below the axis top at 0.755h.
     * Negative values fall below the X axis.
     */
    public float scaleY(float y){

        return originY -y*yScale;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is only logged; the whole layout scales with height. For a height of 200, the
        // origin is (49.8, 177.6), xScale is 44.8, yScale is 26.64, and the X axis runs to 422.8
        // before its title.
        float width=getWidth();
        float height=getHeight();
        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);
        originX = height*0.249f;
        originY = height*0.888f;
        xScale=height*0.224f;
        yScale = height*0.1332f;
        xLength=1.865f*height;
        yLength=0.755f*height;
        axisStrokeWidth=0.005f*height;
        lineStrokeWidth=0.007f*height;
        titleTextSize=0.099f*height;
        tickTextSize=0.075f*height;
        pointRadius=0.015f*height;
        axisPadding=0.0025f*height;
        yTickOffset=0.005f*height;
        arrowWidth=0.015f*height;
        labelGap=0.0249f*height;
        arrowLength=0.0298f*height;
        titleOffset=0.0373f*height;
        labelOffset=0.087f*height;
        LogUtil.info("XPoint-------------原点的X坐标----------"+originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------"+originY);
        LogUtil.info("XScale-------------X的刻度长度----------"+xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------"+yScale);
        LogUtil.info("XLength------------X轴的长度------------"+xLength);
        LogUtil.info("YLength------------Y轴的长度------------"+yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---"+titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------"+tickTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------"+pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+axisPadding);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+yTickOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+labelGap);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+labelOffset);
        // This must come after the size fields are set, because the stroke widths and text sizes
        // are read here.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        // drawLines and drawPoints dereference points, so both are skipped until setData has
        // stored a list.
        if (points!=null){
            drawLines(canvas);
            drawPoints(canvas);
        }



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public LineChartViewItem_k21_project(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Each point is copied into a new Points with the same X and a Y capped at 5, so later changes
     * to the caller's list are not drawn. A null list keeps the previous data but still redraws;
     * an empty list draws no line and no dots.
     */
    public void setData(List<Points> list) {
        if (list!=null){
            // Y值超过5时按5显示
            List<Points> pointsList=new ArrayList<>();
            for (int i=0;i<list.size();i++){
                if (list.get(i).getY()<=5){
                    pointsList.add(new Points(list.get(i).getX(), list.get(i).getY()));
                }else{
                    pointsList.add(new Points(list.get(i).getX(),5f));
                }
            }
            points=pointsList;
        }
        // Triggers onDraw, which recomputes the layout and paints before drawing the new data.
        invalidate();
    }
}
