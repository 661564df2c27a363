/*
 * Adds pull actions to a ListView by watching touch moves only. Vertical movement made while the
 * list sits at its top or bottom edge is summed into pulled. On release, a large enough sum fires
 * the listener once. refreshing and loading stay true after a callback until the caller clears
 * them, which blocks repeats; no header or footer is drawn.
 */
package com.dj.djmshare.ui.test.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView: 在顶部下拉或在底部上拉超过一段距离后松手,
 * 回调 XListViewListener; 调用方在数据回来后 stopRefresh / stopLoadMore。
 */
public class DjmXListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private XListViewListener listener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    /**
     * lastY is the previous raw y of the gesture. pulled is the signed pull so far: positive for
     * down at the top, negative for up at the bottom.
     */
    private float lastY = -1;
    private float pulled;

    public DjmXListView(Context context) {
        super(context);
    }

    public DjmXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    private boolean atTop() {
        // At the top when the first item shows and is not scrolled above the list's top edge; an
        // empty list also counts.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private boolean atBottom() {
        // A missing adapter counts as being at the bottom. Otherwise the last item must be at
        // least partly visible.
        return getAdapter() == null || getLastVisiblePosition() >= getAdapter().getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only moves past an edge count. Other moves leave pulled as it is, so scrolling
                // back does not undo an earlier pull.
                if ((dy > 0 && atTop()) || (dy < 0 && atBottom())) {
                    pulled += dy;
                }
                break;
            default:
                // Any action other than down or move ends the gesture. The threshold is 50 dp,
                // e.g. 100 px at density 2.
                float distance = 50 * getResources().getDisplayMetrics().density;
                if (listener != null && pulled > distance && pullRefreshEnable && !refreshing) {
                    refreshing = true;
                    listener.onRefresh();
                } else if (listener != null && pulled < -distance && pullLoadEnable && !loading) {
                    loading = true;
                    listener.onLoadMore();
                }
                pulled = 0;
                break;
        }
        // The event still goes to ListView, so the list scrolls as usual while the pull is
        // counted.
        return super.onTouchEvent(ev);
    }
}
