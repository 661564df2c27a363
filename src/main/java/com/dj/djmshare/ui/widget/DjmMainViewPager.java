/*
 * A ViewPager whose touch paging follows pagingEnabled. While it is false, both touch hooks return
 * false without reaching ViewPager, so swipes neither turn pages nor get consumed. Page changes
 * then come only from code.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 设备主页面的 ViewPager: 五个页签由底部按钮切换, 默认不能手势滑动翻页。
 */
public class DjmMainViewPager extends ViewPager {
    private boolean pagingEnabled = false;

    public DjmMainViewPager(Context context) {
        super(context);
    }

    public DjmMainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips super entirely while disabled, so ViewPager never sees those events.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
