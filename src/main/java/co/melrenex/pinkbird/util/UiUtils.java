/*
 * Collects static helpers for angle math, toasts, resources, avatar images and view effects, all
 * resolving resources through App.context. Toasts are built from a custom layout and tracked by
 * weak reference, so showing a new one cancels those still on screen. loadImage hands web URLs to
 * GImageView and other paths to AvatarStorage, then decodes, crops and posts the bitmap back on
 * the activity's UI thread. The remaining helpers build pulse animators and state selectors from
 * drawable resources.
 */
package co.melrenex.pinkbird.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.image.load.ImageLoader;
import co.melrenex.pinkbird.view.GImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class UiUtils {
    /**
     * Multiplies by about pi/180, so 180 degrees gives about 3.1415925 radians.
     */
    public static float toRadians(float angle) {
        return 0.017453292F * angle;
    }

    /**
     * The angle is in radians because Math.cos is used; center 100, radius 50 and angle 0 give
     * 150.
     */
    public static float polarX(float center, float radius, float angle) {
        return (float) (center + radius * Math.cos(angle));
    }

    /**
     * Center 100, radius 50 and angle pi/2 give about 150, since the sine is 1 there.
     */
    public static float polarY(float center, float radius, float angle) {
        return (float) (center + radius * Math.sin(angle));
    }

    /**
     * Weak references let toasts be collected once shown; the set is created on the first toast
     * and emptied by cancelToasts.
     */
    private static Set<WeakReference<Toast>> activeToasts;

    public static void showToast(String msg) {
        showToastWithIcon(msg, true);
    }

    public static void showToastWithIcon(String msg, boolean showIcon) {
        // A null or empty message shows nothing and leaves any visible toast in place.
        if (!TextUtils.isEmpty(msg)) {
            // Cancelling first keeps at most one tracked toast showing at a time.
            cancelToasts();

            // buildToast has already shown the toast, so only the reference is stored here.
            WeakReference<Toast> toastRef = new WeakReference<>(buildToast(msg, showIcon));
            if (activeToasts == null) {
                activeToasts = new HashSet<>();
            }
            activeToasts.add(toastRef);
        }
    }

    public static void cancelToasts() {
        if (activeToasts != null) {
            for (WeakReference<Toast> toastRef : activeToasts) {
                // Entries whose toast was already collected are skipped, and the whole set is
                // cleared afterwards either way.
                if (toastRef != null && toastRef.get() != null) {
                    toastRef.get().cancel();
                }
            }
            activeToasts.clear();
        }
    }

    public static void showPlainToast(String msg) {
        showToastWithIcon(msg, false);
    }

    public static int getScreenHeight() {
        return App.context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDimenPixels(@DimenRes int resId) {
        return App.context.getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(App.context, resId);
    }

    private static Toast buildToast(String msg, boolean showIcon) {
        // The layout must contain toastContent and toastIcon; with showIcon false the icon is GONE
        // and takes no space.
        View toastView = View.inflate(App.context, R.layout.toast_custom_view_layout, null);
        TextView toastContent = toastView.findViewById(R.id.toastContent);
        toastContent.setText(msg);

        ImageView toastIcon = toastView.findViewById(R.id.toastIcon);
        toastIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);

        Toast toast = new Toast(App.context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0,  0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();

        return toast;
    }

    public static BitmapDrawable loadBitmapDrawable(int resId) {
        Resources resources = App.context.getResources();
        // Decodes the resource again on every call; no bitmap is cached.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        return new BitmapDrawable(resources, bitmap);
    }

    public static void loadImage(final Activity activity, final GImageView imageView, final int size, final String filePath, int placeholderResId) {
        // A null or empty path leaves the view unchanged, with no placeholder applied.
        if (!TextUtils.isEmpty(filePath)) {
            // Only http and https URLs go to GImageView with a circular shape; anything else is
            // treated as an avatar file name for AvatarStorage.
            if (URLUtil.isHttpUrl(filePath) || URLUtil.isHttpsUrl(filePath)) {
                imageView.setImage(filePath, ImageLoader.ImageShape.CIRCULAR, ImageLoader.ImageFilter.NOPE, placeholderResId);
            } else {
                AvatarStorage.loadAvatar(filePath, new AvatarStorage.AvatarCallback() {
                    @Override
                    public void onLoaded(File file) {
                        // Runs on a TaskRunner thread; the file is decoded sampled toward size by
                        // size pixels, and a null decode leaves the view as it was.
                        Bitmap bitmap = BitmapUtils.decodeSampledFile(file, size, size);
                        if (bitmap != null) {
                            bitmap = BitmapUtils.circleCrop(bitmap);
                            Bitmap finalBitmap = bitmap;
                            // View changes must happen on the UI thread, so the cropped bitmap is
                            // posted to the activity.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(finalBitmap);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {
                        //ignore
                    }
                });
            }
        }
    }

    /**
     * Sets the visibility of a view if it is not null
     */
    public static void setVisibilityIfNotNull(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Creates a pulsing scale and alpha animation that repeats forever
     */
    public static AnimatorSet createPulseAnimator(View view) {
        // X and Y scale go from 1 to 1.1 and back while alpha goes from 1 to 0.1 and back, each
        // leg 700 ms, so one full pulse lasts 1400 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 1.1f);
        scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setDuration(700);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 1.1f);
        scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setDuration(700);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0.1f);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.setRepeatMode(ObjectAnimator.REVERSE);
        alpha.setDuration(700);

        // The set is returned unstarted; since its animators repeat forever, the caller must start
        // it and later cancel it.
        AnimatorSet pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(scaleXAnimator, scaleYAnimator, alpha);
        return pulseAnimator;
    }

    public static StateListDrawable createSelector(@DrawableRes int id, @DrawableRes int defaultState) {
        // StateListDrawable uses the first entry whose states match, so the empty state list is
        // added last as the fallback to the default image.
        StateListDrawable colorStates = new StateListDrawable();
        // Each state gets its own separately decoded copy of the same resource.
        colorStates.addState(new int[]{android.R.attr.state_pressed}, UiUtils.loadBitmapDrawable(id));
        colorStates.addState(new int[]{android.R.attr.state_checked}, UiUtils.loadBitmapDrawable(id));
        colorStates.addState(new int[]{android.R.attr.state_selected}, UiUtils.loadBitmapDrawable(id));
        colorStates.addState(new int[]{android.R.attr.state_focused}, UiUtils.loadBitmapDrawable(id));
        colorStates.addState(new int[]{}, UiUtils.loadBitmapDrawable(defaultState));
        return colorStates;
    }
}
