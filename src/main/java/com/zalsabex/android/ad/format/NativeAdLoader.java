/*
 * Loads Google unified native ads through AdLoader, which calls back into this object instead of
 * returning the ad. The loaded ad is written into the slot's live data, so setSlot must run before
 * the ad arrives or the ad is dropped. Readiness is judged by the interval policy against the
 * slot's load time, not by the ad itself.
 */
package com.zalsabex.android.ad.format;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalsabex.android.ad.listener.AdHolder;
import com.zalsabex.android.ad.load.AdSlot;

public class NativeAdLoader implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener, AdFormatLoader {
    private AdIntervalPolicy intervalPolicy;
    private AdSlot<UnifiedNativeAd> slot;

    @Override
    public Object load(Context context, AdRequest adRequest, String adUnitId, AdHolder holder) {
        return loadNative(context, adRequest, adUnitId, holder);
    }

    public NativeAdLoader(AdIntervalPolicy policy) {
        intervalPolicy = policy;
    }

    @Override
    public boolean isAdReady(Object ad) {
        return isNativeReady((UnifiedNativeAd) ad);
    }

    public boolean isNativeReady(UnifiedNativeAd ad) {
        // The ad argument is ignored. With the ten-second policy, a slot loaded at 5000 ms reads
        // as ready at 14000 ms but not at 15000 ms. A missing slot or a missing policy gives
        // false.
        return slot != null && intervalPolicy != null && intervalPolicy.shouldShow(slot.getLoadTime(), System.currentTimeMillis(), slot.getAdUnitId());
    }

    public UnifiedNativeAd loadNative(Context context, AdRequest adRequest, String adUnitId, AdHolder holder) {
        final AdLoader.Builder adBuilder = new AdLoader.Builder(context, adUnitId);
        adBuilder.forUnifiedNativeAd(this);

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .build();
        adBuilder.withNativeAdOptions(adOptions);
        final AdLoader adLoader = adBuilder.withAdListener(holder).build();

        adLoader.loadAd(adRequest);
        // Always returns null, because the ad only becomes available through
        // onUnifiedNativeAdLoaded. Failures and clicks reach the AdHolder registered as the ad
        // listener.
        return null;
    }

    @Override
    public void observeAd(MutableLiveData adLiveData, MutableLiveData loadedLiveData,
                          LifecycleOwner lifecycleOwner, final Observer adObserver,
                          Observer loadedObserver) {
        adLiveData.removeObservers(lifecycleOwner);
        adLiveData.observe(lifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object o) {
                dispatchIfReady((UnifiedNativeAd) o);
            }

            public void dispatchIfReady(UnifiedNativeAd ad) {
                // Unlike the interstitial loader, this observer stays attached, so every later
                // non-null ad, including reloads, is passed on. The null set on a failed load is
                // skipped.
                if (ad == null) return;
                if (adObserver != null) {
                    adObserver.onChanged(ad);
                }
            }
        });
        if (loadedObserver != null) {
            loadedLiveData.removeObservers(lifecycleOwner);
            loadedLiveData.observe(lifecycleOwner, loadedObserver);
        }
    }

    @Override
    public void setSlot(AdSlot adSlot) {
        slot = adSlot;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        if (slot != null) {
            slot.getLiveData().setValue(nativeAd);
        }
    }
}
