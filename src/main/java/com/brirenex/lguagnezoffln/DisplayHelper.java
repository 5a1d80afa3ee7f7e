/*
 * Static lookups of configuration resources, so each result follows the active configuration, such
 * as width or orientation.
 */
package com.brirenex.lguagnezoffln;

import android.content.Context;

/**
 * Reads the layout class of the current configuration from resources (values-w600dp marks a wide
 * layout).
 */
final class DisplayHelper {

    /**
     * Private so only the static methods are used.
     */
    private DisplayHelper() {
    }

    static boolean isWideLayout(Context context) {
        return context.getResources().getBoolean(R.bool.wide_layout);
    }

    /** The width in pixels that the given column count is meant to share. */
    static int getReferenceWidth(Context context) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current display
        // density.
        return context.getResources().getDimensionPixelSize(R.dimen.reference_width);
    }
}
