package com.brirenex.lguagnezoffln;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * This field must stay without an initializer. The super constructor calls the overridden
     * setSpanCount, which stores the count here before field initializers run, and an initializer
     * would overwrite that value.
     */
    protected int spanCount;
    /**
     * A weak reference keeps this manager from holding a detached view. Once it is cleared,
     * computeSpanCount returns the count unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }

    /**
     * Compute the number of columns whose width best fits the reference column
     * width (the reference width divided by the given count), trying up to 9
     * column counts starting from the given one. The given count is returned
     * when there is no view, when the view is not laid out yet (the count is
     * then recomputed after layout) or when no such fitting applies.
     *
     * @param initSpanCount - The column count for which to find the actually
     *            best number
     * @return the best fitting column count
     */
    protected final int computeSpanCount(final int initSpanCount) {
        // Get the number of columns to best fit the expected column width
        int spanCount = initSpanCount;
        final int RANGE_LENGTH = 9;

        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }

        // A width of 0 means the view is not laid out yet; the listener recomputes the count once
        // layout has run.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ColumnLayoutListener(recyclerView));
        } else {
            Context context = recyclerView.getContext();

            if (DisplayHelper.isWideLayout(context)) {
                final int DIFF_INIT_MAX = Integer.MAX_VALUE;

                final int listRectWidth = recyclerView.getWidth();
                // Example: reference width 1200 and initSpanCount 3 give 400. On an 1800-pixel
                // view, 3 columns give 600 (offset 200), 4 give 450 (offset 50), 5 give 360
                // (offset 40), and 6 give 300 (offset 100, larger), so the loop stops and 5 is
                // kept.
                final int expectedColumnWidth = DisplayHelper.getReferenceWidth(context)
                        / initSpanCount;

                int spanWidth;
                int offsetFromExpected;
                int previousOffset = DIFF_INIT_MAX;
                int bestSpanCount = spanCount;

                // Keep the column count with the smallest offset; stop once the offset grows again
                for (int i = 0, columnCount = 0; i < RANGE_LENGTH; ++i) {
                    columnCount = initSpanCount + i;
                    // initSpanCount must be positive, or this division and the one above divide by
                    // zero.
                    spanWidth = listRectWidth / columnCount;
                    offsetFromExpected = Math.abs(spanWidth - expectedColumnWidth);

                    // An equal offset neither replaces the count nor stops the loop, so ties keep
                    // the smaller count.
                    if (offsetFromExpected < previousOffset) {
                        previousOffset = offsetFromExpected;

                        bestSpanCount = columnCount;
                    } else {
                        if (offsetFromExpected > previousOffset) {
                            break;
                        }
                    }
                }

                spanCount = bestSpanCount;
            }
        }

        return spanCount;
    }

    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // The listener is removed before setSpanCount, so the layout that call triggers
                // does not run it again.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        recyclerViewRef = new WeakReference<RecyclerView>(view);

        // super keeps spanCount as the given count, so each attach fits from that count again.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }
}
