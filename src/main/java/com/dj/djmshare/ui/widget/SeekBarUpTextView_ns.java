/*
 * Draws a value followed by a percent sign, centred at a horizontal position set by a separate 0
 * to 100 progress value. setValueAndProgress updates both fields and requests a single redraw.
 * onDraw builds a fresh paint each time, sized to 5% of the width.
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

public class SeekBarUpTextView_ns extends View {
    private Paint textPaint;
    private int progress = 0;
    private int value = 0;

    public SeekBarUpTextView_ns(Context context) {
        super(context);
    }


    public void setValueAndProgress(int value, int progress)
    {

        this.value = value;
        this.progress = progress;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        float textSize = 0.05F * width;
        float outOff = 0.03f * width;
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);
        LogUtil.info("textSize-----------" + textSize);
        LogUtil.info("outOff-------------" + outOff);

        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF847E7C));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        textPaint.setFilterBitmap(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text shows value, but its position follows progress, with a 3% margin at each end.
        // Width 600 and progress 25 give 18 + 564*0.25 = 159. Progress is not clamped, and the
        // baseline is at half the height.
        canvas.drawText(String.valueOf(value)+"%" , (outOff+(width-2*outOff)*(progress/100F)), height/2F, textPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }




    public SeekBarUpTextView_ns(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
