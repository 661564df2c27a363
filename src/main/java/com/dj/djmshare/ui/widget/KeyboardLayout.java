/*
 * Detects the soft keyboard by comparing the screen height with the bottom of the window's visible
 * frame on every global layout pass. Every constructor ends in the three-argument one, which
 * registers one watcher. The watcher updates the shared shown flag and height fields, then
 * notifies the optional listener.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 布局改变监听
 */
public class KeyboardLayout extends LinearLayout {

    private boolean keyboardShown = false;
    /**
     * Written only when the keyboard is judged shown, so after it hides this keeps the last shown
     * height rather than going back to 0.
     */
    private int keyboardHeight = 0;
    private KeyboardListener listener;

    public interface KeyboardListener {
        /** Called on every global layout pass.
         *  @param shown     Will be true if the keyboard is considered shown.
         *  @param keyboardHeight The difference between the screen height and the bottom of the visible frame, in pixels.
         */
        public void onKeyboardChanged(boolean shown, int keyboardHeight);
    }

    public KeyboardLayout(Context context) {
        this(context, null, 0);
    }

    private class VisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * 0 means the height has not been read yet; once read, the value is reused for the
         * watcher's lifetime.
         */
        int screenHeight = 0;
        private Rect visibleFrame = new Rect();
        private int getScreenHeight() {
            if (screenHeight > 0)
                // 使用缓存
                return screenHeight;
            else {
                // 缓存
                WindowManager windowManager = (WindowManager) getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                screenHeight = windowManager.getDefaultDisplay().getHeight();
                return screenHeight;
            }
        }

        // 获取screen的高度和剩余的高度
        @Override
        public void onGlobalLayout() {
            // 获取当前窗口可视区域
            getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = getScreenHeight();
            // Pixels hidden below the visible frame, e.g. a 1920 px screen with a frame bottom of
            // 1100 gives 820.
            int heightDifference = screenHeight - (visibleFrame.bottom);
            boolean visible = false;
            // The threshold is a fifth of the screen height with integer division: 1920 / 5 = 384,
            // so 820 counts as shown and a 100 px gap does not.
            if (Math.abs(heightDifference) > screenHeight / 5) {
                visible = true;
                keyboardHeight = heightDifference;
            }
            keyboardShown = visible;
            if (listener != null) {
                // The listener gets the raw difference on every pass, including passes below the
                // threshold, not the stored keyboardHeight.
                listener.onKeyboardChanged(visible, heightDifference);
            }
        }
    }

    public int getKeyboardHeight() {
        return this.keyboardHeight;
    }

    public KeyboardListener getKeyboardListener() {
        return listener;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        listener = keyboardListener;
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 当布局有变化时，进行订阅
        getViewTreeObserver().addOnGlobalLayoutListener(new VisibilityWatcher());
    }
}
