/*
 * Every call is passed on unchanged to the wrapped BaseAdSource, so the splash unit loads,
 * validates and observes ads exactly as that source does while still being its own type. The one
 * step with added work is attachLoader: it records the loader on this object and on the wrapped
 * source, in that order.
 */
package com.zalsabex.android.ad.source;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalsabex.android.ad.load.AdLoader;
import com.zalsabex.android.ad.state.AdHolder;

/**
 * The splash unit: loads, checks and hands on ads through the native source it wraps, which is tied
 * to the same loader.
 */
public class SplashAdSource extends BaseAdSource<UnifiedNativeAd> {
    /**
     * The wrapped source, fixed at construction; every overridden method forwards to it.
     */
    private final BaseAdSource<UnifiedNativeAd> source;

    public SplashAdSource(BaseAdSource<UnifiedNativeAd> source) {
        this.source = source;
    }

    @Override
    public void attachLoader(AdLoader<UnifiedNativeAd> loader) {
        // The loader is stored in this object's own base state first, so this wrapper and the
        // wrapped source both hold the same loader.
        super.attachLoader(loader);
        source.attachLoader(loader);
    }

    @Override
    public UnifiedNativeAd load(Context context, AdRequest request, String adUnitId, AdHolder<UnifiedNativeAd> holder) {
        // The result is whatever the wrapped source returns for the same holder; nothing is stored
        // here.
        return source.load(context, request, adUnitId, holder);
    }

    @Override
    public boolean isValid(UnifiedNativeAd ad) {
        return source.isValid(ad);
    }

    @Override
    public void observe(MutableLiveData<UnifiedNativeAd> adLiveData, MutableLiveData<Boolean> loadingLiveData,
                        LifecycleOwner owner, Observer<UnifiedNativeAd> observer, Observer<Boolean> loadingObserver) {
        source.observe(adLiveData, loadingLiveData, owner, observer, loadingObserver);
    }
}
