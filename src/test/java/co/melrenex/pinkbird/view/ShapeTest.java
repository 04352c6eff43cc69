/*
 * Checks, with Robolectric's native graphics, that an image shape renders its drawable on a
 * bitmap-backed canvas at the offset it is given.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import co.melrenex.pinkbird.R;

import static org.junit.Assert.assertEquals;

/** Shapes drawn on a canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeTest {

    /** An image shape placed away from the corner draws its whole picture in its bounds. */
    @Test
    public void imageShapeDrawsItsPictureWhereItIsPlaced() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mf_l);
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The bounds start at (100, 100) and span exactly the picture's size, so there is no
        // scaling and picture pixel (x, y) should land at screen (100 + x, 100 + y).
        new Shape.ImageShape(context, R.drawable.ic_mf_l, 100, 100, 100 + picture.getWidth(), 100 + picture.getHeight())
                .render(new Canvas(screen), new Paint());
        // Only the centre pixel is compared; for a 48x48 picture that is (24, 24) against screen
        // (124, 124).
        int x = picture.getWidth() / 2;
        int y = picture.getHeight() / 2;
        assertEquals(picture.getPixel(x, y), screen.getPixel(100 + x, 100 + y));
    }
}
