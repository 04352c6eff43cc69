/*
 * An ImageView that hands every image request to an ImageLoader bound to itself. It picks the
 * loader call from the source type (URL string, file, Uri or drawable resource) and from which of
 * shape and filter were given. A missing shape defaults to NORMAL, a missing filter to NOPE, and a
 * missing fallback to the default error drawable.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.widget.ImageView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.image.load.ImageLoader;

import java.io.File;

public class GImageView extends ImageView {
    /**
     * Created in the constructor, so every setImage overload can use it right after construction.
     */
    private ImageLoader mLoader;
    /**
     * Fallback drawable for the resource overloads that take no fallback. The string overloads
     * pass the same resource directly.
     */
    private final int DEFAULT_R_ID = R.drawable.default_load_error;

    public GImageView(Context context) {
        this(context, null);
    }

    public GImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setImage(String url) {
        setImage(url, R.drawable.default_load_error);
    }

    public void setImage(String url, int defaultResourceId) {
        setImage(url, ImageLoader.ImageShape.NORMAL, defaultResourceId);
    }

    public void setImage(String url, ImageLoader.ImageShape shape) {
        setImage(url, shape, ImageLoader.ImageFilter.NOPE, R.drawable.default_load_error);
    }

    public void setImage(String url, ImageLoader.ImageShape shape, int defaultResourceId) {
        setImage(url, shape, ImageLoader.ImageFilter.NOPE, defaultResourceId);
    }

    public void setImage(String url, ImageLoader.ImageFilter filter, int defaultResourceId) {
        setImage(url, ImageLoader.ImageShape.NORMAL, filter, defaultResourceId);
    }

    public void setImage(String url, ImageLoader.ImageShape shape, ImageLoader.ImageFilter filter, int defaultResourceId) {
        // The literal text "null" is treated like an empty string, so a string built from a null
        // reference still shows the fallback.
        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {

            // Branches are tested by scheme. A non-empty string that matches none of them, such as
            // a bare path, loads nothing and leaves the current image in place.
            if (URLUtil.isFileUrl(url)) {
                String fileUri = url.substring("file://".length());
                File file = new File(fileUri);
                mLoader.loadFileWithShapeAndFilter(file, shape, filter, defaultResourceId);
            } else if (URLUtil.isContentUrl(url)) {
                Uri uri = Uri.parse(url);
                // Content URLs are parsed into a Uri and use the Uri loader, keeping both shape
                // and filter.
                mLoader.loadUriWithShapeAndFilter(uri, shape, filter, defaultResourceId);
            } else  if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                // HTTP and HTTPS addresses use the URL loader with shape and filter applied.
                mLoader.loadUrl(url, shape, filter, defaultResourceId);
            }
        } else {
            // With no usable URL, the fallback resource itself is loaded in the requested shape,
            // and it also serves as its own error image.
            mLoader.loadResourceWithShape(defaultResourceId, shape, defaultResourceId);
        }
    }

    public void setImage(File file, int defaultResourceId) {
        // The File, Uri and resource overloads skip the string checks and pass straight to the
        // matching loader method.
        mLoader.loadFile(file, defaultResourceId);
    }

    public void setImage(File file, ImageLoader.ImageShape shape, int defaultResourceId) {
        mLoader.loadFileWithShape(file, shape, defaultResourceId);
    }

    public void setImage(File file, ImageLoader.ImageFilter filter, int defaultResourceId) {
        mLoader.loadFileWithFilter(file, filter, defaultResourceId);
    }

    public void setImage(File file, ImageLoader.ImageShape shape, ImageLoader.ImageFilter filter, int defaultResourceId) {
        mLoader.loadFileWithShapeAndFilter(file, shape, filter, defaultResourceId);
    }

    public void setImage(Uri uri, int defaultResourceId) {
        mLoader.loadUri(uri, defaultResourceId);
    }

    public void setImage(Uri uri, ImageLoader.ImageShape shape, int defaultResourceId) {
        mLoader.loadUriWithShape(uri, shape, defaultResourceId);
    }

    public void setImage(Uri uri, ImageLoader.ImageFilter filter, int defaultResourceId) {
        mLoader.loadUriWithFilter(uri, filter, defaultResourceId);
    }

    public void setImage(Uri uri, ImageLoader.ImageShape shape, ImageLoader.ImageFilter filter, int defaultResourceId) {
        mLoader.loadUriWithShapeAndFilter(uri, shape, filter, defaultResourceId);
    }

    public void setImage(@DrawableRes int id) {
        mLoader.loadResource(id, DEFAULT_R_ID);
    }

    public void setImage(@DrawableRes int id, int defaultResourceId) {
        mLoader.loadResource(id, defaultResourceId);
    }

    public void setImage(@DrawableRes int id, ImageLoader.ImageShape shape) {
        mLoader.loadResourceWithShape(id, shape, DEFAULT_R_ID);
    }

    public void setImage(@DrawableRes int id, ImageLoader.ImageShape shape, int defaultResourceId) {
        mLoader.loadResourceWithShape(id, shape, defaultResourceId);
    }

    public void setImage(@DrawableRes int id, ImageLoader.ImageFilter filter, int defaultResourceId) {
        mLoader.loadResourceWithFilter(id, filter, defaultResourceId);
    }

    public void setImage(@DrawableRes int id, ImageLoader.ImageShape shape, ImageLoader.ImageFilter filter, int defaultResourceId) {
        mLoader.loadResourceWithShapeAndFilter(id, shape, filter, defaultResourceId);
    }

    private void init() {
        // Binds the loader to this view, which is where every overload's result is shown.
        mLoader = new ImageLoader(getContext(), this);
        // FIT_XY stretches the image to the view bounds on both axes without keeping its aspect
        // ratio.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
