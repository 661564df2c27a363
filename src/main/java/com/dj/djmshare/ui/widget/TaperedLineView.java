/*
 * Draws one horizontal line along the top edge of the view that fades to transparent at both ends.
 * onDraw rebuilds the paint and a gradient sized to the current width on every frame, so the fade
 * follows any change in width.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;

/**
 * 锥形的线
 */
public class TaperedLineView extends View {

    private Paint gradientPaint;

    public TaperedLineView(Context context) {
        super(context);
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {
        // Created anew on each onDraw call, so no shader or setting carries over from the previous
        // frame.
        gradientPaint = new Paint();
        gradientPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
        gradientPaint.setAntiAlias(true);//抗锯齿
        gradientPaint.setTextSize(10f);
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        gradientPaint.setFilterBitmap(false);//过滤
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);
        initPaint();

        //渐变：两端透明，中间不透明
      LinearGradient mLinearGradient = new LinearGradient(
                0, 0, width, 0,
                new int[]{0x0052A2BB,0xFF52A2BB,0xFF52A2BB,0x0052A2BB},
                new float[]{0.0f, 0.3f, 0.7f, 1.0f},
                Shader.TileMode.MIRROR);

        // The gradient's colours replace the paint's gray colour along the line. Alpha goes from 0
        // at both ends to full between 30% and 70% of the width. Because the gradient spans
        // exactly 0 to width, the MIRROR tile mode never applies to this line.
        gradientPaint.setShader(mLinearGradient);
        // With no stroke width set, the line is a hairline drawn along the top pixel row.
        canvas.drawLine(0, 0, width, 0, gradientPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TaperedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
