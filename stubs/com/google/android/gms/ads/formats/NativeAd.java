// Stand-in for the Google Mobile Ads SDK's NativeAd (play-services-ads, not served): holds the Image
// type of a native ad's assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
