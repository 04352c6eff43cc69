// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (play-services-ads, not served): the
// default native ad options.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
