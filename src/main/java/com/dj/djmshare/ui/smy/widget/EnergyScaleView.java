/*
 * Draws an energy scale of 30 vertical lines across the view. Grid lines mark every cell, and
 * lines drawn over them with a two-colour gradient show the current level. Each energy unit is
 * half a cell: two units fill one line, and an odd remainder adds a half-height line. setEnergy
 * stores the value and redraws through postInvalidate, which may be called from a non-UI thread.
 */
package com.dj.djmshare.ui.smy.widget;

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
 * 能量刻度View
 */
public class EnergyScaleView extends View {

    /**
     * Recomputed from the view width on every draw, so it follows size changes.
     */
    private float cellWidth;
    private Paint barPaint;
    private Paint gridPaint;
    /**
     * Stroke width in pixels, shared by both paints.
     */
    private float strokeWidth = 3;
    private int energy = 0;
    private Context context;
    private float halfHeight;

    public EnergyScaleView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public EnergyScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public EnergyScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        barPaint = new Paint();
        barPaint.setStrokeWidth(strokeWidth);
        gridPaint = new Paint();
        gridPaint.setColor(context.getResources().getColor(R.color.DJM_C_FF2B454D));
        gridPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For example, width 300 and energy 7 give cellWidth 10 and grad 3. That draws full lines
        // at x 5, 15 and 25, and a half line at x 35 from the top down to halfHeight.
        cellWidth = width / 30.0f;
        halfHeight = height / 2.0f;
        //绘制能量柱
        int grad = energy / 2;
        float totalWidth = 0;
        // totalWidth only sets the gradient span. For energy 7 it is 3 * 10 = 30; for an even
        // value such as 6 it is (3 + 1) * 10 = 40.
        if (energy % 2 > 0) {
            totalWidth = grad * cellWidth;
        } else {
            totalWidth = (grad + 1) * cellWidth;
        }

        int[] colors = new int[]{0xff25b7aa, 0xffe87907};
        float[] positions = new float[]{0f, 1.0f};
        // MIRROR reflects the colours past totalWidth, so lines beyond the span shade back toward
        // the first colour.
        LinearGradient lg = new LinearGradient(0, 0, totalWidth, height, colors, positions, Shader.TileMode.MIRROR);
        barPaint.setShader(lg);

        // Grid lines go first so the bars paint over them at the same x positions.
        for (int i = 0; i < 30; i++) {
            canvas.drawLine(i * cellWidth + cellWidth / 2, 0, i * cellWidth + cellWidth / 2, height, gridPaint);
        }
        if (grad > 0) {
            for (int i = 0; i < grad; i++) {
                canvas.drawLine(i * cellWidth + cellWidth / 2, 0, i * cellWidth + cellWidth / 2, height, barPaint);
            }
        }
        // an odd energy value draws a half-height bar after the full ones
        if (energy % 2 > 0) {
            canvas.drawLine(grad * cellWidth + cellWidth / 2, 0, grad * cellWidth + cellWidth / 2, halfHeight, barPaint);
        }
    }

    /**
     * Values are not bounded here. Above 60, lines fall beyond the right edge, and a negative
     * value draws no bars because Java's % keeps the sign.
     */
    public void setEnergy(int energy){
        this.energy = energy;
        postInvalidate();
    }
}
