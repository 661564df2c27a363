/*
 * Draws a numeric count with a fixed label string beneath it, both centred in the view and scaled
 * from its shorter side. Each onDraw recomputes the sizes from the current dimensions, rebuilds
 * the paints through initPaints, attaches vertical colour gradients and then draws the two lines
 * of text. setCounts is the only way to change the number: it stores the value and schedules a
 * redraw.
 */
package com.dj.djmshare.ui.mr5_1b.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;

public class CountOfHzView extends View {
    /**
     * Kept so onDraw can read the label string and gradient colours from resources.
     */
    private Context context;
    private float centerX, centerY; // 圆心坐标
    private float ringRadius; // 圆环半径大小
    private float ringWidth; // 圆环宽度
    private float countTextSize;
    private float labelTextSize;

    private Paint ringPaint; // 圆弧画笔
    private Paint countPaint;
    private Paint labelPaint;
    /**
     * Value drawn as text; it stays 0 until setCounts is called.
     */
    private long count=0;
    public CountOfHzView(Context context) {
        super(context);
        this.context=context;
    }

    public CountOfHzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public CountOfHzView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    /**
     * Builds new paints from the size fields, so it must run after onDraw has set ringWidth,
     * countTextSize and labelTextSize; called earlier, it would use the zero defaults of those
     * fields.
     */
    private void initPaints() {
        /**
         * 圆
         */
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        /**
         * 文本
         */
        countPaint=new Paint();
        countPaint.setAntiAlias(true);
        countPaint.setTextSize(countTextSize);
        countPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint=new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2f;  //以控件中心为中心
        centerY = getHeight() / 2f;
        // All sizes come from the smaller side so the drawing fits a non-square view; for a 400 by
        // 300 view, minSize is 300, which gives a radius of about 138.9, a stroke of 15 and a text
        // size of 30.
        float minSize=getWidth();
        if(getWidth()>getHeight()){
            minSize=getHeight();
        }

        ringRadius = minSize*0.463f;
        ringWidth =  (minSize*0.05f);
        countTextSize = minSize*0.1f;
        labelTextSize= minSize*0.1f;

        initPaints();

        LogUtil.infoDetail("TAG", "-------------- getWidth() ----------- " + getWidth());
        LogUtil.infoDetail("TAG", "-------------- getHeight() ---------- " + getHeight());
        LogUtil.infoDetail("TAG", "-------------- mXCenter ------------- " + centerX);
        LogUtil.infoDetail("TAG", "-------------- mYCenter ------------- " + centerY);
        LogUtil.infoDetail("TAG", "-------------- mRingRadius ---------- " + ringRadius);
        LogUtil.infoDetail("TAG", "-------------- mRingWidth ----------- " + ringWidth);
        LogUtil.infoDetail("TAG", "-------------- textSize_01 ---------- " + countTextSize);
        LogUtil.infoDetail("TAG", "-------------- textSize_02 ---------- " + labelTextSize);

        Matrix matrix = new Matrix();
        matrix.setRotate(-90, centerX, centerY); // 图像旋转-90度
        RectF rectF = new RectF();
        rectF.left = centerX - ringRadius;
        rectF.top = centerY - ringRadius;
        rectF.right = centerX +ringRadius;
        rectF.bottom = centerY +ringRadius;

        // 测量字体宽度
        float widthStrength1 = countPaint.measureText(String.valueOf(count));
        // Half of ascent plus descent is the offset from the baseline to the text's vertical
        // middle; it is negative because ascent is negative.
        float heightStrength1 = (countPaint.ascent() + countPaint.descent()) / 2;

        float widthStrength2 = labelPaint.measureText(context.getString(R.string.Skin_passage_opening));
        float heightStrength2 = (labelPaint.ascent() + countPaint.descent()) / 2;

        LogUtil.infoDetail("TAG", "-------------- widthStrength1 ------------ " + widthStrength1);
        LogUtil.infoDetail("TAG", "-------------- heightStrength1 ----------- " + heightStrength1);
        LogUtil.infoDetail("TAG", "-------------- widthStrength2 ------------ " + widthStrength2);
        LogUtil.infoDetail("TAG", "-------------- heightStrength2 ----------- " + heightStrength2);

        //渐变
        LinearGradient linearGradient = new LinearGradient(centerX, centerY - ringRadius, centerX, centerY + ringRadius,
                context.getResources().getColor(R.color.DJM_C_FF00B9A2),
                context.getResources().getColor(R.color.DJM_C_FFEA7807), Shader.TileMode.CLAMP);
        // This gradient runs from 0.2 radius above the centre down to the centre, and the count's
        // baseline is 0.1 radius above the centre, so the colour change falls across the digits;
        // CLAMP keeps the end colours outside that band.
        LinearGradient linearGradient1 = new LinearGradient(centerX, centerY - ringRadius*0.2f, centerX, centerY - ringRadius*0f,
                context.getResources().getColor(R.color.DJM_C_FF00B9A2),
                context.getResources().getColor(R.color.DJM_C_FFEA7807), Shader.TileMode.CLAMP);
        // The label gradient runs from 0.2 to 0.4 radius below the centre, around the label
        // baseline at 0.3 radius.
        LinearGradient linearGradient2 = new LinearGradient(centerX, centerY + ringRadius*0.2f, centerX, centerY + ringRadius*0.4f,
                context.getResources().getColor(R.color.DJM_C_FF00B9A2),
                context.getResources().getColor(R.color.DJM_C_FFEA7807), Shader.TileMode.CLAMP);
        ringPaint.setShader(linearGradient);
        countPaint.setShader(linearGradient1);
        labelPaint.setShader(linearGradient2);

        // In the 300-pixel example, the count baseline is about 13.9 pixels above the centre and
        // the label baseline about 41.7 below it; Align.CENTER centres each string on centerX.
        canvas.drawText(String.valueOf(count), centerX, centerY -ringRadius*0.1f, countPaint);
        canvas.drawText(context.getString(R.string.Skin_passage_opening), centerX, centerY +ringRadius*0.3f, labelPaint);
    }

    /**
     * postInvalidate queues the redraw on the UI thread, so this may be called from a background
     * thread.
     */
    public void setCounts(long count){
        this.count=count;
        postInvalidate();
    }

}
