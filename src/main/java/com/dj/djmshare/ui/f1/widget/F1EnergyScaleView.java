/*
 * Draws a 30-line horizontal energy gauge: each redraw strokes all 30 lines in grey at full
 * height. It then overdraws the first energy / 2 lines with a red shader and, when energy is odd,
 * adds a half-height red line after them. setEnergy stores the value and requests the redraw.
 */
package com.dj.djmshare.ui.f1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dj.djmshare.R;

/**
 * 能量刻度表
 */
public class F1EnergyScaleView extends View {
    private Context context;
    private Paint gradientPaint;
    private Paint gridPaint;
    /**
     * Shared stroke width for the grey and red lines.
     */
    private float strokeWidth = 3.0f;
    private int energy = 0;

    private float tickSpacing;

    private float halfHeight;


    public F1EnergyScaleView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public F1EnergyScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public F1EnergyScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        gradientPaint = new Paint();
        // 刻度线宽度
        gradientPaint.setStrokeWidth(strokeWidth);

        gridPaint = new Paint();
        gridPaint.setColor(context.getResources().getColor(R.color.DJM_C_FF666666));
        gridPaint.setStrokeWidth(strokeWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines sit at the centre of 30 equal slots: a 300 px view gives 10 px slots and lines at
        // x = 5, 15, ..., 295.
        int n = 30;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // 计算刻度线的间隔
        tickSpacing = viewWidth / (float) n;

        halfHeight = viewHeight / 2f;

        // 每2个能量值对应一根整刻度线，余数画半根
        int fullTicks = energy / 2;
        int mMod = energy % 2;
        // energyMin is the index of the half line when energy is odd and only sets the shader
        // width when even: energy 7 gives full red lines at indices 0 to 2 and a half line at
        // index 3; energy 6 gives three full lines and energyMin 4.
        float energyMin = mMod > 0 ? (float) fullTicks : (fullTicks + 1);

        float energyViewWidth = (viewWidth / 30f) * energyMin;
//        color数组需要与position数组元素个数相同.
        int[] colors = new int[] {context.getResources().getColor(R.color.DJM_C_FFD5131D), context.getResources().getColor(R.color.DJM_C_FFD5131D)};
        float[] positions = new float[] {0,1.0f};
        LinearGradient mLinearGradient = new LinearGradient(0,0,energyViewWidth,viewHeight, colors, positions, Shader.TileMode.MIRROR);
        gradientPaint.setShader(mLinearGradient);

        for (int i = 0; i < n; i++) {
            // 绘制刻度线
            canvas.drawLine(i * tickSpacing + (tickSpacing / 2f), 0, i * tickSpacing + (tickSpacing / 2f), viewHeight, gridPaint);
        }
            for (int i = 0; i < fullTicks; i++) {
                canvas.drawLine(i * tickSpacing + (tickSpacing / 2f), 0, i * tickSpacing + (tickSpacing / 2f), viewHeight, gradientPaint);
            }
        if (mMod>0 ) {
            canvas.drawLine(energyMin * tickSpacing + (tickSpacing / 2f), 0, energyMin * tickSpacing + (tickSpacing / 2f), halfHeight, gradientPaint);
        }
    }


    public void setEnergy (int energy) {
        this.energy = energy;
        // postInvalidate lets callers set the energy from a non-UI thread; the redraw follows on a
        // later frame.
        postInvalidate();
    }
}
