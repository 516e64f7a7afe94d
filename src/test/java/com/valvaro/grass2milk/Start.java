/*
 * Starts the main screen once, waits on Loaders.settle, and then writes its title and every
 * non-empty text it shows to standard output. The print walk is depth-first from the window's
 * decor view, and an invisible view is skipped together with all its children. The decor is then
 * measured and laid out at exactly 480 by 800 before it is drawn, so the PNG has that size and
 * shows the screen laid out for it.
 */
package com.valvaro.grass2milk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part only. Boots MainActivity in Robolectric, prints the text the screen
 * shows and writes a PNG of the screen to target/start.png. Run with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading must finish before the view tree is read, or the printed text and the picture
        // would show the screen before its data arrived.
        Loaders.settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        print(screen);
        // EXACTLY specs force the decor to 480 by 800 whatever its content asks for; layout must
        // follow measure before draw.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A quality of 100 is passed, though the PNG format is lossless either way;
            // try-with-resources closes the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Returning here also skips the children, so a GONE or INVISIBLE container hides its whole
        // subtree from the output.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped so only text that shows is printed; a ViewGroup's own text,
        // if any, comes before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
