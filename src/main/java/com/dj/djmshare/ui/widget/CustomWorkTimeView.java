/*
 * setTime stores the two second counts and asks for a redraw. onDraw recomputes the ring from the
 * view's current size on every pass, so it stays centred and fits the shorter side.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.DateFormatUtils;

import com.dj.djmshare.R;

/**
 * Ring for the custom work mode: the arc shows the share of the total time still remaining,
 * starting at 12 o'clock, with the remaining time as H:M:S in the middle.
 */
public class CustomWorkTimeView extends View {

    private int remaining;
    private int total;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CustomWorkTimeView(Context context) {
        super(context);
    }

    public CustomWorkTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * postInvalidate, unlike invalidate, may be called off the main thread.
     */
    public void setTime(int remaining, int total) {
        this.remaining = remaining;
        this.total = total;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size * 0.07f;
        // The stroke is centred on the path, so this radius leaves half a stroke of margin.
        // Example: size 200 gives stroke 14, radius 86 and an outer edge at 93.
        float radius = size / 2 - stroke;
        ring.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.DJM_C_FF2B454D));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.djm_text_e87907));
        // Clamped to 0..1, and 0 when total is not positive, so the arc never sweeps backwards or
        // past a full circle. Example: 900 of 3600 gives 0.25, a 90 degree sweep.
        float ratio = total > 0 ? Math.max(0, Math.min(1, remaining / (float) total)) : 0;
        canvas.drawArc(ring, -90, 360 * ratio, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
        paint.setTextSize(size * 0.14f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of ascent plus descent moves the baseline so the text's vertical middle
        // sits at the centre.
        canvas.drawText(DateFormatUtils.formatDurationHms(remaining), getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
