/*
 * Helpers for the wheel: layout params sized along the scroll axis, and the radius used by the
 * drum drawing.
 */
package com.dj.djmshare.ui.dzzjy.view.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

final class WheelUtils {
    /**
     * 根据滚轮方向创建LayoutParams
     *
     * @param orientation 滚轮方向
     * @param fixedSize   正交方向尺寸
     * @return LayoutParams
     */
    static ViewGroup.LayoutParams createLayoutParams(int orientation, int fixedSize) {
        return orientation == RecyclerView.VERTICAL
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fixedSize)
                : new ViewGroup.LayoutParams(fixedSize, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 渐变轴所在弧的半径
     */
    static double computeRadius(int size, float angle) {
        // Arc length equals radius times angle in radians, solved for radius; size 100 at 36
        // degrees gives about 159.2.
        return size * 180.0 / (angle * Math.PI);
    }
}
