/*
 * Converts a bitmap to grayscale as a Glide transformation, by delegating to
 * BitmapUtils.toGrayscale. ImageLoader appends it last, when the GRAY filter is chosen, so it
 * works on an image that has already been cropped and shaped.
 */
package co.melrenex.pinkbird.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import co.melrenex.pinkbird.util.BitmapUtils;

public class GrayTransform extends BitmapTransformation {
    public GrayTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                               int outHeight) {
        // The pool and the out sizes are not used; the output depends only on the input bitmap.
        return BitmapUtils.toGrayscale(toTransform);
    }

    @Override
    public String getId() {
        // A constant id works here, as there are no parameters to tell results apart.
        return "Gray_Transform";
    }
}
