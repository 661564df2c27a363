/*
 * Wraps a PopupWindow that is configured once, from a Builder. The builder collects a context, a
 * content view and a size, which defaults to wrap content for both sides. build() creates the
 * window, and showAtLocation and dismiss pass straight through to it. The window is made
 * focusable, so it takes focus while shown.
 */
package com.dj.djmshare.ui.dzzjy.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window over a given content view, made through its Builder.
 */
public class DzzjyPopup {
    private final PopupWindow popupWindow;

    private DzzjyPopup(Builder builder) {
        popupWindow = new PopupWindow(builder.context);
        popupWindow.setContentView(builder.contentView);
        popupWindow.setWidth(builder.width);
        popupWindow.setHeight(builder.height);
        popupWindow.setFocusable(true);
    }

    /**
     * Returns this so showing can be chained after build(). x and y are offsets applied with
     * gravity inside parent's window.
     */
    public DzzjyPopup showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public DzzjyPopup build() {
            return new DzzjyPopup(this);
        }
    }
}
