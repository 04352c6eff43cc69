/*
 * Loads Facebook native banner ads and hands each non-null ad to an observer. load creates and
 * starts a NativeBannerAd whose events go to the AdHolder, which also implements the Facebook
 * listener. observeAd subscribes to the live data that the holder fills, and setSlot does nothing
 * here.
 */
package com.zalsabex.android.ad.format;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.zalsabex.android.ad.listener.AdHolder;
import com.zalsabex.android.ad.load.AdSlot;

public class NativeBannerAdLoader implements AdFormatLoader {
    @Override
    public Object load(Context context, AdRequest adRequest, String adUnitId, AdHolder holder) {
        return loadNativeBanner(context, adRequest, adUnitId, holder);
    }

    @Override
    public boolean isAdReady(Object ad) {
        return isNativeBannerReady((NativeBannerAd) ad);
    }

    @Override
    public void setSlot(AdSlot adSlot) {
    }

    public boolean isNativeBannerReady(NativeBannerAd ad) {
        // An ad counts as ready when it exists and the SDK has not invalidated it; a null ad gives
        // false.
        return ad != null && !ad.isAdInvalidated();
    }

    public NativeBannerAd loadNativeBanner(Context context, AdRequest adRequest, String adUnitId, AdHolder holder) {
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, adUnitId);
        nativeBannerAd.setAdListener(holder);
        nativeBannerAd.loadAd();
        return nativeBannerAd;
    }


    @Override
    public void observeAd(MutableLiveData adLiveData, MutableLiveData loadedLiveData,
                          LifecycleOwner lifecycleOwner, final Observer adObserver,
                          Observer loadedObserver) {
        // Observers for this owner are replaced. Unlike the interstitial loader, the new observer
        // stays attached, so each later non-null ad is forwarded too.
        adLiveData.removeObservers(lifecycleOwner);
        adLiveData.observe(lifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object o) {
                dispatchIfReady((NativeBannerAd) o);
            }

            public void dispatchIfReady(NativeBannerAd ad) {
                if (ad == null) return;
                if (adObserver != null) {
                    adObserver.onChanged(ad);
                }
            }
        });
        // The loaded-flag observer is swapped only when one is supplied; passing null leaves any
        // existing one in place.
        if (loadedObserver != null) {
            loadedLiveData.removeObservers(lifecycleOwner);
            loadedLiveData.observe(lifecycleOwner, loadedObserver);
        }
    }
}
