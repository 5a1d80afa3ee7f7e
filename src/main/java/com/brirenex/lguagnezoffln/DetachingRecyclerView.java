/*
 * A RecyclerView that lets go of its adapter whenever it leaves a window, so the adapter and its
 * bound views are no longer held through this view.
 */
package com.brirenex.lguagnezoffln;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // drop the adapter once the view is detached.
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current child views instead of keeping them for a
        // following adapter.
        swapAdapter(null, true);
    }
}
