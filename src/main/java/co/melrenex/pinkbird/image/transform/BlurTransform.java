/*
 * Runs as a Glide bitmap transformation that ImageLoader appends as the last step of the chain
 * when the BLUR filter is chosen. Its fixed id is the key under which Glide caches results made
 * with it.
 */
package co.melrenex.pinkbird.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransform extends BitmapTransformation {
    public BlurTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                               int outHeight) {
        return toTransform;
    }

    @Override
    public String getId() {
        // A constant id means every result from this transformation shares one cache key part, as
        // it has no parameters.
        return "Blur_Transform";
    }
}
