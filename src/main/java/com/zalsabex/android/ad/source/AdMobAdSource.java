package com.zalsabex.android.ad.source;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalsabex.android.ad.state.AdHolder;

/**
 * AdMob interstitial: the unit's value is the InterstitialAd, handed to the observer once it has
 * loaded.
 */
public class AdMobAdSource extends BaseAdSource<InterstitialAd> {
    @Override
    public InterstitialAd load(Context context, AdRequest request, String adUnitId, AdHolder<InterstitialAd> holder) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        // Set before loadAd so that the holder hears every event of this load.
        interstitial.setAdListener(holder);
        interstitial.loadAd(request);
        // Returned at once, before it has loaded. The observer passes it on only once isLoaded is
        // true.
        return interstitial;
    }

    @Override
    public boolean isValid(InterstitialAd ad) {
        // One still loading counts too, so it is not requested twice.
        return ad != null && (ad.isLoading() || ad.isLoaded());
    }

    @Override
    public void observe(final MutableLiveData<InterstitialAd> adLiveData, MutableLiveData<Boolean> loadingLiveData,
                        final LifecycleOwner owner, final Observer<InterstitialAd> observer,
                        Observer<Boolean> loadingObserver) {
        // Drops earlier observers for this owner so that an ad is not delivered twice.
        adLiveData.removeObservers(owner);
        adLiveData.observe(owner, new Observer<InterstitialAd>() {
            @Override
            public void onChanged(InterstitialAd ad) {
                // An interstitial is shown once: the observer is dropped after the first loaded ad.
                if (observer != null && ad != null && ad.isLoaded()) {
                    observer.onChanged(ad);
                    adLiveData.removeObservers(owner);
                }
            }
        });
        // Loading state is observed only when a loading observer is given.
        observeLoading(loadingLiveData, owner, loadingObserver);
    }
}
