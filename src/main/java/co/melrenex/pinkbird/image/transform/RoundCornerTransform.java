/*
 * Rounds the corners of a bitmap by a fixed radius, as a Glide transformation that delegates to
 * BitmapUtils.roundCorners. ImageLoader uses it after FitCenter for the ROUNDED_CORNER shape, with
 * the radius read from a dimension resource.
 */
package co.melrenex.pinkbird.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import co.melrenex.pinkbird.util.BitmapUtils;

public class RoundCornerTransform extends BitmapTransformation {
    /**
     * Set once in the constructor and also used as part of getId.
     */
    private float radius;

    public RoundCornerTransform(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                               int outHeight) {
        // The pool and the out sizes are not used, and the radius is passed as given.
        return BitmapUtils.roundCorners(toTransform, radius);
    }

    /**
     * The id includes the radius, so results rounded with different radii are cached apart.
     */
    @Override
    public String getId() {
        return "Round_Corner_Transform" + radius;
    }
}
