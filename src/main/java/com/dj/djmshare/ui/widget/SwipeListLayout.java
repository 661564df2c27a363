/*
 * Lets a list row slide left to reveal buttons beneath it. A ViewDragHelper moves only the content
 * layer horizontally, between 0 and minus the button layer's width. On release, setStatus settles
 * the row fully open or closed. The open or closed state is kept in state, survives relayout, and
 * is reported to the SwipeListener along with drag start and end.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * 列表项侧滑: 第一个子 View 是藏在右侧的按钮层, 第二个是内容层; 内容层左滑露出按钮。
 */
public class SwipeListLayout extends FrameLayout {

    public enum SwipeState {
        Open, Close
    }

    public interface SwipeListener {
        void onSwipeStateChanged(SwipeState state);

        void onSwipeStart();

        void onSwipeEnd();
    }

    /**
     * Drives both the drag and the settle animation; it is created in the constructor with the
     * callbacks below.
     */
    private final ViewDragHelper dragHelper;
    private View hiddenView;
    private View contentView;
    private SwipeState state = SwipeState.Close;
    private SwipeListener listener;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content layer can be captured; the button layer stays put beneath it.
                return child == contentView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper take horizontal drags. It equals the button
                // layer's width.
                return hiddenView.getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the content between fully open and closed. Example: with buttons 200 px
                // wide, left -250 becomes -200 and left 30 becomes 0.
                return Math.max(-hiddenView.getWidth(), Math.min(0, left));
            }

            @Override
            public void onViewDragStateChanged(int dragState) {
                // Drag start and end are reported only to a set listener. The settling state is
                // not reported.
                if (listener == null) return;
                if (dragState == ViewDragHelper.STATE_DRAGGING) listener.onSwipeStart();
                else if (dragState == ViewDragHelper.STATE_IDLE) listener.onSwipeEnd();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A leftward fling opens the row and a rightward one closes it. With no speed,
                // revealing more than half opens it. Example: with buttons 200 px wide, content at
                // -120 opens because 120 > 100.
                boolean open = xvel < 0 || (xvel == 0 && -contentView.getLeft() > hiddenView.getWidth() / 2);
                setStatus(open ? SwipeState.Open : SwipeState.Close, true);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index 0 is the button layer and index 1 the content. Both must be present before the
        // first layout or touch.
        hiddenView = getChildAt(0);
        contentView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super puts both layers at the left. The buttons are then moved to the right edge, and an
        // open row's content is shifted back out, because layout resets it to 0.
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        hiddenView.layout(width - hiddenView.getMeasuredWidth(), 0, width, hiddenView.getMeasuredHeight());
        if (state == SwipeState.Open) contentView.offsetLeftAndRight(-hiddenView.getWidth());
    }

    public void setOnSwipeStatusListener(SwipeListener listener) {
        this.listener = listener;
    }

    /** smooth: 以动画滑到位置 */
    public void setStatus(SwipeState newState, boolean smooth) {
        // The target is 0 when closed, or minus the buttons' width when open. smoothSlideViewTo
        // returns false when the content is already there, so the else branch then moves it by
        // zero.
        int left = newState == SwipeState.Open ? -hiddenView.getWidth() : 0;
        if (smooth && dragHelper.smoothSlideViewTo(contentView, left, 0)) {
            postInvalidateOnAnimation();
        } else {
            contentView.offsetLeftAndRight(left - contentView.getLeft());
        }
        // state and the listener change at once, before any animation ends. Setting the same state
        // again does not notify.
        if (state != newState) {
            state = newState;
            if (listener != null) listener.onSwipeStateChanged(newState);
        }
    }

    public void setSwipeState(SwipeState newState, boolean smooth) {
        setStatus(newState, smooth);
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation one frame at a time until it finishes.
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Consumes every event that reaches it, so the helper sees the whole gesture once it has
        // begun here.
        return true;
    }
}
