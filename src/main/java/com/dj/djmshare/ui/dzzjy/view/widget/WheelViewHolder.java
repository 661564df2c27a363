/*
 * Holds an item view for the wheel without adding fields or behaviour.
 */
package com.dj.djmshare.ui.dzzjy.view.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class WheelViewHolder extends RecyclerView.ViewHolder {
    WheelViewHolder(View itemView) {
        super(itemView);
    }
}
