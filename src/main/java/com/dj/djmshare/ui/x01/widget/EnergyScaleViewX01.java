/*
 * Draws a 30-tick energy gauge across the view's width, with two energy levels per tick. All ticks
 * are first drawn in a flat color. Filled ticks are then drawn over them in a teal-to-orange
 * gradient, and an odd energy adds one half-height tick. setEnergy stores the value and requests a
 * redraw with postInvalidate, so it can be called off the UI thread.
 */
package com.dj.djmshare.ui.x01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dj.djmshare.R;

public class EnergyScaleViewX01 extends View {
    private Context context;
    private int energy;
    /**
     * tickSpacing and centerY are recomputed from the current size on every draw, and the 3 px
     * stroke is shared by both paints.
     */
    private float tickSpacing, centerY, strokeWidth = 3.0f;
    private Paint barPaint, scalePaint;

    public EnergyScaleViewX01(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public EnergyScaleViewX01(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initPaints();
    }

    public EnergyScaleViewX01(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initPaints();
    }

    /**
     * Reads a color through context, so every constructor assigns context before calling this.
     */
    private void initPaints() {
        barPaint = new Paint();
        barPaint.setStrokeWidth(strokeWidth);

        scalePaint = new Paint();
        scalePaint.setColor(context.getResources().getColor(R.color.DJM_C_FF2B454D));
        scalePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // For example, a width of 300 gives 10 px spacing, and each tick sits in the middle of its
        // slot at x = 5, 15, 25 and so on.
        tickSpacing = width / 30.0f;
        centerY = height / 2.0f;

        // 每个刻度对应两级能量，奇数时最后一格只画半高
        int truncatedValue = energy / 2;
        int remainder = energy % 2;
        // The gradient runs from (0,0) to (num,height) and mirrors beyond that. Energy 7 gives 3
        // full ticks plus a half tick, with num = 3 × spacing. Energy 6 gives 3 ticks with num = 4
        // × spacing, and energy 0 gives num = spacing.
        float num = remainder > 0 ? truncatedValue * tickSpacing : (truncatedValue + 1) * tickSpacing;
        int[] colors = {0xFF25B7AA, 0xFFE87907};
        float[] stops = {0.0f, 1.0f};
        LinearGradient gradient = new LinearGradient(0, 0, num, height, colors, stops, Shader.TileMode.MIRROR);
        barPaint.setShader(gradient);

        for (int i = 0; i < 30; i++) {
            canvas.drawLine(i * tickSpacing + tickSpacing / 2, 0, i * tickSpacing + tickSpacing / 2, height, scalePaint);
        }

        // Energy above 60 gives tick indexes past 29, which fall outside the view's width.
        // Negative energy draws neither full nor half ticks.
        if (truncatedValue > 0) {
            for (int i = 0; i < truncatedValue; i++) {
                canvas.drawLine(i * tickSpacing + tickSpacing / 2, 0, i * tickSpacing + tickSpacing / 2, height, barPaint);
            }
        }

        // The half tick runs from the top to the vertical center. For energy 7 it is index 3, the
        // fourth tick.
        if (remainder > 0) {
            canvas.drawLine(truncatedValue * tickSpacing + tickSpacing / 2, 0, truncatedValue * tickSpacing + tickSpacing / 2, centerY, barPaint);
        }

    }

    public void setEnergy(int energy) {
        this.energy = energy;
        postInvalidate();
    }


}
