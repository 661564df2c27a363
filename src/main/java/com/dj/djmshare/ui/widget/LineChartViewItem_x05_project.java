/*
 * Draws a chart of treatment projects over time: four project names label the Y rows and time runs
 * along X. Every onDraw recomputes the geometry from the view height, rebuilds the paints, draws
 * both axes with labels, row grid lines and titles, and, once setData has supplied points, draws a
 * step line through them and a dot on each. setData copies the points, capping y at 5, so toPixelY
 * maps y = i onto row i. X values map at 300 units per tick and are clamped to the axis end.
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

public class LineChartViewItem_x05_project extends View {

    // 画笔
    private Paint   axisPaint;
    private Paint   gridPaint;
    private Paint   dataPaint;
    private Paint   labelPaint;
    private Paint   titlePaint;
    private Paint   pointPaint;
    // 数据变量
    private String[] xLabels;
    private String[] yLabels;
    /**
     * Null until setData gets a non-null list; onDraw skips all data drawing while it is null.
     */
    private List<Points> showItems; // 绘制数据

    private float xScale;
    private float yScale;
    private float xLength;
    private float yLength;
    private float originX;
    private float originY;
    // 基础变量
    private float tickOffset;   //轴线偏移量px
    private float tickGap;      //网格线起点偏移量px
    private float tickHalfLength; //箭头偏移量px
    private float tickShort; //箭头长度px
    private float labelGap;  //刻度文字偏移量px
    private float unitOffset;   //X轴刻度文字偏移px
    private float axisStrokeWidth;  //轴线宽
    private float dataStrokeWidth;  //折线宽
    private float titleGap;       //标题偏移px
    private float titleTextSize;      //标题文本大小px
    private float labelTextSize;
    private float pointRadius;  //圆点半径px

    public LineChartViewItem_x05_project(Context context) {
        super(context);
        initLabels();
    }

    /**
     * X labels run 0 to 40 in steps of five; Y label 0 is empty and entries 1 to 4 are project
     * names from resources, label i drawn at row i.
     */
    private void initLabels() {
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30", "35", "40"};
        yLabels = new String[]{"", getContext().getString(R.string.djm_x05_Eyes_Brighten), getContext().getString(R.string.djm_x05_Wrinkles_Remove),
                getContext().getString(R.string.djm_x05_Face_Reshape), getContext().getString(R.string.djm_x05_Fascia_Lift)
        };
    }

    /**
     * Rebuilt on every draw since stroke widths and text sizes come from the size fields set in
     * onDraw; gridPaint uses the axis width with a darker color than axisPaint.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        dataPaint = new Paint();
        dataPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        dataPaint.setAntiAlias(true);
        dataPaint.setStrokeWidth(dataStrokeWidth);
        dataPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        dataPaint.setFilterBitmap(false);

        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(dataStrokeWidth);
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

    // 绘制X轴
    private void drawXAxis(Canvas canvas) {
        // The axis line runs tickOffset past the arrow tip.
        canvas.drawLine(originX, originY, originX + xLength + tickOffset, originY, axisPaint);
        // Alignment is set before each use because drawYAxis switches labelPaint to RIGHT; CENTER
        // puts each label centered under its tick.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // 刻度
            canvas.drawText(xLabels[i], originX + i * xScale, originY + unitOffset, labelPaint);
        }
        // Two arrowhead strokes; the lower one starts tickOffset below the axis.
        canvas.drawLine(originX + xLength, originY, originX + xLength - tickShort, originY - tickHalfLength, axisPaint);
        canvas.drawLine(originX + xLength, originY + tickOffset, originX + xLength - tickShort, originY + tickOffset + tickHalfLength, axisPaint);

        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelGap, originY + titleGap, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength - tickOffset, originX, originY, axisPaint);

        // RIGHT alignment makes each project name end labelGap left of the axis.
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 skips the empty label and the grid line that would lie on the X axis.
        for (int i = 1; i < yLabels.length; i++) {
            // 刻度
            canvas.drawText(yLabels[i], originX - labelGap, originY - i * yScale + tickShort, labelPaint);
            // 刻度线
            canvas.drawLine(originX + tickGap, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }
        canvas.drawLine(originX, originY - yLength, originX - tickHalfLength, originY - yLength + tickShort, axisPaint);
        canvas.drawLine(originX + tickOffset, originY - yLength, originX + tickOffset + tickHalfLength, originY - yLength + tickShort, axisPaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.project), originX, originY - yLength - titleGap, titlePaint);
    }

    //将数据点的值映射到X轴，Y轴像素刻度坐标
    public float toPixelX(float x) {
        // 300 x units per tick, clamped to the axis end; at vh = 400, x = 1500 gives 99.6 + 89.6 ×
        // 5 = 547.6 (label "25"), and x = 20000 is held at 845.6.
        float pixelX = originX + (xScale * x / 300);
        if (pixelX > originX + xLength) {
            pixelX = originX + xLength;
        }

        return pixelX;
    }

    public float toPixelY(float y) {
        // One y unit per row with no clamping; at vh = 400, y = 2 gives 355.2 - 133.2 = 222.0, and
        // the capped y = 5 lands 333 px above the origin, past the axis top at 302 px.
        float pixelY = originY - (y * yScale);

        return pixelY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float vw = getWidth();
        float vh = getHeight();
        /********************************************输出实测宽高*************************************************************/
        LogUtil.debug("getWidth-----------" + vw);
        LogUtil.debug("getHeight----------" + vh);
        /*******************************************平面坐标系轴的原点坐标、刻度长度、轴的长度***************************************/
        originX = vh * 0.249f;//原点的X坐标
        originY = vh * 0.888f;//原点的Y坐标
        xScale = vh * 0.224f;//X的刻度长度

        yScale = vh * 0.1665f;//Y的刻度长度
        xLength = vh * 1.865f;// X轴的长度
        yLength = vh * 0.755f;//Y轴的长度

         /****************************************************线条的宽度*********************************************************/
        axisStrokeWidth = vh * 0.005f;//轴线宽度
        dataStrokeWidth = vh * 0.007f;//折线宽度
         /****************************************************刻度及其相关文本大小*********************************************************/
        titleTextSize = vh * 0.099f;
        labelTextSize = vh * 0.075f; //刻度文本大小
        pointRadius = vh * 0.015f;
         /****************************************************其他辅助尺寸*********************************************************/
        tickOffset = vh * 0.0025f;//辅助尺寸1
        tickGap = vh * 0.0050f;
        tickHalfLength = vh * 0.015f;//箭头偏移量
        labelGap = vh * 0.0249f;
        tickShort = vh * 0.0298f;
        titleGap = vh * 0.0373f;
        unitOffset = vh * 0.087f;//X轴刻度文字偏移

        /**************************生命周期ondraw打印查看*********************************/
        LogUtil.debug("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.debug("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.debug("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.debug("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.debug("XLength------------X轴的长度------------" + xLength);
        LogUtil.debug("YLength------------Y轴的长度------------" + yLength);

        LogUtil.debug("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.debug("strokeWidth_02-----折线宽度-------------" + dataStrokeWidth);

        LogUtil.debug("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.debug("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.debug("textSize_03--------圆点半径-------------" + pointRadius);

        LogUtil.debug("auxiliarySize_01--------辅助尺寸--------" + tickOffset);
        LogUtil.debug("auxiliarySize_02--------辅助尺寸--------" + tickGap);
        LogUtil.debug("auxiliarySize_06--------辅助尺寸--------" + tickHalfLength);
        LogUtil.debug("auxiliarySize_10--------辅助尺寸--------" + labelGap);
        LogUtil.debug("auxiliarySize_12--------辅助尺寸--------" + tickShort);
        LogUtil.debug("auxiliarySize_15--------辅助尺寸--------" + titleGap);
        LogUtil.debug("auxiliarySize_35--------辅助尺寸--------" + unitOffset);

        // Paints must follow the size computation above, since they copy the widths and text sizes
        // at creation.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);

        // Both data passes call showItems.size(), so they only run once setData has stored a list.
        if (showItems != null) {
            drawDataLines(canvas);
            drawPoints(canvas);
        }
    }


    /**
     * Step line: for each consecutive pair, a horizontal run at the earlier row to the later time,
     * then a vertical run to the later row; fewer than two points draw nothing.
     */
    private void drawDataLines(Canvas canvas) {

        if (showItems.size() > 1) {
            for (int i = 1; i < showItems.size(); i++) {
                canvas.drawLine(toPixelX(showItems.get(i - 1).getX()), toPixelY(showItems.get(i - 1).getY()), toPixelX(showItems.get(i).getX()), toPixelY(showItems.get(i - 1).getY()), dataPaint);
                canvas.drawLine(toPixelX(showItems.get(i).getX()), toPixelY(showItems.get(i - 1).getY()), toPixelX(showItems.get(i).getX()), toPixelY(showItems.get(i).getY()), dataPaint);
            }
        }
    }

    /**
     * One dot per point, drawn after the lines so the dots sit on top; an empty list draws
     * nothing.
     */
    private void drawPoints(Canvas canvas) {

        if (showItems.size() > 0) {
            for (int i = 0; i < showItems.size(); i++) {

                canvas.drawCircle(toPixelX(showItems.get(i).getX()), toPixelY(showItems.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public LineChartViewItem_x05_project(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * Builds a new list of new Points, so later changes to the caller's list do not reach the
     * chart; a null argument keeps the current list but still triggers a redraw.
     */
    public void setData(List<Points> items) {

        if (items!= null){
            List<Points>pointses=new ArrayList<>();
            for (int i  =0 ;i<items.size();i++){
                // E.g. y = 3 is kept and y = 7 is stored as 5.
                if (items.get(i).getY()<=5){
                    pointses.add(new Points(items.get(i).getX(),items.get(i).getY()));
                }else {
                    pointses.add(new Points(items.get(i).getX(),5));
                }
            }
            showItems=pointses;

        }
        invalidate();
    }
}
