/*
 * Grid layout that picks its column count from the RecyclerView's inner width before each layout
 * pass. The count is the padded width divided by a fixed column width, and it is never less than
 * one. For example, a width of 1080 px with 300 px columns gives 3 columns.
 */
package com.MeltaBex.binocularscore;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

/**
 * Grid whose number of columns is the RecyclerView's width over the column width.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private int columnWidth;

    /** A columnWidth of 0 or less takes one thumbnail's width, 114 dp. */
    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // Starts with a span count of 1; onLayoutChildren replaces it once the width is known.
        super(context, 1);
        if (columnWidth <= 0)
            columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114,
                    context.getResources().getDisplayMetrics());
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the view is measured, the width is 0. Skipping the update then keeps the previous
        // count rather than computing 0 columns.
        if (width > 0)
            setSpanCount(Math.max(1, width / columnWidth));
        super.onLayoutChildren(recycler, state);
    }
}
