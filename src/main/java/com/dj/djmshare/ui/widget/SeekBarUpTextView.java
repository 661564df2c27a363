/*
 * Draws the current progress number, centred over a horizontal position that follows a 0 to 100
 * progress value across the view's width. setProgress stores the value and requests a redraw.
 * onDraw then rebuilds the paint on each call, with a text size of 5% of the width.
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

public class SeekBarUpTextView extends View {
    private Paint textPaint;
    private int progress = 0;

    public SeekBarUpTextView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        float textSize = 0.05F * width;
        float outOff = 0.046f * width;
        LogUtil.info("getWidth-----------" + width);
        LogUtil.info("getHeight----------" + height);
        LogUtil.info("textSize-----------" + textSize);
        LogUtil.info("outOff-------------" + outOff);

        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        textPaint.setFilterBitmap(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // x = outOff + (width - 2*outOff) * progress/100, so 0 and 100 sit outOff in from each
        // edge. Width 500 and progress 50 give 23 + 454*0.5 = 250. Values outside 0 to 100 are not
        // clamped and push the text past those points, and the baseline is at half the height.
        canvas.drawText(String.valueOf(progress) , (outOff+(width-2*outOff)*(progress/100F)), height/2F, textPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();

    }

    public SeekBarUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
