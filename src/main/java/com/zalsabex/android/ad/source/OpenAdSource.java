package com.zalsabex.android.ad.source;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalsabex.android.ad.state.AdHolder;

/**
 * AdMob unified native ad: it arrives through onUnifiedNativeAdLoaded and is put into the attached
 * loader's LiveData.
 */
public class OpenAdSource extends BaseAdSource<UnifiedNativeAd> implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    @Override
    public UnifiedNativeAd load(Context context, AdRequest request, String adUnitId, AdHolder<UnifiedNativeAd> holder) {
        // The holder is the AdListener, so it gets the load result and error. The ad object itself
        // comes to this source.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(this)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .withAdListener(holder)
                .build();
        adLoader.loadAd(request);
        // The ad comes later, through onUnifiedNativeAdLoaded.
        return null;
    }

    @Override
    public boolean isValid(UnifiedNativeAd ad) {
        // Any non-null native ad counts as valid. No expiry check is made here.
        return ad != null;
    }

    @Override
    public void observe(MutableLiveData<UnifiedNativeAd> adLiveData, MutableLiveData<Boolean> loadingLiveData,
                        LifecycleOwner owner, final Observer<UnifiedNativeAd> observer, Observer<Boolean> loadingObserver) {
        // Drops this owner's earlier observers first, so a repeated observe call does not deliver
        // each ad twice.
        adLiveData.removeObservers(owner);
        adLiveData.observe(owner, new Observer<UnifiedNativeAd>() {
            @Override
            public void onChanged(UnifiedNativeAd ad) {
                // Only loaded native ads are ever put into the LiveData.
                if (ad != null && observer != null) {
                    observer.onChanged(ad);
                }
            }
        });
        observeLoading(loadingLiveData, owner, loadingObserver);
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        // An ad that arrives while no loader is attached is dropped.
        if (loader != null) {
            // Runs on the thread the SDK reports on. setValue must be called on the main thread.
            loader.getLiveData().setValue(ad);
        }
    }
}
