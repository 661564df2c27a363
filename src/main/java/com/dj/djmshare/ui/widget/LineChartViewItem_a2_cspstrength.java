/*
 * Draws a step chart of a list of points on a fixed grid: X labels run from 0 to 300 in steps of
 * 50, Y labels from 2 to 10 in steps of 2, with arrowed axes and titles. Each onDraw first
 * recomputes every size from the view's height. It then builds the paints from those sizes and
 * draws the X axis, then the Y axis with its grid lines, then the data if any is set. setData
 * stores the list and requests a redraw, and toPixelX and toPixelY map values into the frame that
 * the latest onDraw set up.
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

public class LineChartViewItem_a2_cspstrength extends View {

    private float originX;//原点X坐标
    private float originY;//原点Y坐标
    private float xScale;//X轴刻度间距
    private float yScale;//Y轴刻度间距
    private float xLength;//X轴的长度
    private float yLength;//Y轴的长度
    private float strokeWidth;//线条宽度
    private float lineStrokeWidth;//折线宽度
    private float titleTextSize;//时间，强度文本大小

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;//数据线
    private Paint titlePaint;//标题画笔
    private Paint xLabelPaint;//坐标轴刻度标签画笔

    private float labelTextSize;//刻度文本大小
    private float axisTickLength;  //轴线延伸及箭头偏移量
    private float gridOffset;   //网格线起点的偏移量
    private float arrowLength;  //箭头的长度
    private float arrowWidth;  //箭头的宽度
    private float labelSpacing; //标签与坐标轴之间的间距
    private float titleOffset; //标题距离坐标轴的偏移
    private float labelOffsetY; //X轴标签距离坐标轴的偏移

    /**
     * Label i is drawn at originX + i * xScale, so the seven entries span six tick gaps.
     */
    private String[] xLabels;   //X轴的定值  0,50,100,150,200,250,300
    /**
     * Index 0 is empty and the Y loop starts at 1, so entry i sits on grid line i and the origin
     * gets no Y label.
     */
    private String[] yLabels;   //Y轴的定值  ，2,4,6,8,10

    /**
     * Stays null until setData gets a non-null list; onDraw skips the data line while it is null.
     */
    private List<Points> data;

    public LineChartViewItem_a2_cspstrength(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_a2_cspstrength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    private void initLabels() {
        xLabels = new String[]{"0", "50", "100", "150", "200", "250", "300"};
        // 初始化Y轴标签（2-10）
        yLabels = new String[]{"", "2", "4", "6", "8", "10"};
    }

    /**
     * Reads the size fields, so it must run after onDraw sets them; it runs on every draw, making
     * new Paint objects each frame.
     */
    private void initPaints() {
        // 坐标轴画笔
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(strokeWidth);
        axisPaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF878787));

        // 网格线画笔
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF424242));

        // 数据线画笔
        linePaint = new Paint();
        linePaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);//取消位图的抗锯齿

        // 标题画笔
        titlePaint = new Paint();
        titlePaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);

        // 刻度标签画笔，X轴与Y轴共用
        xLabelPaint = new Paint();
        xLabelPaint.setColor(this.getContext().getResources().getColor(R.color.DJM_C_FF999999));
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setTextSize(labelTextSize);
        xLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xLabelPaint.setFilterBitmap(false);
    }

    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + xLength + axisTickLength, originY, axisPaint);
        // xLabelPaint is shared with drawYAxis, which switches it to RIGHT, so the alignment is
        // reset here before drawing.
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length; i++) {
            float x = originX + i * xScale;
            canvas.drawText(xLabels[i], x, originY + labelOffsetY, xLabelPaint);
        }
        // Two short strokes at the axis end form the arrow head, each slanting back by arrowWidth
        // and away from the axis by arrowLength.
        canvas.drawLine(originX + xLength, originY, originX + xLength - arrowWidth, originY - arrowLength, axisPaint);
        canvas.drawLine(originX + xLength, originY + axisTickLength, originX + xLength - arrowWidth, originY + axisTickLength + arrowLength, axisPaint);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_jbs_record_Times), originX + xLength + labelSpacing, originY + titleOffset, titlePaint);
    }

    private void drawYAxis(Canvas canvas) {
        canvas.drawLine(originX, originY - yLength - axisTickLength, originX, originY, axisPaint);
        xLabelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i < yLabels.length; i++) {
            // Text is drawn on its baseline, so moving it down by arrowWidth brings the label next
            // to its grid line instead of above it.
            float y = originY - i * yScale + arrowWidth;
            canvas.drawText(yLabels[i], originX - labelSpacing, y, xLabelPaint);
            canvas.drawLine(originX + gridOffset, originY - i * yScale, originX + xLength, originY - i * yScale, gridPaint);
        }
        canvas.drawLine(originX, originY - yLength, originX - arrowLength, originY - yLength + arrowWidth, axisPaint);
        canvas.drawLine(originX + axisTickLength, originY - yLength, originX + axisTickLength + arrowLength, originY - yLength + arrowWidth, axisPaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_z1_record_Strength), originX, originY - yLength - titleOffset, titlePaint);
    }

    /**
     * Draws steps: for each consecutive pair, a horizontal segment at the earlier Y out to the
     * later X, then a vertical one to the later Y. For (0, 2) then (50, 6), it runs along the "2"
     * grid line from the Y axis to below the "50" label, then up to the "6" grid line. Points are
     * joined in list order.
     */
    private void drawDataLine(Canvas canvas) {
        // 至少需要两个点才能绘制线条
        if (data.size() > 1) {
            for (int i = 1; i < data.size(); i++) {
                // 转换坐标到屏幕像素
                float startX = toPixelX(data.get(i - 1).getX());
                float startY = toPixelY(data.get(i - 1).getY());
                // 绘制阶梯折线：先水平，再垂直
                canvas.drawLine(startX, startY, toPixelX(data.get(i).getX()), toPixelY(data.get(i - 1).getY()), linePaint);
                canvas.drawLine(toPixelX(data.get(i).getX()), toPixelY(data.get(i - 1).getY()), toPixelX(data.get(i).getX()), toPixelY(data.get(i).getY()), linePaint);
            }
        }
    }

    /**
     * 设置点的横坐标,坐标点的横坐标：1-300（对应刻度线：0至300，间隔50）
     */
    public float toPixelX(float x) {
        x = x > 300 ? 300 : x;
        float startX = xScale * x / 50.0f + originX;
        float maxX = startX > (originX + xLength) ? (originX + xLength) : startX;
        return maxX;
    }

    /**
     * 修改点的纵坐标,坐标点的纵坐标：1-10（对应刻度线：2至10，间隔2）
     */
    public float toPixelY(float y) {
        y = y > 10 ? 10 : y;
        float startY = originY - (y / 2) * yScale;
        return startY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 测量视图的宽度和高度
        float width = this.getWidth();
        float height = this.getHeight();
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);

        // 所有尺寸都按当前高度乘以比例得出
        // 计算原点坐标
        originX = height * 0.2490f;
        originY = height * 0.8880f;
        // 计算X轴刻度间距
        xScale = height * 0.2740f;
        // 计算Y轴刻度间距
        yScale = height * 0.1332f;
        // 计算X轴长度（从原点到X轴末尾）
        xLength = height * 1.865f;
        // 计算Y轴长度（从原点到Y轴顶部）
        yLength = height * 0.755f;
        // 计算线条宽度
        strokeWidth = height * 0.005f;
        //折线宽度
        lineStrokeWidth = height * 0.007f;
        //文本大小
        titleTextSize = height * 0.099f;
        labelTextSize = height * 0.075f;
        //辅助尺寸
        axisTickLength = height * 0.0025f;
        gridOffset = strokeWidth;
        arrowLength = height * 0.015f;
        labelSpacing = height * 0.0249f;
        arrowWidth = height * 0.0298f;
        titleOffset = height * 0.0373f;
        labelOffsetY = height * 0.0870f;

        // 打印测量结果
        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + strokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisTickLength);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelSpacing);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + labelOffsetY);

        // Paints are built after the sizes above, and the axes come before the data so the line is
        // drawn over the grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if (data != null) {
            drawDataLine(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 更新x,y点的坐标集合
     */
    public void setData(List<Points> data) {
        // A null list is ignored and the old data kept, yet a redraw is still requested. The list
        // is held by reference, so later changes to it appear on the next draw.
        if (data != null) {
            this.data = data;
        }
        invalidate();
    }
}
