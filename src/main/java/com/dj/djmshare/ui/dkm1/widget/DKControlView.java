/*
 * Draws a circular dial from four bitmaps and turns touch drags into a power value. Each move
 * updates angle and value together, while touched swaps the ring bitmap. On release the value is
 * capped, the angle snaps back to it, the listener is told and send runs. sentValue records what
 * the device already has: setTempWithUnit sets it directly and send updates it after a write, so
 * only changed values go out. setRange needs maxValue above minValue, or the angle formula divides
 * by zero.
 */
package com.dj.djmshare.ui.dkm1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;

import protocol.CommandUtil;

/**
 * DKM1 power dial: the knob angle, 0 to 360 degrees, maps to a value from minValue to maxValue.
 * When a touch ends, the value goes to the listener and, if it changed, is written over Bluetooth.
 */
public class DKControlView extends View {

    /** Shared by every dial: while set, the value cannot pass 60. */
    public static boolean limitEnabled = false;

    /**
     * Decoded once per view when it is constructed; norBitmap and scrollBitmap are the idle and
     * touched ring, bgBitmap sits over the ring, and slideBitmap is the only layer that rotates.
     */
    private final Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
    private final Bitmap norBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
    private final Bitmap scrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
    private final Bitmap slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BleClient bleClient;
    private TempChangeListener listener;
    private int value = 0;
    /**
     * Last value written to the device or reported by it; send compares against it to skip repeat
     * writes.
     */
    private int sentValue = 0;
    private int minValue = 0;
    private int maxValue = 100;
    /**
     * Kept in the 0 to 360 range and in step with value; it is derived from value on every path
     * except a drag, where value is derived from it.
     */
    private float angle;
    private float lastAngle;
    private boolean touched;
    private boolean showUnit = true;

    public DKControlView(Context context) {
        this(context, null);
    }

    public DKControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 33, getResources().getDisplayMetrics()));
    }

    public interface TempChangeListener {
        void onTempChanged(int temp);
    }

    public void setOnTempChangeListener(TempChangeListener listener) {
        this.listener = listener;
    }

    public void setBleClient(BleClient bleClient) {
        this.bleClient = bleClient;
    }

    public void setRange(int minValue, int maxValue, int value) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
        // Maps value onto the dial linearly, for example range 0 to 100 with value 25 gives 25 *
        // 360 / 100 = 90 degrees.
        angle = (value - minValue) * 360f / (maxValue - minValue);
        invalidate();
    }

    /** Shows a value the device reported; it counts as sent, so it is not written back. */
    public void setTempWithUnit(int value, boolean showUnit) {
        this.showUnit = showUnit;
        this.value = value;
        // Marking the reported value as sent means a release with no change writes nothing back.
        this.sentValue = value;
        angle = (value - minValue) * 360f / (maxValue - minValue);
        invalidate();
    }

    /** Back to 0, told to the listener and sent to the device. */
    public void reset() {
        value = 0;
        angle = (value - minValue) * 360f / (maxValue - minValue);
        touched = false;
        listener.onTempChanged(value);
        send();
        invalidate();
    }

    private void send() {
        // With no client set, nothing is written and sentValue stays behind, so the next send with
        // a client still writes the value.
        if (value != sentValue && bleClient != null) {
            bleClient.writeData(CommandUtil.buildCommand(value));
            sentValue = value;
        }
    }

    private float angleAt(float x, float y) {
        // Measures from the view's centre; 0 degrees points right and, because screen y grows
        // downward, angles grow clockwise, the same direction canvas.rotate turns.
        float a = (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // atan2 gives -180 to 180, so a touch straight above the centre is -90 and becomes 270.
        return a < 0 ? a + 360 : a;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scales every bitmap into the largest centred square, so a non-square view keeps the dial
        // round.
        int side = Math.min(getWidth(), getHeight());
        RectF dst = new RectF((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f, (getHeight() + side) / 2f);
        canvas.drawBitmap(touched ? scrollBitmap : norBitmap, null, dst, bitmapPaint);
        canvas.drawBitmap(bgBitmap, null, dst, bitmapPaint);
        canvas.save();
        // Only the slide bitmap is drawn inside save and restore, so the text below is not
        // rotated.
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(slideBitmap, null, dst, bitmapPaint);
        canvas.restore();
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the text is centred vertically.
        canvas.drawText(value + (showUnit ? "W" : ""), getWidth() / 2f, getHeight() / 2f - (valuePaint.ascent() + valuePaint.descent()) / 2, valuePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float a = angleAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = a;
                touched = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Corrects a jump across the 0 and 360 seam, for example from 355 to 5 the raw
                // delta -350 becomes +10.
                float delta = a - lastAngle;
                if (delta < -270) {
                    delta += 360;
                } else if (delta > 270) {
                    delta -= 360;
                }
                // Deltas are taken move by move, not from the down point, so the seam fix only
                // ever sees small steps.
                lastAngle = a;
                // Clamping stops a drag from wrapping past empty or full; further turning at
                // either end has no effect.
                angle = Math.max(0, Math.min(360, angle + delta));
                // Truncates toward the minimum, for example angle 90 on range 20 to 80 gives 90 *
                // 60 / 360 = 15, plus 20 = 35; only a full 360 reaches maxValue.
                value = (int) (angle * (maxValue - minValue) / 360f) + minValue;
                showUnit = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The cap applies only on release, so the dial can show more than 60 while
                // dragging.
                if (limitEnabled && value >= 60) {
                    value = 60;
                }
                // Re-derives the angle from the possibly capped value, for example 60 on range 0
                // to 100 snaps the knob to 216 degrees.
                angle = (value - minValue) * 360f / (maxValue - minValue);
                touched = false;
                listener.onTempChanged(value);
                send();
                break;
        }
        invalidate();
        // Returning true for every action keeps the move and up events coming to this view.
        return true;
    }
}
