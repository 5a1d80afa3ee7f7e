/*
 * Builds and lays out the launcher's list at a fixed 480×1600 size, prints the text of each row,
 * then draws the list onto a white bitmap and writes it as a PNG.
 */
package com.brirenex.lguagnezoffln;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the launcher in Robolectric, prints what it shows and saves a
 * picture of it as target/launcher.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = LauncherTest.list(launcher);
        // The list must be measured and then laid out before it has any child views to read or
        // draw, so only the rows that fit in 1600 pixels are printed and drawn.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        System.out.println("== " + launcher.getTitle() + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each visible child is cast to TextView, so any other row view would throw here.
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
        Bitmap picture = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // A new ARGB_8888 bitmap starts fully transparent, so the list is drawn over white.
        canvas.drawColor(Color.WHITE);
        list.draw(canvas);
        // This relative path resolves against the working directory, and the target folder must
        // already exist or the stream cannot be opened.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
