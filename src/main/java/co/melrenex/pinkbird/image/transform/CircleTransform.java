/*
 * Crops a bitmap to a circle as a Glide transformation, by delegating to BitmapUtils.circleCrop.
 * ImageLoader places it after CenterCrop for the CIRCULAR shape, so it receives an image already
 * cropped to the target size.
 */
package co.melrenex.pinkbird.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import co.melrenex.pinkbird.util.BitmapUtils;

public class CircleTransform extends BitmapTransformation {
    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                               int outHeight) {
        // The pool and the out sizes are not used; the result depends only on the input bitmap.
        return BitmapUtils.circleCrop(toTransform);
    }

    @Override
    public String getId() {
        // Fixed id, because the transformation has no settings that would change its output.
        return "Circle_Transform";
    }
}
