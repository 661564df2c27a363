/*
 * Draws a step chart of strength against time as an Android view. Callers pass a list of points to
 * setData, which stores it and requests a redraw. onDraw then recomputes every size from the
 * view's current height, rebuilds the paints from those sizes, and draws the two axes with their
 * labels and grid. Last, if a list has been set, it joins the points with flat and upright
 * segments. scaleX and scaleY turn data values into pixels using the sizes that onDraw last
 * computed.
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

public class LineChartViewItem_x2jbs_strength extends View{

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint titlePaint;
    private Paint tickPaint;

    private float strokeWidth;
    private float lineWidth;
    private float titleTextSize;
    private float tickTextSize;
    /**
     * 辅助尺寸
     */
    private float auxiliaryOffset;
    private float tickOffset;
    private float tickMarkLength;
    private float labelOffsetX;
    private float labelOffsetY;
    private float titleOffsetY;
    private float xLabelOffsetY;

    private String[] xLabels;
    private String[] yLabels;
    //数据
    private List<Points> data;
    //原点坐标
    private float originX = 100;
    private float originY = 400;
    //刻度长度
    private float xScale = 170;
    private float yScale = 31;
    //坐标轴的长度
    private float xLength=750;
    private float yLength = 340;

    public LineChartViewItem_x2jbs_strength(Context context) {
        super(context);
        initLabels();
    }

    public LineChartViewItem_x2jbs_strength(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
    }

    /**
     * The x labels sit one xScale apart, starting at the origin. The y label at index 0 is empty
     * and drawYAxis skips it, so the origin gets no y text.
     */
    private void initLabels(){
        xLabels=new String[]{"0","5","10","15","20","25","30"};
        yLabels=new String[]{"","2","4","6","8","10","12","14","16","18","20"};
    }

    /**
     * 创建画笔
     */
    private void initPaints(){
        // This must run after onDraw has set strokeWidth, lineWidth and the text sizes, because
        // the paints read them here. A fresh set of paints is built on every draw.
        axisPaint = new Paint();//轴线画笔
        axisPaint.setStrokeWidth(strokeWidth);
        axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

        gridPaint = new Paint();//网格画笔
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

        //折线画笔
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        // LIGHTEN keeps, per colour channel, the lighter of the line colour and what is already
        // drawn, so the line is not darkened where it crosses the grid.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        linePaint.setFilterBitmap(false);//关闭位图过滤

        //标题画笔
        titlePaint = new Paint();
        titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        titlePaint.setFilterBitmap(false);//关闭位图过滤

        //刻度画笔
        tickPaint = new Paint();
        tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(tickTextSize);
        tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        tickPaint.setFilterBitmap(false);//关闭位图过滤
    }


    private void drawXAxis(Canvas canvas){
        //画坐标x轴
        canvas.drawLine(originX,originY,originX+xLength+auxiliaryOffset,originY,axisPaint);
        //画刻度和文本
        tickPaint.setTextAlign(Paint.Align.CENTER);
        for(int i=0;i<xLabels.length;i++){
            canvas.drawText(xLabels[i], (originX + i * xScale),originY+xLabelOffsetY,tickPaint);
        }
        // These two short strokes run from the axis end toward the upper left and the lower left
        // and form the arrowhead. The axis line itself runs auxiliaryOffset past that end.
        canvas.drawLine((originX+xLength),originY,(originX+xLength-labelOffsetY),originY-tickMarkLength,axisPaint);
        canvas.drawLine((originX+xLength),originY+auxiliaryOffset,(originX+xLength-labelOffsetY),originY+auxiliaryOffset+tickMarkLength,axisPaint);

        titlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getContext().getString(R.string.djm_smy_record_Time),originX+xLength+labelOffsetX,originY+titleOffsetY,titlePaint);
    }

    private void drawYAxis(Canvas canvas){
        //画坐标y轴
        canvas.drawLine(originX, originY-yLength-auxiliaryOffset, originX,originY,axisPaint);
        //画刻度和文本、网格横向
        tickPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting at 1 skips the empty label. Row i sits i * yScale above the origin, its text is
        // nudged down by labelOffsetY, and its grid line starts tickOffset to the right of the y
        // axis.
        for(int i=1;i<yLabels.length;i++) {
            canvas.drawText(yLabels[i], (originX-labelOffsetX), originY-yScale*i+labelOffsetY, tickPaint);
            canvas.drawLine((originX+tickOffset),originY-i*yScale,(originX+xLength),originY-i*yScale,gridPaint);
        }
        // Two strokes run down-left and down-right from the top of the axis and form its
        // arrowhead.
        canvas.drawLine(originX, originY-yLength,originX-tickMarkLength,originY-yLength+labelOffsetY,axisPaint);
        canvas.drawLine((originX+auxiliaryOffset), originY-yLength,originX+auxiliaryOffset+tickMarkLength,originY-yLength+labelOffsetY,axisPaint);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.djm_jbs_record_Strength), originX, originY-yLength-titleOffsetY, titlePaint);
    }
    /**
     * X值--对应的X像素
     * @param x
     * @return
     */
    public float scaleX(float x){
        // 300 data units span one tick interval, so x = 600 lands on the "10" label. At a height
        // of 100 px that is 24.9 + 27.4 * 600 / 300 = 79.7. Values above about 2042 (1.865 / 0.274
        // * 300) are clamped to the axis end; negative values are not clamped.
        x=originX+(xScale*x)/300;
        if(x>originX+xLength){
            x=originX+xLength;
        }
        return x;
    }
    /**
     * Y值--对应的Y像素
     * @param y
     * @return
     */
    public float scaleY(float y){
        // Two data units make one grid row, matching the labels 2, 4 … 20. For example, y = 10
        // gives originY − 5 * yScale, which is 88.8 − 34.5 = 54.3 at a height of 100 px. There is
        // no clamp, so values above 20 are drawn above the top grid line.
        return originY-(y*yScale)/2;
    }
    /**
     * 绘制折线
     * @param canvas
     */
    private void drawDataLines(Canvas canvas){
        // With fewer than two points nothing is drawn, since every segment needs a previous point.
        if(data.size()>1){
            for(int i=1;i<data.size();i++){
                // Each step first runs flat at the earlier point's y out to the later point's x.
                // The next line then rises or drops straight to the later point's y.
                canvas.drawLine(scaleX(data.get(i-1).getX()),scaleY(data.get(i-1).getY()),scaleX(data.get(i).getX()),scaleY(data.get(i-1).getY()),linePaint);
                canvas.drawLine(scaleX(data.get(i).getX()),scaleY(data.get(i-1).getY()),scaleX(data.get(i).getX()),scaleY(data.get(i).getY()),linePaint);
            }
        }
    }

    /**
     * 绘制坐标系、折线
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取当前控件的宽和高，单位：像素
        float width = getWidth();
        float height = getHeight();
        LogUtil.info("getWidth-----------"+width);
        LogUtil.info("getHeight----------"+height);
        //动态设置坐标系尺寸
        originX=height*0.2490F;
        originY=height*0.888F;
        xScale= height*0.274F;
        yScale= height*0.069F;
        xLength=height*1.865F;
        yLength=height*0.755F;
        strokeWidth=height*0.005F;
        lineWidth=height*0.007F;
        //字体尺寸
        titleTextSize=height*0.099F;
        tickTextSize=height*0.075F;

        /**
         * 辅助尺寸
         */
        auxiliaryOffset=height*0.0025F;
        tickOffset=height*0.005F;
        tickMarkLength=height*0.015F;
        labelOffsetX=height*0.0249F;
        labelOffsetY=height*0.0298F;
        titleOffsetY=height*0.0373F;
        xLabelOffsetY=height*0.087F;


        LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
        LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
        LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
        LogUtil.info("XLength------------X轴的长度------------" + xLength);
        LogUtil.info("YLength------------Y轴的长度------------" + yLength);
        LogUtil.info("strokeWidth_01-----轴线宽度-------------" + strokeWidth);
        LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineWidth);
        LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
        LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
        LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + auxiliaryOffset);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + tickOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + tickMarkLength);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + labelOffsetY);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);


        // The paints are built here, after the sizes above. The axes are drawn before the data so
        // that the line lies on top of the grid.
        initPaints();
        drawXAxis(canvas);
        drawYAxis(canvas);
        if(data!=null){
            drawDataLines(canvas);
        }

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * 设置数据并刷新
     * @param dataFIFO
     */
    public void setData(List<Points> dataFIFO) {
        //更新原始数据
        if (dataFIFO != null){
            // The list is kept by reference, not copied, so later changes to it show up on the
            // next draw. A null argument leaves the previous data in place but still triggers a
            // redraw.
            this.data = dataFIFO;
        }

        invalidate();//动态刷新UI
    }
}
