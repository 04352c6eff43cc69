/*
 * Supplies the content view for a NativeAdContainer by inflating splash_ad_layout and returning it
 * as a UnifiedNativeAdView; the three constructors only pass their arguments to the base class.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import co.melrenex.pinkbird.R;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zalsabex.android.ad.NativeAdContainer;

public class SplashAdContainer extends NativeAdContainer {
    public SplashAdContainer(@NonNull Context context) {
        super(context);
    }

    public SplashAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected UnifiedNativeAdView onCreateContentView() {
        // The layout is inflated with no parent, so its root must be a UnifiedNativeAdView or the
        // cast throws ClassCastException.
        return (UnifiedNativeAdView) LayoutInflater.from(getContext())
                                                   .inflate(R.layout.splash_ad_layout, null);
    }
}
