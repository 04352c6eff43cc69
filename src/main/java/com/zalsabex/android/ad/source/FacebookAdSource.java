package com.zalsabex.android.ad.source;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.zalsabex.android.ad.state.AdHolder;

/**
 * Audience Network native banner: the unit's value is the NativeBannerAd; the AdMob request is not
 * used.
 */
public class FacebookAdSource extends BaseAdSource<NativeBannerAd> {
    @Override
    public NativeBannerAd load(Context context, AdRequest request, String adUnitId, AdHolder<NativeBannerAd> holder) {
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, adUnitId);
        // Set before loadAd so that the holder hears every event of this load.
        nativeBannerAd.setAdListener(holder);
        nativeBannerAd.loadAd();
        return nativeBannerAd;
    }

    @Override
    public boolean isValid(NativeBannerAd ad) {
        // Only invalidation is checked, so a banner that is still loading counts as valid.
        return ad != null && !ad.isAdInvalidated();
    }

    @Override
    public void observe(MutableLiveData<NativeBannerAd> adLiveData, MutableLiveData<Boolean> loadingLiveData,
                        LifecycleOwner owner, final Observer<NativeBannerAd> observer, Observer<Boolean> loadingObserver) {
        // Drops earlier observers for this owner so that each banner reaches one observer.
        adLiveData.removeObservers(owner);
        adLiveData.observe(owner, new Observer<NativeBannerAd>() {
            @Override
            public void onChanged(NativeBannerAd ad) {
                // The banner is in the LiveData from the start of its load; it is handed on once
                // loaded.
                if (ad != null && ad.isAdLoaded() && observer != null) {
                    // The observer is kept, unlike the interstitial's, so every later loaded
                    // banner is handed on too.
                    observer.onChanged(ad);
                }
            }
        });
        observeLoading(loadingLiveData, owner, loadingObserver);
    }
}
