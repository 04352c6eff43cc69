/*
 * Bridges Google AdListener and Facebook NativeAdListener events for one ad unit into two
 * live-data streams, a loading flag, a load timestamp and an optional AdCallback. Facebook
 * callbacks are mapped onto the Google-style methods, so both SDKs share one path. setAd must be
 * called with the ad object before its load completes, because onAdLoaded publishes whatever ad is
 * stored at that moment.
 */
package com.zalsabex.android.ad.listener;

import static com.zalsabex.android.ad.AdManager.log;

import android.arch.lifecycle.MutableLiveData;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

public class AdHolder<T> extends AdListener implements NativeAdListener {
    private String adUnitId;
    private AdCallback callback;
    /**
     * Set to true only through setLoading; the closed, failed, opened, loaded and clicked events
     * all reset it to false.
     */
    private boolean loading = false;
    /**
     * Stays 0 until the first successful load.
     */
    private long loadedAt;
    private T ad;
    private final MutableLiveData<T> adLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadedLiveData = new MutableLiveData<>();

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void setAdUnitId(String unitId) {
        adUnitId = unitId;
    }

    public void notifyStartLoad() {
        log("onStartLoad: " + adUnitId);
        if (callback != null) {
            callback.onAdStartLoad(adUnitId);
        }
    }

    @Override
    public void onAdClosed() {
        log("onAdClosed: " + adUnitId);
        loading = false;
        if (callback != null) {
            callback.onAdClosed(adUnitId);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Publishes false and a null ad, so observers that skip nulls see nothing while
        // loaded-flag observers see the failure.
        loadedLiveData.setValue(false);
        adLiveData.setValue(null);
        log("onAdFailedToLoad: " + adUnitId);
        loading = false;
        if (callback != null) {
            callback.onAdFailedToLoad(adUnitId, errorCode);
        }
    }

    @Override
    public void onAdOpened() {
        log("onAdOpened: " + adUnitId);
        loading = false;
        if (callback != null) {
            callback.onAdOpened(adUnitId);
        }
    }

    @Override
    public void onAdLoaded() {
        // The loaded flag is published before the ad, so an active loaded-flag observer runs
        // before an ad observer on the same owner.
        loadedLiveData.setValue(true);
        log("onAdLoaded: " + adUnitId);
        loading = false;
        adLiveData.setValue(ad);
        loadedAt = System.currentTimeMillis();
        if (callback != null) {
            callback.onAdLoaded(adUnitId);
        }
    }

    @Override
    public void onAdClicked() {
        log("onAdClicked: " + adUnitId);
        loading = false;
        if (callback != null) {
            callback.onAdClicked(adUnitId);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A null error maps to error code 0 and an empty log message.
        onAdFailedToLoad(adError == null ? 0 : adError.getErrorCode());
        log("onError " + (adError == null ? "" : adError.getErrorMessage()));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A null or invalidated Facebook ad is ignored entirely, leaving the loading flag and the
        // live data unchanged.
        if (ad != null && !ad.isAdInvalidated()) {
            onAdLoaded();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        onAdClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    public void setAd(T ad) {
        this.ad = ad;
    }

    public MutableLiveData<T> getAdLiveData() {
        return adLiveData;
    }

    public MutableLiveData<Boolean> getLoadedLiveData() {
        return loadedLiveData;
    }
}
