/*
 * Draws two concentric gauge rings: the outer one is filled clockwise from the top by
 * strengthValue/maxStrength and the inner one by frequencyValue/maxFrequency. Each fill uses a
 * sweep gradient that brightens up to the current value. setValues stores new values and requests
 * a redraw. onDraw then derives every size from the smaller view side, rebuilds the paints with
 * that ring width, and paints the tracks, the value arcs and the labels. The text inside the inner
 * ring depends on energyMode: either the strength range, the strength value and an energy line in
 * mJ, or the frequency range and a value in Hz.
 */
package com.dj.djmshare.ui.x2jbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;

/**
 * 强度与频率
 */
public class StrengthAndFrequencyViewX2 extends View {

    /**
     * Stored by every constructor because initPaints and onDraw resolve all colors through its
     * resources.
     */
    private Context context;

    /**
     * Centre, radii, ring width and text sizes are recomputed at the start of each onDraw from the
     * current width and height, so they hold 0 before the first draw.
     */
    private float centerX;
    private float centerY;

    private float strengthRadius;
    private float frequencyRadius;
    private float ringWidth;

    private float smallTextSize;
    private float unitTextSize;
    private float valueTextSize;


    // 是否是能量值模式
    private boolean energyMode = false;

    // 强度值
    private int strengthValue = 1;
    /**
     * Only shown as the "<value>mJ" line in energy mode; it does not affect any arc.
     */
    private int energyValue = 15;
    private int minStrength = 1; // 强度最小值
    private int maxStrength = 20; // 强度最大值


    // 频率
    private int frequencyValue = 1;
    /**
     * Both minimums are reset to 1 by setValues. Besides being labels, they set how far past the
     * top each rounded arc pass starts.
     */
    private int minFrequency = 1; // 频率最小值
    private int maxFrequency = 16;// 频率最大值


    // 定义Paint对象
    private Paint ringPaint; // 画底环
    private Paint strengthArcPaint; // 画强度弧
    private Paint frequencyArcPaint; // 画频率弧
    private Paint valuePaint; // 画强度弧上的文字
    private Paint alternateValuePaint; // 画频率弧上的文字




    /**
     * Constructors only pass through to View and keep the context; paints are built in onDraw,
     * once ringWidth is known.
     */
    public StrengthAndFrequencyViewX2(Context context) {
        super(context);
        this.context = context;
    }

    public StrengthAndFrequencyViewX2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StrengthAndFrequencyViewX2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Creates fresh paints on each call, and the three ring paints take ringWidth as their stroke
     * width, so onDraw must compute ringWidth first. The text paints get their size, alignment and
     * shader later in onDraw.
     */
    private void initPaints() {

        // 底环
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(context.getResources().getColor(R.color.DJM_C_FF2B454D));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);

        // 频率
        frequencyArcPaint = new Paint();
        frequencyArcPaint.setAntiAlias(true);
        frequencyArcPaint.setColor(context.getResources().getColor(R.color.DJM_C_FF4DB3B3));
        frequencyArcPaint.setStyle(Paint.Style.STROKE);
        frequencyArcPaint.setStrokeWidth(ringWidth);

        // 强度
        strengthArcPaint = new Paint();
        strengthArcPaint.setAntiAlias(true);
        strengthArcPaint.setColor(context.getResources().getColor(R.color.DJM_C_E87907));
        strengthArcPaint.setStyle(Paint.Style.STROKE);
        strengthArcPaint.setStrokeWidth(ringWidth);

        // 绘制文字用的.
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        // 绘制文字用的.
        alternateValuePaint = new Paint();
        alternateValuePaint.setAntiAlias(true);
    }

    /**
     * Replaces all displayed values at once and resets both minimums to 1; no value is clamped
     * here. postInvalidate queues a redraw and, unlike invalidate, may be called off the UI
     * thread.
     */
    public void setValues(boolean energyMode, int strengthValue, int energyValue, int maxStrength, int frequencyValue,int maxFrequency) {
        this.energyMode = energyMode;
        this.strengthValue = strengthValue;
        this.energyValue = energyValue;
        this.minStrength = 1;
        this.maxStrength = maxStrength;

        this.frequencyValue = frequencyValue;
        this.minFrequency = 1;
        this.maxFrequency = maxFrequency;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.centerX = getWidth() / 2.0f;
        this.centerY = getHeight() / 2.0f;


        // 1、以宽、高最小值为标准，计算各半径、环宽和字号
        float minOfScreen = (getWidth() > getHeight()) ? getHeight() : getWidth();
        // Example for a 400x300 view: the smaller side is 300, giving an outer radius of 138.9, an
        // inner radius of 114.9, a ring width and small text of 20.7, unit text of 25.8 and value
        // text of 41.4, around the centre (200, 150). The outer radius plus half a ring width
        // (149.25) stays within 150.
        this.strengthRadius = minOfScreen * 0.463f;
        this.frequencyRadius = minOfScreen * 0.383f;
        this.ringWidth = minOfScreen * 0.069f;
        this.smallTextSize = minOfScreen * 0.069f;
        this.unitTextSize = minOfScreen * 0.086f;
        this.valueTextSize = minOfScreen * 0.138f;


        //2、初始化画笔
         initPaints();


        //3、输出一些参数
        LogUtil.infoDetail("TAG","-------------- getWidth() ----------- " + getWidth());
        LogUtil.infoDetail("TAG","-------------- getHeight() ---------- " + getHeight());
        LogUtil.infoDetail("TAG","-------------- mXCenter ------------- " + centerX);
        LogUtil.infoDetail("TAG","-------------- mYCenter ------------- " + centerY);
        LogUtil.infoDetail("TAG","-------------- mStrengthRadius ------ " + strengthRadius);
        LogUtil.infoDetail("TAG","-------------- mFrequencyRadius ----- " + frequencyRadius);
        LogUtil.infoDetail("TAG","-------------- mRingWidth ----------- " + ringWidth);
        LogUtil.infoDetail("TAG","-------------- textSize_01 ---------- " + smallTextSize);
        LogUtil.infoDetail("TAG","-------------- textSize_02 ---------- " + unitTextSize);

        LogUtil.infoDetail("TAG","-------------- textSize_03 ---------- " + valueTextSize);


        //4、绘制底环
        RectF scaleRectF = new RectF();
        // Bounding square of the inner ring: right = centerX - r + 2r = centerX + r. A full
        // 360-degree arc here forms the background track that the value arc is later drawn over;
        // the outer track follows the same way.
        scaleRectF.left = this.centerX - frequencyRadius;
        scaleRectF.top = centerY - frequencyRadius;
        scaleRectF.right = this.centerX - frequencyRadius + frequencyRadius * 2;
        scaleRectF.bottom = centerY - frequencyRadius + frequencyRadius * 2;
        canvas.drawArc(scaleRectF, 0, 360, false, ringPaint);

        RectF strengthRectF = new RectF();
        strengthRectF.left = this.centerX - this.strengthRadius;
        strengthRectF.top = centerY - this.strengthRadius;
        strengthRectF.right = this.centerX - this.strengthRadius + this.strengthRadius * 2;
        strengthRectF.bottom = this.centerY - this.strengthRadius + this.strengthRadius * 2;
        canvas.drawArc(strengthRectF, 0, 360, false, ringPaint);


        //  5、绘制频率、强度弧形
        int[] colorStrength = {context.getResources().getColor(R.color.DJM_C_FF9D5000)
                , context.getResources().getColor(R.color.DJM_C_FFFFC600)
                , context.getResources().getColor(R.color.DJM_C_FFFFC600)};

        // Each gauge gradient goes dark at position 0 and bright at the value's position, and
        // repeats the bright color so the stretch up to 1 stays bright.
        int[] colorFrequency = {context.getResources().getColor(R.color.DJM_C_FF0A6C6C)
                , context.getResources().getColor(R.color.DJM_C_FF00FFE8)
                , context.getResources().getColor(R.color.DJM_C_FF00FFE8)};

        //画内弧 频率
        RectF frequencyRectF = new RectF();
        frequencyRectF.left = this.centerX - this.frequencyRadius; //x:左边界
        frequencyRectF.top = this.centerY - this.frequencyRadius; //y:上边界
        frequencyRectF.right = this.centerX - this.frequencyRadius + this.frequencyRadius * 2; //x:右边界
        frequencyRectF.bottom = this.centerY - this.frequencyRadius + this.frequencyRadius * 2; //y:下边界


        // 频率圆环色彩渐变，rotate旋转一致
        SweepGradient sweepShaderFrequency = new SweepGradient(centerX, centerY, colorFrequency, new float[]{0, (float) frequencyValue / maxFrequency, 1}); // 按比例渐变
        // SweepGradient starts at 3 o'clock; rotating it by -90 degrees about the centre puts
        // position 0 at 12 o'clock, where the arcs start. With a frequency of 8 out of 16, the
        // stops are {0, 0.5, 1}, so the color peaks at the bottom, exactly where the arc ends.
        Matrix rotateMatrixFrequency = new Matrix(); // 让渐变从顶部开始
        rotateMatrixFrequency.setRotate(-90f, centerX, centerY);
        sweepShaderFrequency.setLocalMatrix(rotateMatrixFrequency);
        frequencyArcPaint.setShader(sweepShaderFrequency);
        frequencyArcPaint.setStrokeCap(Paint.Cap.BUTT);
        // Butt-capped pass clockwise from the top; sweep = value/max*360, so 8 out of 16 gives 180
        // degrees.
        canvas.drawArc(frequencyRectF, -90f, (float) frequencyValue / maxFrequency * 360f, false, frequencyArcPaint);
        // Round-capped second pass from half a step past the top to the same end angle. For 8 out
        // of 16: start = 1/16*360/2 - 90 = -78.75 and sweep = 180 - 11.25 = 168.75, ending at 90
        // like the first pass, so its cap rounds off the value end.
        frequencyArcPaint.setStrokeCap(Paint.Cap.ROUND);
        // 绘制2个圆头
        canvas.drawArc(frequencyRectF, (float) minFrequency / maxFrequency * 360f / 2f + -90f,
                (float) frequencyValue / maxFrequency * 360f - (float) minFrequency / maxFrequency * 360f / 2f, false, frequencyArcPaint);


        // 强度，画外弧
        RectF strengthArcRectF = new RectF();
        strengthArcRectF.left = this.centerX - this.strengthRadius; //x:左边界
        strengthArcRectF.top = this.centerY - this.strengthRadius; //y:上边界
        strengthArcRectF.right = this.centerX - this.strengthRadius + this.strengthRadius * 2; //x:右边界
        strengthArcRectF.bottom = this.centerY - this.strengthRadius + this.strengthRadius * 2; //y:下边界

        // 强度圆环色彩渐变，rotate旋转一致
        SweepGradient sweepShaderStrength = new SweepGradient(centerX, centerY, colorStrength, new float[]{0, (float) strengthValue / maxStrength, 1}); // 按比例渐变
        sweepShaderStrength.setLocalMatrix(rotateMatrixFrequency);// 与频率弧使用同一旋转
        // A strength of 10 out of 20 gives stops {0, 0.5, 1} and a 180-degree sweep, so the outer
        // gradient also peaks at the arc's end.
        strengthArcPaint.setShader(sweepShaderStrength);

        strengthArcPaint.setStrokeCap(Paint.Cap.BUTT);
        // The same two passes as the frequency arc; here the round pass starts
        // minStrength/maxStrength*180 degrees late, which is 9 for 1 out of 20.
        canvas.drawArc(strengthArcRectF, -90f, (float) strengthValue / maxStrength * 360f, false, strengthArcPaint);
        // 为了绘制两端圆角
        strengthArcPaint.setStrokeCap(Paint.Cap.ROUND);
        // 绘制2个圆头
        canvas.drawArc(strengthArcRectF, (float) minStrength / maxStrength * 360f / 2f + -90f,
                (float) strengthValue / maxStrength * 360f - (float) minStrength / maxStrength * 360f / 2f, false, strengthArcPaint);


        // 绘制2个圆环上的文字
        int[] colorStrengthText = {context.getResources().getColor(R.color.DJM_C_FFFFC600)
                , context.getResources().getColor(R.color.DJM_C_FF9D5000)};
        // Label gradients run from the bright color at the start of each text to the dark color at
        // its end.
        float[] positionsStrengthText = {0, 1};

        int[] colorFrequencyText = {context.getResources().getColor(R.color.DJM_C_FF00FFE8)
                , context.getResources().getColor(R.color.DJM_C_FF0A6C6C)};
        float[] positionsFrequencyText = {0, 1};




        // Each label's LinearGradient is horizontal, since both y values are getHeight(), and
        // spans exactly the measured text width; CLAMP holds the end colors outside it. The min
        // and max labels sit inside the inner ring, inset one ring width from its left and right
        // edges.
        if (this.energyMode) { // 显示能量
            // 绘制最小值
            valuePaint.setTextSize(smallTextSize);
            // With LEFT alignment x is the text's left edge, so the gradient runs from x to x +
            // textLength. The baseline sits half a small text size below centerY.
            valuePaint.setTextAlign(Paint.Align.LEFT);
            float textLength = valuePaint.measureText(String.valueOf(this.minStrength));
            LinearGradient linearGradient1 = new LinearGradient(this.centerX - frequencyRadius + ringWidth, getHeight(),
                    this.centerX - frequencyRadius + ringWidth + textLength, getHeight(), colorStrengthText, positionsStrengthText, Shader.TileMode.CLAMP);
            valuePaint.setShader(linearGradient1);
            canvas.drawText(String.valueOf(this.minStrength), this.centerX - frequencyRadius + ringWidth, this.centerY + (smallTextSize / 2), valuePaint);

            // 绘制最大值
            valuePaint.setTextAlign(Paint.Align.RIGHT);
            // Still at the small size. With RIGHT alignment x is the right edge, so the gradient
            // covers x - maxTextLength to x.
            float maxTextLength = valuePaint.measureText(String.valueOf(this.maxStrength));
            LinearGradient linearGradient2 = new LinearGradient(this.centerX + frequencyRadius - ringWidth - maxTextLength, getHeight(),
                    this.centerX + frequencyRadius - ringWidth, getHeight(), colorStrengthText, positionsStrengthText, Shader.TileMode.CLAMP);
            valuePaint.setShader(linearGradient2);
            canvas.drawText(String.valueOf(this.maxStrength), this.centerX + frequencyRadius - ringWidth, this.centerY + (smallTextSize / 2), valuePaint);

            // 绘制中间值
            valuePaint.setTextSize(valueTextSize);
            // Centred with its baseline on centerY, so the digits sit above the centre and the mJ
            // line sits below it.
            valuePaint.setTextAlign(Paint.Align.CENTER);
            float valueLength = valuePaint.measureText(String.valueOf(strengthValue));
            LinearGradient linearGradient3 = new LinearGradient(this.centerX - (valueLength / 2), getHeight(),
                    this.centerX + (valueLength / 2), getHeight(), colorStrengthText, positionsStrengthText, Shader.TileMode.CLAMP);
            valuePaint.setShader(linearGradient3);
            canvas.drawText(String.valueOf(strengthValue), this.centerX, this.centerY, valuePaint);

            // 绘制底部单位
            valuePaint.setTextSize(unitTextSize);
            // The size changes to unitTextSize before measuring, while the alignment stays CENTER
            // from the step above. The baseline is one unit size below centerY.
            float unitLength = valuePaint.measureText(String.valueOf(energyValue) + "mJ");
            LinearGradient linearGradient4 = new LinearGradient(this.centerX - (unitLength / 2), getHeight(),
                    this.centerX + (unitLength / 2), getHeight(), colorStrengthText, positionsStrengthText, Shader.TileMode.CLAMP);
            valuePaint.setShader(linearGradient4);
            canvas.drawText(String.valueOf(energyValue) + "mJ", this.centerX, this.centerY + unitTextSize, valuePaint);

        } else { // 显示频率
            // 绘制最小值
            alternateValuePaint.setTextSize(smallTextSize);
            // Same placement as energy mode, but on the second text paint with the frequency
            // colors and frequency limits.
            alternateValuePaint.setTextAlign(Paint.Align.LEFT);
            float textLength = alternateValuePaint.measureText(String.valueOf(this.minFrequency));
            LinearGradient linearGradient1 = new LinearGradient(this.centerX - frequencyRadius + ringWidth, getHeight(),
                    this.centerX - frequencyRadius + ringWidth + textLength, getHeight(), colorFrequencyText, positionsFrequencyText, Shader.TileMode.CLAMP);
            alternateValuePaint.setShader(linearGradient1);
            canvas.drawText(String.valueOf(this.minFrequency), this.centerX - frequencyRadius + ringWidth, this.centerY + (smallTextSize / 2), alternateValuePaint);

            // 绘制最大值
            alternateValuePaint.setTextAlign(Paint.Align.RIGHT);
            float maxTextLength = alternateValuePaint.measureText(String.valueOf(this.maxFrequency));
            LinearGradient linearGradient2 = new LinearGradient(this.centerX + frequencyRadius - ringWidth - maxTextLength, getHeight(),
                    this.centerX + frequencyRadius - ringWidth, getHeight(), colorFrequencyText, positionsFrequencyText, Shader.TileMode.CLAMP);

            alternateValuePaint.setShader(linearGradient2);
            canvas.drawText(String.valueOf(this.maxFrequency), this.centerX + frequencyRadius - ringWidth, this.centerY + (smallTextSize / 2), alternateValuePaint);
            // 绘制中间值
            alternateValuePaint.setTextSize(valueTextSize);
            alternateValuePaint.setTextAlign(Paint.Align.CENTER);
            // The number and its "Hz" suffix are measured together so the centred gradient spans
            // the whole string. With no second line, the baseline drops half a small text size to
            // sit near the centre.
            float valueLength = alternateValuePaint.measureText(String.valueOf(frequencyValue) + "Hz");
            LinearGradient linearGradient3 = new LinearGradient(this.centerX - (valueLength / 2), getHeight(),
                    this.centerX + (valueLength / 2), getHeight(), colorFrequencyText, positionsFrequencyText, Shader.TileMode.CLAMP);
            alternateValuePaint.setShader(linearGradient3);
            canvas.drawText(String.valueOf(frequencyValue) + "Hz", this.centerX, this.centerY + (smallTextSize / 2), alternateValuePaint);
        }

    }

}
