// Stand-in for the Google Mobile Ads SDK's AdLoader (play-services-ads, not served): native ad
// requests; no ad service here, so every load ends with "no fill".
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final NativeAdOptions options;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        options = builder.options;
        adListener = builder.adListener;
    }

    /**
     * Unlike the SDK, this never asks a server for an ad and ignores the request. NoFill reports
     * no fill to the ad listener later on the main looper, and the native ad listener is never
     * called.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        NoFill.answer(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, adListener);
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private NativeAdOptions options;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
