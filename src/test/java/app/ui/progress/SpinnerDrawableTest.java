/*
 * Checks SpinnerDrawable by drawing it into a 40 by 40 bitmap and counting pure blue pixels: half
 * a ring at first, about twice as many with the full trim, and none once stopped. Native graphics
 * mode is needed so drawing really writes pixels into the bitmap.
 */
package app.ui.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpinnerDrawableTest {

    /**
     * Counts exact matches of Color.BLUE only, so blended edge pixels are left out. The bitmap
     * matches the 40 px intrinsic size.
     */
    public static int bluePixels(SpinnerDrawable spinner) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                count += bitmap.getPixel(x, y) == Color.BLUE ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void spinsOnItsViewAndStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        SpinnerDrawable spinner = new SpinnerDrawable(activity, view);
        spinner.setBounds(0, 0, spinner.getIntrinsicWidth(), spinner.getIntrinsicHeight());
        assertEquals(40, spinner.getIntrinsicWidth());
        // The constructor attaches the drawable's animation to the given view.
        assertSame(spinner.animation, view.getAnimation());
        // Half a ring of the default blue.
        int half = bluePixels(spinner);
        spinner.setTrim(0, 1);
        int whole = bluePixels(spinner);
        // setTrim(0, 1) covers the whole ring, so the count about doubles. The 0.3 tolerance
        // accepts ratios from 1.7 to 2.3, allowing for edge pixels.
        assertEquals(2.0, (double) whole / half, 0.3);
        // Frames run once the view is shown.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spinner.isRunning());

        // stop removes the animation from the view, and the drawable draws nothing afterwards.
        spinner.stop();
        assertNull(view.getAnimation());
        assertFalse(spinner.isRunning());
        assertEquals(0, bluePixels(spinner));
    }
}
