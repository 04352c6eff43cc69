package co.melrenex.pinkbird.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rescales the bitmap so width divided by height equals ratio, keeping the original width.
 */
public class RatioRoundTransform extends BitmapTransformation {
    private float ratio = 0.f;


    public RatioRoundTransform(Context context, float ratio) {
        super(context);
        this.ratio = ratio;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                               int outHeight) {
        // A ratio of zero or less leaves the bitmap untouched and avoids dividing by it.
        if (ratio > 0.f) {

            // Example: width 1600 with ratio 1.7777778 gives height 900 after the int cast
            // truncates.
            int targetHeight = (int) (((float) toTransform.getWidth()) / ratio);
            // The source stays as it is: Glide owns it and puts it back in its pool once a new
            // bitmap comes back.
            return Bitmap.createScaledBitmap(toTransform, toTransform.getWidth(), targetHeight, false);
        }

        return toTransform;
    }

    @Override
    public String getId() {
        return "Ratia_Round_Transform" + ratio;
    }
}
