/*
 * Draws a step-shaped chart over time labels 0 to 40, with four text-labelled rows up the left
 * side. setData copies the given points, capping each y at 5, and requests a redraw. onDraw
 * derives every size from the view's height, rebuilds the paints with them, draws both axes and
 * the grid rows, then the step line and a dot on each point. scaleX and scaleY turn data values
 * into pixels with the sizes of the current draw.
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

public class LineChartViewItem_dkm1_project extends View {

    /**
     * 尺寸参数
     */
    private float originX;              // 原点X坐标
    private float originY;              // 原点Y坐标
    private float xScale;               // X轴刻度长度
    private float yScale;               // Y轴刻度长度
    private float xLength;              // X轴长度

    private float yLength;              // Y轴长度
    private float axisStrokeWidth;      // 坐标轴线宽度
    private float lineStrokeWidth;      // 折线宽度
    private float titleTextSize;        // 坐标轴标题文本大小
    private float labelTextSize;        // 刻度文本大小

    private float pointRadius;          // 点的半径
    private float axisOffset;           // 坐标轴线延伸长度
    private float gridOffset;           // 网格线起点偏移
    private float xLabelOffset;         // X轴刻度文字偏移
    /**
     * Arrowhead reach across its axis; arrowWidth is the reach along it and also lowers each y
     * label's baseline.
     */
    private float arrowSize;
    /**
     * Horizontal gap between the y axis and its right-aligned labels, and between the x axis end
     * and its title.
     */
    private float labelGapX;
    private float arrowWidth;
    /**
     * Vertical gap below the x axis for its title and above the y axis top for its title.
     */
    private float titleGap;

    /**
     * 文本参数
     */
    private String[] xLabels;   // X轴刻度标签
    private String[] yLabels;   // Y轴刻度标签

    /**
     * 画笔
     */
    private Paint axisPaint;        //坐标轴画笔
    private Paint linePaint;        //折线画笔
    private Paint gridPaint;        //网格画笔
    private Paint pointPaint;       //点画笔
    private Paint labelPaint;       //刻度画笔
    private Paint titlePaint;       //标题画笔

    /**
     * 折线数据源
     */
    private List<Points> points;


    public LineChartViewItem_dkm1_project(Context context) {
        super(context);
        initLabels();//初始化刻度数据
    }

    public LineChartViewItem_dkm1_project(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();//初始化刻度数据
    }

    /**
     * The nine x labels are 5 apart and placed one xScale apart; yLabels index 0 is empty and
     * skipped by drawYAxis, leaving four labelled rows.
     */
    private void initLabels() {
        xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30", "35", "40"};
        yLabels = new String[]{"", getContext().getString(R.string.djm_dkm1_record_zxt_mode_01), getContext().getString(R.string.djm_dkm1_record_zxt_mode_02), getContext().getString(R.string.djm_dkm1_record_zxt_mode_03), getContext().getString(R.string.djm_dkm1_record_zxt_mode_04)};
    }

    /**
     * Sizes are read from the fields when each paint is created, so this runs in onDraw after they
     * are set; the constructors never call it, and the paints stay null until the first draw.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        //辅助网格画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(axisStrokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        //折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));//蓝色
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        //点画笔
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));//橙色
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

        //坐标字体画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        //刻度字体画笔
        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        labelPaint.setFilterBitmap(false);

    }

    /**
     * Labels are centered on their ticks; the last one, index 8, sits at 8 * 0.224h = 1.792h,
     * short of the 1.865h axis end where the arrowhead and the title go.
     */
    private void drawXAxis(Canvas canvas) {

        canvas.drawLine(originX, originY, originX + xLength + axisOffset, originY, axisPaint);

        //画刻度
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, labelPaint);
        }

        //画箭头
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - arrowSize, axisPaint);
        // The lower stroke starts axisOffset below the axis line, so the arrowhead is not quite
        // symmetric.
        canvas.drawLine(originX + xLength, originY + axisOffset, originX + xLength - arrowWidth, originY + axisOffset + arrowSize, axisPaint);

        //画标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + labelGapX, originY + titleGap, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {

        canvas.drawLine(originX, originY - yLength - axisOffset, originX, originY, axisPaint);

        //画刻度
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {  //Y轴只有yLabels.length个刻度，没有0，所以从1开始
            // With height 200, rows are 26.64 px apart, so row 4 is 106.56 px above the origin and
            // under the 151 px axis top.
            canvas.drawText(yLabels[i], originX - labelGapX, originY - yScale * i + arrowWidth, labelPaint);
            canvas.drawLine(originX + gridOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        //画箭头
        canvas.drawLine(originX, originY - yLength, originX - arrowSize, originY - yLength + arrowWidth, axisPaint);
        canvas.drawLine(originX + axisOffset, originY - yLength, originX + axisOffset + arrowSize, originY - yLength + arrowWidth, axisPaint);

        //画标题
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.project), originX, originY - yLength - titleGap, titlePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widthSize = getWidth();
        float heightSize = getHeight();

        LogUtil.info("getWidth-----------"+widthSize);
        LogUtil.info("getHeight----------"+heightSize);

        originX = heightSize * (0.249f);     //原点X坐标
        originY = heightSize * (0.888f);   //原点Y坐标
        xScale = heightSize * (0.224f);      //X轴刻度长度
        yScale = heightSize * (0.1332f);    //Y轴刻度长度
        xLength = heightSize * (1.865f);    //X轴总长度
        yLength = heightSize * (0.755f);    //Y轴总长度
        axisStrokeWidth = heightSize * (0.005f);    //轴线宽度
        lineStrokeWidth = heightSize * (0.007f);   //折线宽度
        titleTextSize = heightSize * (0.099f);     //标题文本大小
        labelTextSize = heightSize * (0.075f);     //刻度文本大小
        pointRadius = heightSize * (0.015f);       //点的半径

        axisOffset = heightSize * (0.0025f);          //辅助尺寸
        gridOffset = heightSize * (0.005f);         //辅助尺寸
        labelGapX = heightSize * (0.0249f);     //辅助尺寸
        arrowSize = heightSize * (0.015f);         //辅助尺寸
        arrowWidth = heightSize * (0.0298f);        //辅助尺寸
        titleGap = heightSize * (0.0373f);          //辅助尺寸
        xLabelOffset = heightSize * (0.087f);          //辅助尺寸


        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOffset);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowSize);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelGapX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleGap);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

        // Rebuilt every draw so strokes and text sizes follow the sizes just computed.
        initPaints();

        //画坐标轴X轴和Y轴
        drawXAxis(canvas);
        drawYAxis(canvas);

        //画点，线
        if (points != null) {
            drawPolyline(canvas);
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    /**
     * One dot per point, so a single point still shows although drawPolyline needs two.
     */
    private void drawPoints(Canvas canvas) {
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), pointRadius, pointPaint);
            }
        }

    }

    /**
     * Each pair is joined as a step: flat at the earlier row up to the later x, then straight to
     * the later row. Example: (0, 1) then (300, 3) runs flat along row 1 for one x step, then
     * rises to row 3.
     */
    private void drawPolyline(Canvas canvas) {
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i-1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i-1).getY()), linePaint);
                canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i-1).getY()), scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * Maps x at 300 units per xScale, or 60 units per label unit: x = 900 lands under label "15".
     * Results past the axis end are pinned there, which starts at about 2498 units (1.865 / 0.224
     * * 300).
     */
    public float scaleX(float x) {
        float scaleX = originX + xScale * x / (60 * 5);
        if (scaleX > originX + xLength) {
            scaleX = originX + xLength;
        }
        return scaleX;
    }

    /**
     * One grid row per unit, unclamped here; setData caps values at 5, which reaches 5 * 0.1332h =
     * 0.666h above the origin, inside the 0.755h axis.
     */
    public float scaleY(float y) {
        return originY - y * yScale;
    }

    /**
     * Builds a new list of new points, replacing any y above 5 with 5, so the caller's list is
     * neither changed nor kept. A null list leaves the current points in place but still redraws.
     */
    public void setData(List<Points> list) {
        if (list != null) {
            List<Points> li = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getY() <= 5) {
                    li.add(new Points(list.get(i).getX(), list.get(i).getY()));
                } else {
                    li.add(new Points(list.get(i).getX(), 5));
                }
            }
            this.points = li;
        }
        invalidate();//刷新
    }


}
