// Stands in for Android-PickerView's WheelView (com.contrarywind:wheelview), which no registry
// serves. Only the members wheel.FlingTask, wheel.ScrollTask and wheel.WheelHandler call, and the
// touch handling that starts those tasks: a drag moves the wheel, a fling runs FlingTask, and each
// scroll ends snapped to a whole item by ScrollTask. Nothing in the app gives it items to show.
package com.contrarywind.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import wheel.FlingTask;
import wheel.ScrollTask;
import wheel.WheelHandler;

public class WheelView extends View {

    /** How a scroll ended: a fling, or a drag let go. */
    public enum ACTION {
        FLING, DAGGLE
    }

    private final Handler handler = new WheelHandler(this);
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;
    private final GestureDetector gestureDetector;
    private final float itemHeight;
    private float totalScrollY;
    private float lastY;
    private int initPosition;
    private int itemsCount;
    private boolean loop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The item height is fixed at 40 dp here. The library's WheelView derives it from its text
        // height and line spacing multiplier.
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelFuture();
                future = executor.scheduleWithFixedDelay(new FlingTask(WheelView.this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                totalScrollY += lastY - event.getRawY();
                lastY = event.getRawY();
                if (!loop) {
                    // Here nothing sets itemsCount, initPosition or loop, so the clamp is max(0,
                    // min(-itemHeight, y)). That is always 0, so a drag never moves this wheel.
                    totalScrollY = Math.max(-initPosition * itemHeight,
                            Math.min((itemsCount - 1 - initPosition) * itemHeight, totalScrollY));
                }
                invalidate();
                break;
            default:
                if (!fling) {
                    smoothScroll(ACTION.DAGGLE);
                }
                break;
        }
        return true;
    }

    /** Snaps to the nearest whole item. */
    public void smoothScroll(ACTION action) {
        cancelFuture();
        int offset = (int) ((totalScrollY % itemHeight + itemHeight) % itemHeight);
        offset = offset > itemHeight / 2 ? (int) (itemHeight - offset) : -offset;
        future = executor.scheduleWithFixedDelay(new ScrollTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    /** Stops the running fling or snap. */
    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    /** The wheel has come to rest on an item. No caller listens for the selection. */
    public final void onItemSelected() {
        invalidate();
    }

    /** Whether the wheel runs round (cyclic). */
    public boolean isLoop() {
        return loop;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return itemsCount;
    }
}
