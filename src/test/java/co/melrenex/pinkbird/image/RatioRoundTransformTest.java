package co.melrenex.pinkbird.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.melrenex.pinkbird.image.transform.RatioRoundTransform;

import static org.junit.Assert.assertFalse;

/** The image loader's ratio shape, as Glide runs it on a decoded picture. */
@RunWith(RobolectricTestRunner.class)
public class RatioRoundTransformTest {

    /** Glide puts the decoded bitmap back in its pool after the transform, so it must stay usable. */
    @Test
    public void decodedBitmapIsLeftToGlide() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap decoded = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // 1.7777778 is 16/9. A square 320 × 320 input has to be reshaped, so the transform returns
        // a different bitmap.
        new RatioRoundTransform(context, 1.7777778f)
                .transform(BitmapResource.obtain(decoded, Glide.get(context).getBitmapPool()), 320, 320);
        // The input belongs to Glide's pool, so the transform must not recycle it.
        assertFalse(decoded.isRecycled());
    }
}
