/*
 * Builds Glide image requests and loads them into one fixed ImageView, from a URL string, Uri,
 * File or drawable resource id. Each shorthand load method fills in defaults (-1 for no size,
 * NORMAL shape, NOPE filter, no callback) and calls the matching *Resized method. That method
 * creates the request and passes it through startLoad to applyAndLoad. applyAndLoad picks a
 * placeholder and applies the cache settings stored at construction. It then either sizes the
 * request or attaches the chain from buildTransformations, and loads into the view, optionally
 * reporting success through a callback.
 */
package co.melrenex.pinkbird.image.load;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.image.transform.BlurTransform;
import co.melrenex.pinkbird.image.transform.CircleTransform;
import co.melrenex.pinkbird.image.transform.GrayTransform;
import co.melrenex.pinkbird.image.transform.RatioRoundTransform;
import co.melrenex.pinkbird.image.transform.RoundCornerTransform;

/**
 * Each instance is tied to a single view and cache setup, and every load goes into that same view,
 * so Glide replaces whatever it was loading there before.
 */
public class ImageLoader {
    /**
     * Kept for building transformations and for reading the corner radius dimension, not only for
     * Glide.with.
     */
    private Context context;
    private ImageView imageView;
    /**
     * Obtained once in the constructor through Glide.with(context), so every request from this
     * loader follows that context's lifecycle.
     */
    private RequestManager requestManager;
    /**
     * Applied to every request together with skipMemoryCache; both are fixed for the life of the
     * loader.
     */
    private DiskCacheStrategy diskCacheStrategy;
    private boolean skipMemoryCache;

    /**
     * Invoked only from onResourceReady, after the drawable has been set on the view; a failed
     * load never calls it.
     */
    public interface LoadCallback {
        void onLoadComplete();
    }

    /**
     * Chooses the base crop and an optional second transformation in buildTransformations, and
     * also steers the placeholder choice in applyAndLoad.
     */
    public enum ImageShape {
        NORMAL,
        RATIO_NORMAL,
        CIRCULAR,
        ROUNDED_CORNER;
    }

    /**
     * NOPE adds no slot to the transformation array, while BLUR and GRAY each append one step at
     * its end.
     */
    public enum ImageFilter {
        NOPE,
        BLUR,
        GRAY;
    }

    /**
     * Defaults to DiskCacheStrategy.RESULT, and the memory cache stays in use.
     */
    public ImageLoader(Context context, ImageView imageView) {
        this(context, imageView, DiskCacheStrategy.RESULT);
    }

    public ImageLoader(Context context, ImageView imageView, DiskCacheStrategy diskCacheStrategy) {
        this(context, imageView, diskCacheStrategy, false);
    }

    public ImageLoader(Context context, ImageView imageView, DiskCacheStrategy diskCacheStrategy, boolean skipMemoryCache) {
        this.requestManager = Glide.with(context);
        this.context = context;
        this.imageView = imageView;
        this.diskCacheStrategy = diskCacheStrategy;
        this.skipMemoryCache = skipMemoryCache;
    }

    public void loadUrl(String url, ImageShape imageShape, ImageFilter imageFilter, int errorRes) {
        // -1 for both sizes sends the request down the transformation path instead of a fixed
        // override size.
        loadUrlResized(url, -1, -1, imageShape, imageFilter, null, errorRes);
    }

    /**
     * Sizes of zero or less on either side skip resizing and apply shape and filter instead;
     * positive sizes override the size, and shape and filter are then not applied.
     */
    public void loadUrlResized(String url, int width, int height,
                               ImageShape imageShape, ImageFilter imageFilter, LoadCallback callback, int errorRes) {
        com.bumptech.glide.DrawableTypeRequest requestBuilder = requestManager.load(url);
        startLoad(requestBuilder, width, height, imageShape, imageFilter, callback, errorRes);
    }

    public void loadUri(Uri uri, int errorRes) {
        loadUriWithShape(uri, ImageShape.NORMAL, errorRes);
    }

    public void loadUriWithShape(Uri uri, ImageShape imageShape, int errorRes) {
        loadUriResized(uri, -1, -1, imageShape, ImageFilter.NOPE, null, errorRes);
    }

    public void loadUriWithFilter(Uri uri, ImageFilter imageFilter, int errorRes) {
        loadUriResized(uri, -1, -1, ImageShape.NORMAL, imageFilter, null, errorRes);
    }

    public void loadUriWithShapeAndFilter(Uri uri, ImageShape imageShape, ImageFilter imageFilter, int errorRes) {
        loadUriResized(uri, -1, -1, imageShape, imageFilter, null, errorRes);
    }

    public void loadUriResized(Uri uri, int width, int height,
                               ImageShape imageShape, ImageFilter imageFilter, LoadCallback callback, int errorRes) {
        com.bumptech.glide.DrawableTypeRequest requestBuilder = requestManager.load(uri);
        startLoad(requestBuilder, width, height, imageShape, imageFilter, callback, errorRes);
    }

    public void loadFile(File file, int errorRes) {
        loadFileWithShape(file, ImageShape.NORMAL, errorRes);
    }

    public void loadFileWithShape(File file, ImageShape imageShape, int errorRes) {
        loadFileResized(file, -1, -1, imageShape, ImageFilter.NOPE, null, errorRes);
    }

    public void loadFileWithFilter(File file, ImageFilter imageFilter, int errorRes) {
        loadFileResized(file, -1, -1, ImageShape.NORMAL, imageFilter, null, errorRes);
    }


    public void loadFileWithShapeAndFilter(File file, ImageShape imageShape, ImageFilter imageFilter, int errorRes) {
        loadFileResized(file, -1, -1, imageShape, imageFilter, null, errorRes);
    }


    public void loadFileResized(File file, int width, int height,
                                ImageShape imageShape, ImageFilter imageFilter, LoadCallback callback, int errorRes) {
        com.bumptech.glide.DrawableTypeRequest requestBuilder = requestManager.load(file);
        startLoad(requestBuilder, width, height, imageShape, imageFilter, callback, errorRes);
    }

    public void loadResource(@DrawableRes int resId, int errorRes) {
        loadResourceWithShape(resId, ImageShape.NORMAL, errorRes);
    }

    public void loadResourceWithShape(@DrawableRes int resId, ImageShape imageShape, int errorRes) {
        loadResourceResized(resId, -1, -1, imageShape, ImageFilter.NOPE, null, errorRes);
    }

    public void loadResourceWithFilter(@DrawableRes int resId, ImageFilter imageFilter, int errorRes) {
        loadResourceResized(resId, -1, -1, ImageShape.NORMAL, imageFilter, null, errorRes);
    }

    public void loadResourceWithShapeAndFilter(@DrawableRes int resId, ImageShape imageShape, ImageFilter imageFilter, int errorRes) {
        loadResourceResized(resId, -1, -1, imageShape, imageFilter, null, errorRes);
    }

    public void loadResourceResized(@DrawableRes int resId, int width, int height,
                                    ImageShape imageShape, ImageFilter imageFilter, LoadCallback loadCallback, int errorRes) {
        // Boxed to Integer so that Glide takes the value as a resource id and not as some other
        // model type.
        com.bumptech.glide.DrawableTypeRequest requestBuilder = requestManager.load(Integer.valueOf(resId));
        startLoad(requestBuilder, width, height, imageShape, imageFilter, loadCallback, errorRes);
    }


    private void startLoad(com.bumptech.glide.DrawableTypeRequest requestBuilder, int width, int height,
                           ImageShape imageShape, ImageFilter imageFilter, LoadCallback callback, int errorRes) {
        // Every load starts from the common_img_bg color as its base placeholder.
        applyAndLoad(requestBuilder, width, height, imageShape, R.color.common_img_bg, imageFilter, callback, errorRes);
    }

    private void applyAndLoad(com.bumptech.glide.DrawableTypeRequest requestBuilder, int width, int height,
                              ImageShape imageShape, int placeHolderRes, ImageFilter imageFilter, final LoadCallback callback, int errorRes) {
        // For NORMAL the base color stays. ROUNDED_CORNER always uses the rounded-rect drawable.
        // RATIO_NORMAL and CIRCULAR use errorRes when it is positive, so a CIRCULAR load with
        // errorRes 0 keeps the base color.
        int placeHolder = placeHolderRes;
        if (imageShape != ImageShape.NORMAL) {
            if (imageShape == ImageShape.ROUNDED_CORNER) {
                //显示圆角时如果不是图片大小的圆角就留着底色
                placeHolder = R.drawable.shape_round_rect_dddddd_bg;
            } else if (errorRes > 0) {
                placeHolder = errorRes;
            }
        }
        // Both cache settings come from the constructor, so each loader applies the same policy to
        // all of its loads.
        requestBuilder.diskCacheStrategy(diskCacheStrategy).skipMemoryCache(skipMemoryCache);
        if (placeHolder > 0) {
            requestBuilder.placeholder(placeHolder);
        }
        // errorRes is passed on as given, with no check like the placeholder's.
        requestBuilder.error(errorRes);

        // For example, 200x200 gets override plus centerCrop, 200x100 gets override only, and
        // -1x-1 falls through to the shape/filter chain.
        if (width > 0 && height > 0) {
            requestBuilder.override(width, height);
            if (width == height) {
                requestBuilder.centerCrop();
            }
        } else {
            requestBuilder.transform(buildTransformations(imageShape, imageFilter));
        }

        if (callback != null) {
            // An anonymous target is used only when a callback is present, so the view is still
            // filled the usual way and then the callback fires.
            requestBuilder.into(new GlideDrawableImageViewTarget(imageView){
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation){
                    // The superclass call sets the drawable on the view first, so the callback
                    // sees the image already displayed.
                    super.onResourceReady(resource, animation);
                    callback.onLoadComplete();
                }
            });
        } else {
            requestBuilder.into(imageView);
        }
    }


    /**
     * Worked example: CIRCULAR with GRAY gives a count of 3 and the array [CenterCrop,
     * CircleTransform, GrayTransform]. NORMAL with BLUR gives 2 and [CenterCrop, BlurTransform].
     * NORMAL with NOPE gives the single CenterCrop.
     */
    private BitmapTransformation[] buildTransformations(ImageShape imageShape, ImageFilter imageFilter) {
        // one slot for the base transformation, one for the shape, one for the filter
        int formatCount = 1;
        if (imageShape != ImageShape.NORMAL) {
            formatCount++;
        }
        if (imageFilter != ImageFilter.NOPE) {
            formatCount++;
        }
        BitmapTransformation[] transformations = new BitmapTransformation[formatCount];

        // Slot 0 always holds the base crop, and slot 1 holds the shape step for any shape except
        // NORMAL.
        switch (imageShape) {
            case NORMAL:
                transformations[0] = new CenterCrop(context);
                break;
            case RATIO_NORMAL:
                transformations[0] = new CenterCrop(context);
                // The ratio is a fixed constant here; RatioRoundTransform receives it as given.
                transformations[1] = new RatioRoundTransform(context, 1.7777778f);
                break;
            case CIRCULAR:
                transformations[0] = new CenterCrop(context);
                transformations[1] = new CircleTransform(context);
                break;
            case ROUNDED_CORNER:
                // FitCenter keeps the whole image inside the bounds before the corners are
                // rounded, where the other shapes crop to fill.
                transformations[0] = new FitCenter(context);
                // The radius is read in pixels from a dimension resource, so it follows screen
                // density.
                float radius = context.getResources()
                        .getDimension(R.dimen.round_rect_normal_radius);
                transformations[1] = new RoundCornerTransform(context, radius);
                break;
        }

        switch (imageFilter) {
            case BLUR:
                // The filter always goes in the last slot, which is index 1 when the shape is
                // NORMAL and index 2 otherwise.
                transformations[formatCount - 1] = new BlurTransform(context);
                break;
            case GRAY:
                transformations[formatCount - 1] = new GrayTransform(context);
                break;
        }

        return transformations;
    }
}
