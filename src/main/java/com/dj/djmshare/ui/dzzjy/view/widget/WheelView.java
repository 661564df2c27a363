/*
 * ViewGroup that shows a scrolling picker wheel: one RecyclerView child with a
 * LinearLayoutManager, a LinearSnapHelper that settles it on an item, and a WheelDecoration that
 * paints the text and centre dividers. Callers supply text through a WheelAdapter, which
 * setAdapter links to the internal WheelRecyclerAdapter in both directions. When scrolling stops,
 * the decoration's centre position goes to the OnItemSelectedListener once per change. Orientation
 * 2 lays the list out horizontally and any other value vertically; measuring and layout size the
 * single child and centre it along the scroll axis.
 */
package com.dj.djmshare.ui.dzzjy.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.djmshare.R;

public class WheelView extends ViewGroup {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WheelRecyclerAdapter recyclerAdapter;

    private WheelItemDecoration decoration;

    private int normalColor = Color.BLACK;
    private int selectedColor = Color.RED;
    private int dividerColor = Color.BLACK;
    public float textSize = 36;
    private int visibleCount = 3;
    private int itemSize = 90;
    private int dividerPadding = 90;
    // 1 = vertical, 2 = horizontal
    private int orientation = 1;

    /**
     * Passed unchanged to the WheelDecoration superclass.
     */
    private int decorationOffset = 2;

    private WheelAdapter dataAdapter;
    private OnItemSelectedListener itemSelectedListener;
    /**
     * -1 means nothing has been reported yet; setAdapter resets both, so the next settled item is
     * reported even if its index matches an old one.
     */
    private int lastNotifiedPosition = -1;
    private int currentPosition = -1;

    public WheelView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
            // Attributes are read by index into R.styleable.WheelView, so each index must match
            // that styleable's declared order; a missing attribute keeps the field's current
            // default.
            visibleCount = typedArray.getInt(3, visibleCount);
            normalColor = typedArray.getColor(6, normalColor);
            selectedColor = typedArray.getColor(7, selectedColor);
            dividerColor = typedArray.getColor(0, dividerColor);
            textSize = typedArray.getDimension(8, textSize);
            itemSize = typedArray.getDimensionPixelOffset(4, itemSize);
            dividerPadding = typedArray.getDimensionPixelOffset(1, dividerPadding);
            orientation = typedArray.getInt(5, orientation);
            decorationOffset = typedArray.getInt(2, decorationOffset);
            typedArray.recycle();
        }
        // Runs after the attributes are read, so the list is built with the final visibleCount,
        // itemSize and orientation.
        initViews(context);
    }

    private void initViews(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

        // Room for the centre item plus visibleCount on each side: with the defaults 3 and 90 this
        // is 7 * 90 = 630 pixels.
        int layoutSize = (visibleCount * 2 + 1) * itemSize;


        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(orientation != 1 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);

        addView(recyclerView, WheelUtils.createLayoutParams(orientation, layoutSize));

        recyclerAdapter = new WheelRecyclerAdapter(orientation, itemSize, visibleCount);
        decoration = new WheelDecoration(recyclerAdapter, decorationOffset, normalColor, selectedColor, textSize, dividerColor, dividerPadding);
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Nothing is reported until a listener is set and the decoration has a centre
                // item; a centerPosition of -1 means no item is centred.
                if (itemSelectedListener == null || decoration == null || decoration.centerPosition == -1) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    currentPosition = decoration.centerPosition;
                    // Reports only on idle and only when the centre differs from the last report,
                    // so stopping twice on the same item notifies once.
                    if (currentPosition != lastNotifiedPosition) {
                        itemSelectedListener.onItemSelected(decoration.centerPosition);
                        lastNotifiedPosition = currentPosition;
                    }
                }
            }
        });

        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Children are measured first because the non-exact branches read the child's measured
        // size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (orientation == 2) {
            measureHorizontal(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureVertical(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth;
        int viewHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Along the scroll axis an exact spec wins, else the child's length plus padding; across
        // it, an exact spec or one itemSize plus padding.
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            viewWidth = getChildAt(0).getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            viewHeight = itemSize + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth;
        int viewHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            viewHeight = getChildAt(0).getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            viewWidth = itemSize + getPaddingLeft() + getPaddingRight();
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() <= 0) {

            return;
        }
        View child = getChildAt(0);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childLeft;
        int childTop;

        if (orientation == 2) {
            // Splits the spare space evenly with >> 1; a child longer than the space gets a
            // negative offset and overhangs both ends equally.
            childLeft = (getWidth() - getPaddingLeft() - getPaddingRight() - childWidth) >> 1;
            childLeft += getPaddingLeft();
            childTop = getPaddingTop();
        } else {
            childLeft = getPaddingLeft();
            childTop = (getHeight() - getPaddingTop() - getPaddingBottom() - childHeight) >> 1;
            childTop += getPaddingTop();
        }
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    /**
     * Resets the report positions before swapping data, then links the two adapters and asks the
     * list to redraw.
     */
    public void setAdapter(WheelAdapter adapter) {
        currentPosition = -1;
        lastNotifiedPosition = -1;
        dataAdapter = adapter;
        recyclerAdapter.dataProvider = adapter;
        adapter.recyclerAdapter = recyclerAdapter;
        recyclerAdapter.notifyDataSetChanged();
    }

    public void setCurrentItem(int currentItem) {
        // Offset 0 aligns the item with the start edge of the list. A cyclic wheel starts in the
        // middle copy of its data, so it can turn both ways.
        int count = dataAdapter == null ? 0 : dataAdapter.getItemCount();
        // With repeat 1000 and 12 items, item 3 scrolls to 3 + 12 * 500 = 6003; with repeat 1, 1 /
        // 2 is 0 and the position is currentItem itself.
        layoutManager.scrollToPositionWithOffset(currentItem + count * (recyclerAdapter.repeat / 2), 0);
    }

    public int getCurrentItem() {
        int count = dataAdapter == null ? 0 : dataAdapter.getItemCount();
        // Maps a position in the repeated list back into the data, so 6003 % 12 = 3; with no data
        // or no centre item, centerPosition is returned unchanged, -1 when nothing is centred.
        return count > 0 && decoration.centerPosition >= 0 ? decoration.centerPosition % count : decoration.centerPosition;
    }

    /**
     * A cyclic wheel repeats its data, so turning past the last item reaches the first again.
     */
    public void setCyclic(boolean cyclic) {
        // 1 shows the data once; 1000 repeats it a thousand times.
        recyclerAdapter.repeat = cyclic ? 1000 : 1;
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list for count items on each side of the centre, keeping the adapter.
     */
    public void setVisibleItems(int count) {
        if (count != visibleCount) {
            // initViews replaces recyclerAdapter, so the old repeat is read first and copied onto
            // the new one; setAdapter then reconnects the data adapter and resets the report
            // positions, while the listener field carries over.
            int repeat = recyclerAdapter.repeat;
            visibleCount = count;
            removeAllViews();
            initViews(getContext());
            recyclerAdapter.repeat = repeat;
            if (dataAdapter != null) {
                setAdapter(dataAdapter);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public WheelAdapter getAdapter() {
        return dataAdapter;
    }

    /**
     * Subclasses supply the count and text; recyclerAdapter is filled in by setAdapter.
     */
    public static abstract class WheelAdapter {
        WheelRecyclerAdapter recyclerAdapter;

        protected abstract int getItemCount();

        protected abstract String getItemText(int position);
    }

    /**
     * index is the centre position in the recycler list, which for a cyclic wheel runs past
     * getItemCount; getCurrentItem applies the modulo, this callback does not.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
