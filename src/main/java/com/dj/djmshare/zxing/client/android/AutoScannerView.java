/*
 * Draws a scanner overlay and animates it by redrawing itself: each onDraw recomputes the frame
 * from the view size, paints the mask, green border, scan line and tip, then moves the line on and
 * schedules the next draw of the frame area 30 ms later.
 */
package com.dj.djmshare.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框: 四周半透明遮罩, 中间方框与上下移动的扫描线, 框下是提示文字
 */
public class AutoScannerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private String tipText = "";
    private int lineOffset;

    public AutoScannerView(Context context) {
        this(context, null);
    }

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTipText(String tipText) {
        // Null becomes an empty string so drawText always gets text; invalidate repaints with the
        // new tip.
        this.tipText = tipText == null ? "" : tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame is a square two thirds of the shorter side, centred across and placed a third
        // of the spare height from the top: 1080×1920 gives side 720, left 180 and top 400.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 3;
        frame.set(left, top, left + side, top + side);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        int y = frame.top + lineOffset;
        canvas.drawRect(frame.left + 8, y, frame.right - 8, y + 4, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(tipText, width / 2f, frame.bottom + paint.getTextSize() * 2, paint);
        if (side > 0) {
            // The line moves 8 px per frame and wraps back to the top at the frame height; a zero
            // side stops the loop and avoids a modulo by zero.
            lineOffset = (lineOffset + 8) % side;
            postInvalidateDelayed(30, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
