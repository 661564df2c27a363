/*
 * Backs a wheel's RecyclerView with empty views of one fixed size, while the wheel's decoration
 * asks getItemText for the words to draw at each adapter position. The item count is the
 * provider's count times repeat, plus visibleItems * 2 blank padding entries. getItemText folds a
 * repeated position back onto the data by modulo.
 */
package com.dj.djmshare.ui.dzzjy.view.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Supplies blank placeholder items. All item content is drawn by the wheel's decoration.
 */
class WheelRecyclerAdapter extends RecyclerView.Adapter<WheelViewHolder> {
    /**
     * Every view created in onCreateViewHolder gets this width and itemHeight, so all wheel rows
     * are the same size.
     */
    final int itemWidth;
    final int itemHeight;
    final int visibleItems;
    private final int padding;

    WheelView.WheelAdapter dataProvider;
    /**
     * How many times the data repeats: more than one makes the wheel cyclic.
     */
    int repeat = 1;

    WheelRecyclerAdapter(int itemWidth, int itemHeight, int visibleItems) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.visibleItems = visibleItems;
        // Adds visibleItems * 2 blank entries around the data so that the edge items can reach the
        // center.
        this.padding = visibleItems * 2;
    }

    /**
     * The position wraps by modulo, so with 5 data items and repeat 3, position 12 reads data item
     * 2.
     */
    String getItemText(int position) {
        // Returns empty text while no data provider is set.
        return dataProvider == null ? "" : dataProvider.getItemText(position % dataProvider.getItemCount());
    }

    @Override
    public WheelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        view.setLayoutParams(WheelUtils.createLayoutParams(itemWidth, itemHeight));
        return new WheelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WheelViewHolder holder, int position) {
        // no bind, only draw on decoration draw
    }

    /**
     * With visibleItems 3, 10 data items and repeat 2, this returns 6 + 20 = 26.
     */
    @Override
    public int getItemCount() {
        // The padding is counted even without a provider, so an empty wheel still holds blank
        // padding items.
        return padding + (dataProvider == null ? 0 : dataProvider.getItemCount() * repeat);
    }
}
