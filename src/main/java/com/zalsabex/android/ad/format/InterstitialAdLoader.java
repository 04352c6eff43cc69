/*
 * Loads Google interstitial ads and forwards an ad to the observer only once it reports loaded.
 * load builds and starts an InterstitialAd whose events go to the given AdHolder, which pushes
 * results into the live data that observeAd subscribes to. setSlot does nothing for this format.
 */
package com.zalsabex.android.ad.format;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalsabex.android.ad.listener.AdHolder;
import com.zalsabex.android.ad.load.AdSlot;

public class InterstitialAdLoader implements AdFormatLoader {
    @Override
    public Object load(Context context, AdRequest adRequest, String adUnitId, AdHolder holder) {
        return loadInterstitial(context, adRequest, adUnitId, holder);
    }

    @Override
    public boolean isAdReady(Object ad) {
        return isInterstitialReady((InterstitialAd) ad);
    }

    @Override
    public void setSlot(AdSlot adSlot) {
    }

    public boolean isInterstitialReady(InterstitialAd ad) {
        // Returns true for an ad that is still loading as well as for one that has loaded; a null
        // ad gives false.
        return ad != null && (ad.isLoading() || ad.isLoaded());
    }

    public InterstitialAd loadInterstitial(Context context, AdRequest adRequest, String adUnitId, AdHolder holder) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(holder);
        interstitial.loadAd(adRequest);
        return interstitial;
    }

    @Override
    public void observeAd(MutableLiveData adLiveData, MutableLiveData loadedLiveData,
                          final LifecycleOwner lifecycleOwner,
                          final Observer adObserver, Observer loadedObserver) {
        // Earlier observers for this owner are cleared first, so repeated calls don't stack
        // duplicate callbacks.
        adLiveData.removeObservers(lifecycleOwner);
        adLiveData.observe(lifecycleOwner, new Observer<InterstitialAd>() {
            @Override
            public void onChanged(@Nullable InterstitialAd ad) {
                if (adObserver != null && ad != null && ad.isLoaded()) {
                    adObserver.onChanged(ad);
                    // Detaching after the first loaded ad means a later reload pushed into the
                    // same live data will not reach adObserver unless observeAd runs again.
                    adLiveData.removeObservers(lifecycleOwner);
                }
            }
        });
        if (loadedObserver != null) {
            loadedLiveData.removeObservers(lifecycleOwner);
            loadedLiveData.observe(lifecycleOwner, loadedObserver);
        }
    }
}
