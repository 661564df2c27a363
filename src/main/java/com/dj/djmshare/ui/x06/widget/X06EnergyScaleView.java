/*
 * Draws a horizontal scale of 36 vertical lines: a dim base track, taller dim lines every 7
 * segments, then a lit prefix of both whose length depends on energy. Paints are built once in the
 * constructors, while segmentWidth is recomputed from the current width on each draw. setEnergy
 * stores the level and requests a redraw with postInvalidate, so it may be called off the UI
 * thread.
 */
package com.dj.djmshare.ui.x06.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dj.djmshare.R;

/**
 * 能量刻度条
 */

public class X06EnergyScaleView extends View {

    private Paint activePaint;   // 激活颜色画笔（点亮的线）
    private Paint inactivePaint; // 未激活颜色画笔（未点亮的线）
    private float segmentWidth; // 每个区段的宽度
    private float strokeWidth = 6f; // 线宽
    private int topOffset = 8; // 长刻度线上下边距
    private int longLineOffset = 30; // 普通刻度线上下边距
    private int energy = 0; // 能量等级，控制点亮的线数量

    /**
     * Kept only for the colour lookups in initPaints.
     */
    private Context context;

    public X06EnergyScaleView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public X06EnergyScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public X06EnergyScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    // 初始化画笔
    private void initPaints() {
        // 激活的线

        activePaint = new Paint();
        activePaint.setColor(context.getResources().getColor(R.color.DJM_C_FFE87907));
        activePaint.setStrokeWidth(strokeWidth);
        // Round caps extend each line by half the stroke, 3 px, beyond its end points.
        activePaint.setStrokeCap(Paint.Cap.ROUND);

        // 未激活的线
        inactivePaint = new Paint();
        inactivePaint.setColor(context.getResources().getColor(R.color.DJM_C_FF2B454D));
        inactivePaint.setStrokeWidth(strokeWidth);
        inactivePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // 每个区段的宽度，共36段
        segmentWidth = ((float) width / 36);

        // 绘制未点亮的线
        for (int i = 0; i < 36; i++) {
            // Each line sits in the middle of its segment; with width 360, segmentWidth is 10, so
            // segment 0 is at x=5 and segment 35 at x=355.
            float startX = i * segmentWidth + segmentWidth / 2;
            // Normal lines span 30 px to height-30, while long lines span 8 px to height-8, so
            // long lines stick out 22 px at each end.
            float startY = longLineOffset;  // 线条起点
            float endX = i * segmentWidth + segmentWidth / 2;
            float endY = height - longLineOffset;    // 线条终点
            canvas.drawLine(startX, startY, endX, endY, inactivePaint);
        }

        // 每隔7段绘制一条长刻度线
        for (int i = 0; i < 7; i++) {
            // Long lines fall on segments 0, 7, 14 and so on, drawn after the base so they cover
            // the normal line at that spot.
            float startX = i * 7 * segmentWidth + segmentWidth / 2;
            float startY = topOffset;  // 线条起点
            float endX = i * 7 * segmentWidth + segmentWidth / 2;
            float endY = height - topOffset;    // 线条终点
            canvas.drawLine(startX, startY, endX, endY, inactivePaint);
        }


        // 绘制激活的线
        if (energy > 0) {
            // sum is energy/2 rounded up; linesToDraw = 4*energy - (sum-1), so energy 1 lights 4
            // lines, 3 lights 12-1 = 11 (segments 0 to 10), and 4 lights 16-1 = 15.
            float sum = (energy / 2) + ((energy % 2) == 0 ? 0: 1);
            int linesToDraw = (int) (4 * energy - (sum - 1));
            for (int i = 0; i < linesToDraw; i++) {
                float startX = i * segmentWidth + (segmentWidth / 2);
                float startY = longLineOffset;  // 线条起点
                float endX = i * segmentWidth + (segmentWidth / 2);
                float endY = height - longLineOffset;    // 线条终点

                canvas.drawLine(startX, startY, endX, endY, activePaint);
            }
            for (int i = 0; i <= energy / 2; i++) {
                float startX = i * 7 * segmentWidth + segmentWidth / 2;
                float startY = topOffset;  // 线条起点
                float endX = i * 7 * segmentWidth + segmentWidth / 2;
                float endY = height - topOffset;    // 线条终点
                canvas.drawLine(startX, startY, endX, endY, activePaint);
            }
        }
    }

    /**
     * Zero or a negative value skips the lit pass and leaves only the dim scale.
     */
    public void setEnergy(int turnNum) {
        this.energy = turnNum;
        postInvalidate();
    }
}
