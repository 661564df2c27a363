/*
 * Draws a row of 30 vertical bars. Every bar is first drawn in the grid colour. The first energy/2
 * bars are then redrawn at full height with a teal-to-orange gradient, and an odd energy adds one
 * more bar that is filled only over its top half. setEnergy stores the level and schedules a
 * redraw, and onDraw recomputes all geometry from the current view size every time.
 */
package com.dj.djmshare.ui.dbj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dj.djmshare.R;

public class EnergyScaleView extends View {
    /**
     * Its shader is replaced on every draw because the gradient's extent depends on the current
     * energy.
     */
    private Paint strokePaint;
    private Paint gridPaint;
    private float columnWidth;
    private float halfHeight;
    private float strokeWidth = 3.0f;
    private int energy = 0;

    private Context context;
    public EnergyScaleView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);

        gridPaint = new Paint();
        gridPaint.setColor(context.getResources().getColor(R.color.DJM_C_FF2B454D));
        gridPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        final int NUM_COLUMNS = 30;
        columnWidth = viewWidth / (float) NUM_COLUMNS;
        halfHeight = viewHeight / 2f;

        int i = 0;
        // Each bar stands for two energy units. Energy 7 gives num 3 (full bars at columns 0–2)
        // and last 1 (a half bar at column 3). Energy 0 or any negative value leaves only the
        // grid.
        int num = energy / 2;
        int last = energy % 2;


        // When energy is odd the gradient ends where the half bar's column starts; otherwise it
        // ends one column past the last full bar. With energy 7 and width 300, endX is 3 × 10 =
        // 30, and MIRROR reflects the colours beyond that point.
        float endX = last > 0 ? num * columnWidth : (num+1) * columnWidth;
        int[] colors = new int[] {0xFF25B7AA, 0xFFE87907};
        float[] positions = new float[] {0f, 1f};
        LinearGradient mLinearGradient = new LinearGradient(0, 0, endX, viewHeight, colors, positions, Shader.TileMode.MIRROR);

        strokePaint.setShader(mLinearGradient);

        for (; i < NUM_COLUMNS; i ++) {
            // Each line sits at the centre of its column, x = (i + 0.5) × columnWidth. The grid is
            // drawn first so the gradient bars paint over it.
            canvas.drawLine(i * columnWidth + columnWidth / 2f, 0, i * columnWidth + columnWidth / 2f, viewHeight, gridPaint);
        }
        if (num > 0) {
            for (i = 0; i < num; i++) {
                canvas.drawLine(i * columnWidth + columnWidth / 2f, 0, i * columnWidth + columnWidth / 2f, viewHeight, strokePaint);
            }
        }
        if (last > 0) {
            i = num;
            canvas.drawLine(i * columnWidth + columnWidth / 2f, 0, i * columnWidth + columnWidth / 2f, halfHeight, strokePaint);
        }
    }

    public void setEnergy(int energy) {
        this.energy = energy;
        // postInvalidate is used so the level can be set from a thread other than the UI thread.
        postInvalidate();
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
}
