/*
 * Draws a step chart with a three-level Y axis and a time axis labelled 0 to 30, and marks each
 * data point with a dot. onDraw first recomputes every size and offset as a fraction of the view
 * height. It then rebuilds the paints from those sizes and draws the axes and grid, then the step
 * line and the dots. This order puts the data on top of the grid. setData supplies the list of
 * points and asks for a redraw, and until a non-null list arrives only the axes and grid are
 * drawn.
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

public class LineChartViewItem_k66_mode extends View {

    // X轴标签垂直偏移
    private float xLabelOffsetY;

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
     * X labels are drawn one per xScale step from the origin, so after scaleX the label at index i
     * sits where data X equals 300 times i.
     */
    private String[] xLabels;
    /**
     * Index 0 is empty and the drawing loop skips it, so no label or grid line is placed at the
     * origin; levels 1 to 3 each get a label and a grid line.
     */
    private String[] yLabels;

    // 轴线画笔
    private Paint axisPaint;

    // 网格线画笔
    private Paint gridPaint;

    // 曲线画笔
    private Paint linePaint;

    //点画笔
    private Paint pointPaint;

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

    // 圆点半径
    private float pointRadius;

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

    /**
     * Only the labels are set here; the geometry fields stay zero and the paints stay null until
     * the first onDraw fills them.
     */
    public LineChartViewItem_k66_mode(Context context) {
        super(context);
        initLabels();

    }

    /**
     * Dots use the same mapping as the step line, so each dot sits on a corner of the line; an
     * empty list draws nothing, and a null list never gets here because onDraw checks it.
     */
    private void drawPoints(Canvas canvas) {
        if (dataPoints.size() > 0) {
            for (int i = 0; i < dataPoints.size(); i++) {
                canvas.drawCircle(scaleX(dataPoints.get(i).getX()), scaleY(dataPoints.get(i).getY()), pointRadius, pointPaint);
            }
        }
    }

    /**
     * 绘制曲线
     */

    private void drawStepLines(Canvas canvas) {
        // Each pair of neighbouring points gives two segments: a horizontal run at the earlier
        // point's level out to the later point's X, then a vertical jump to the later level. For
        // (0,1) then (600,2), that is a run at level 1 from X 0 to 600, then a rise at 600 from
        // level 1 to 2. Points are joined in list order, not sorted by X, and fewer than two
        // points draw no line.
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
        yLabels = new String[]{"", "一", "二", "三"};
    }

    //初始化画笔相关设置
    private void initPaints() {

        // Paints are created again on every draw because their stroke widths and text sizes come
        // from the height-based values set in onDraw.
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
        // LIGHTEN keeps the lighter of the paint colour and the pixels already drawn wherever they
        // overlap.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);

        //圆点画笔
        pointPaint = new Paint();
        pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(lineStrokeWidth);
        pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        pointPaint.setFilterBitmap(false);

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

        // The axis runs arrowOffset past xLength so its end meets the two arrowhead strokes drawn
        // below.
        canvas.drawLine(originX, originY, originX + xLength + arrowOffset, originY, axisPaint);

        scaleTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            // Labels are centred under each tick and drawn xLabelOffsetY below the axis; with
            // height 100, label "5" is centred at x 24.9 + 27.4 = 52.3.
            canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffsetY, scaleTextPaint);
        }

        //绘制上刻度线
        canvas.drawLine(originX + xLength, originY, originX + xLength - yLabelOffset, originY - arrowSize, axisPaint);
        //绘制下刻度线
        canvas.drawLine(originX + xLength, originY + arrowOffset, originX + xLength - yLabelOffset, originY + arrowOffset + arrowSize, axisPaint);

        // Left alignment starts the title xTitleOffset past the axis end, so the text stays clear
        // of the arrowhead.
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength + xTitleOffset, originY + titleOffsetY, titleTextPaint);

    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {

        // The axis starts arrowOffset above the top so it meets the arrowhead strokes.
        canvas.drawLine(originX, originY - yLength - arrowOffset, originX, originY, axisPaint);

        scaleTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Each level draws its label right-aligned xTitleOffset to the left of the axis and
        // shifted down by yLabelOffset so the text sits about level with its line. It then draws a
        // grid line from just right of the axis to the end of the X axis.
        for (int i = 1; i < yLabels.length; i++) {
            canvas.drawText(yLabels[i], originX - xTitleOffset, originY - i * yScale + yLabelOffset, scaleTextPaint);
            canvas.drawLine(originX + yTickOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }

        //绘制左刻度线
        canvas.drawLine(originX, originY - yLength, originX - arrowSize, originY - yLength + yLabelOffset, axisPaint);
        //绘制右刻度线
        canvas.drawLine(originX + arrowOffset, originY - yLength, originX + arrowOffset + arrowSize, originY - yLength + yLabelOffset, axisPaint);

        // The Y title is centred on the axis and placed titleOffsetY above its top.
        titleTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_record_line_program), originX, originY - yLength - titleOffsetY, titleTextPaint);

    }

    //X轴坐标系转换
    public float scaleX(float x) {
        // 300 data units span one label step; with height 100, xScale is 27.4, so x = 600 maps to
        // 24.9 + 54.8 = 79.7. Results past the end of the X axis are clamped to it, which with
        // height 100 means any x above about 2042.
        float fx = originX + x * xScale / 300;
        return fx > originX + xLength ? originX + xLength : fx;
    }

    //Y轴坐标系的转换
    public float scaleY(float y) {
        // One data unit is one grid step upward; with height 100, y = 2 maps to 88.8 - 37.7 =
        // 51.1. Y is not clamped.
        return originY - y * yScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is only logged, because the whole layout scales with height alone. The X axis ends
        // at 2.114 times the height, with the title after it.
        float width = this.getWidth();
        float height = this.getHeight();

        LogUtil.d("getWidth-----------" + width);
        LogUtil.d("getHeight----------" + height);

        // With height 100 this gives the origin (24.9, 88.8), X ticks every 27.4, Y levels every
        // 18.85, and axes 186.5 wide and 75.5 tall.
        originX = height * 0.249f;//原点的X坐标
        originY = height * 0.888f;//原点的Y坐标
        xScale = height * 0.274f;//X的刻度长度
        yScale = height * 0.1885f;//Y的刻度长度
        xLength = height * 1.865f;//X轴的长度
        yLength = height * 0.755f;//Y轴的长度

        axisStrokeWidth = height * 0.005f;//轴线宽度
        lineStrokeWidth = height * 0.007f;//折线宽度

        titleTextSize = height * 0.099f;//时间，强度文本大小
        scaleTextSize = height * 0.075f;//刻度文本大小
        pointRadius = height * 0.015f;//圆点半径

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
        LogUtil.d("textSize_03--------圆点半径-------------" + pointRadius);
        LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + arrowOffset);
        LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + yTickOffset);
        LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowSize);
        LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + xTitleOffset);
        LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + yLabelOffset);
        LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);

        // This must run after the sizes above are set; if it ran earlier, the paints would get
        // zero widths and text sizes.
        initPaints();

        //绘制X轴
        drawXAxis(canvas);

        //绘制Y轴
        drawYAxis(canvas);

        //绘制曲线
        if (dataPoints != null) {
            // Steps are drawn before dots so the dots cover the line corners.
            drawStepLines(canvas);
            drawPoints(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null argument keeps the current list but still triggers a redraw. The list is stored by
     * reference, so later changes to it show on the next redraw.
     */
    public void setData(List<Points> data) {
        if (data != null) {
            dataPoints = data;
        }
        invalidate();
    }

    public LineChartViewItem_k66_mode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

}
