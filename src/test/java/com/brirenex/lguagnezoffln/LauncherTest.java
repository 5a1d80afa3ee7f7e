/*
 * Robolectric tests for the launcher list, the column-fitting grid layout manager, the
 * adapter-dropping recycler view and the bitmap config that Glide decodes to. Each test builds its
 * own activity through Robolectric and reads results from shadows. No real window lays the views
 * out, so the tests measure and lay them out by hand before looking up view holders or span
 * counts. The static list helper is shared with PlayerScreensTest, which opens screens by tapping
 * launcher entries the same way.
 */
package com.brirenex.lguagnezoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Takes the first child of android.R.id.content as the launcher's list; if that child is not a
     * RecyclerView, the cast throws ClassCastException.
     */
    static RecyclerView list(Activity launcher) {
        return (RecyclerView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listsEveryScreenAndOpensTheTappedOne() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(launcher);
        // Robolectric does not lay views out on its own. Measuring and laying out a 4000 px tall
        // area binds view holders down to the last entry; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 4000);
        assertEquals(MainActivity.SCREENS.length, list.getAdapter().getItemCount());
        int last = MainActivity.SCREENS.length - 1;
        // The item view is itself the TextView, and its text must be the simple name of the screen
        // class at that position.
        TextView entry = (TextView) list.findViewHolderForAdapterPosition(last).itemView;
        assertEquals(MainActivity.SCREENS[last].getSimpleName(), entry.getText().toString());
        // The click is only recorded: the shadow's next started activity must name the tapped
        // screen class.
        entry.performClick();
        assertEquals(new ComponentName(launcher, MainActivity.SCREENS[last]),
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    /**
     * Builds a bare RecyclerView with the width under test and a 100 px height, then calls
     * onAttachedToWindow directly because the view is never added to a window. The layout comes
     * before that call so the width is known when the column count is fitted.
     */
    private static ColumnGridLayoutManager layOut(int width, int columns) {
        RecyclerView view = new RecyclerView(Robolectric.buildActivity(Activity.class).get());
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(view.getContext(), columns);
        view.setLayoutManager(manager);
        view.layout(0, 0, width, 100);
        manager.onAttachedToWindow(view);
        return manager;
    }

    /**
     * mdpi makes 1 dp equal 1 px, so the pixel widths in this test are also dp, and w1000dp makes
     * the configuration count as wide.
     */
    @Test
    @Config(qualifiers = "w1000dp-mdpi")
    public void wideLayoutPicksTheBestFittingColumnCount() {
        // Reference width 360 px, so 3 columns are meant to be 120 px wide.
        // 600 px: 4 columns are 150 (30 off), 5 are 120 (0 off), 6 are 100 (20 off): the loop stops at 5.
        ColumnGridLayoutManager manager = layOut(600, 3);
        assertEquals(5, manager.getSpanCount());
        // Attaching again fits from the given 3 columns, not from the 5 picked before.
        manager.onAttachedToWindow(manager.recyclerViewRef.get());
        assertEquals(5, manager.getSpanCount());
        // 535 px: 4 and 5 columns are both 13 off (133 and 107), 6 are 31 off: the tie keeps 4.
        assertEquals(4, layOut(535, 3).getSpanCount());
    }

    /**
     * Runs with the default qualifiers, where the same 600 px that gives 5 columns on a wide
     * configuration must keep the given 3. A view with no width must keep 3 as well.
     */
    @Test
    public void narrowLayoutOrNoWidthKeepsTheGivenCount() {
        assertEquals(3, layOut(600, 3).getSpanCount());
        assertEquals(3, layOut(0, 3).getSpanCount());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterWhenItLeavesTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view sits in a layout that is the activity's content, so removeView really detaches
        // it from the window.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DetachingRecyclerView view = new DetachingRecyclerView(activity);
        root.addView(view);
        // Borrows a launcher's adapter so that the view holds a non-null adapter before it is
        // detached.
        view.setAdapter(list(Robolectric.buildActivity(MainActivity.class).setup().get()).getAdapter());
        root.removeView(view);
        assertNull(view.getAdapter());
    }

    @Test
    public void glideDecodesAsArgb8888() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(activity.getFilesDir(), "opaque.jpg");
        // The source is RGB_565 and JPEG has no alpha, so the expected ARGB_8888 cannot simply
        // come from the source's config.
        Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565);
        try (FileOutputStream out = new FileOutputStream(image)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A one-element array lets the anonymous target store the result while the variable stays
        // effectively final.
        final Bitmap[] loaded = new Bitmap[1];
        Glide.with(activity).load(image).asBitmap().into(new SimpleTarget<Bitmap>(8, 8) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                loaded[0] = bitmap;
            }
        });
        // Glide decodes on its own threads and answers on the main looper.
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            // Each pass runs the queued main-looper work, then sleeps 10 ms to give Glide's
            // threads time. The 500 passes cap the wait near 5 s; if no bitmap came by then,
            // loaded[0] is null and the assertion below throws NullPointerException.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertSame(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
    }
}
