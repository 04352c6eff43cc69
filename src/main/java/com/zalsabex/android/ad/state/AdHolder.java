package com.zalsabex.android.ad.state;

import static com.zalsabex.android.ad.AdManager.log;

import android.arch.lifecycle.MutableLiveData;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one ad unit: the current ad, whether a load is running, when the last ad loaded, and
 * the callbacks to tell. It listens to both AdMob and Audience Network loads; the LiveData values
 * are set on the main thread, where the SDKs report.
 *
 * @param <T> 广告类型
 */
public class AdHolder<T> extends AdListener implements NativeAdListener {
    private String adUnitId;
    private final List<AdCallback> listeners = new ArrayList<>();
    /**
     * startLoad leaves this flag alone. It is set through setLoading and cleared by either load
     * result.
     */
    private boolean loading = false;
    /**
     * Wall-clock milliseconds of the last successful load. It is 0 until one succeeds, and a
     * failure leaves it unchanged.
     */
    private long loadTime;
    private final MutableLiveData<T> liveData = new MutableLiveData<>();
    // true once an ad has loaded, false when a load fails, null while a load runs
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void addListener(AdCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setValue(T value) {
        liveData.setValue(value);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Resets the result to null before telling the listeners, so a result from an earlier load is
     * not read as this load's.
     */
    public void startLoad() {
        log("onAdLoad: " + adUnitId);
        // No result yet for the new load.
        loadingLiveData.setValue(null);
        for (AdCallback listener : listeners) {
            listener.onAdLoad(adUnitId);
        }
    }

    public MutableLiveData<T> getLiveData() {
        return liveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public long getLoadTime() {
        return loadTime;
    }

    @Override
    public void onAdLoaded() {
        log("onAdLoaded: " + adUnitId);
        loading = false;
        // Stamped before anything is published, so observers of either LiveData already see the
        // new time.
        loadTime = System.currentTimeMillis();
        loadingLiveData.setValue(true);
        // The ad object was stored when the load started; it is published again now that it is
        // ready.
        liveData.setValue(liveData.getValue());
        for (AdCallback listener : listeners) {
            listener.onAdLoadSuccess(adUnitId);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        log("onAdFailedToLoad: " + adUnitId + " errorCode=" + errorCode);
        loading = false;
        loadingLiveData.setValue(false);
        // A failed load clears the stored ad, and ad observers get null.
        liveData.setValue(null);
        for (AdCallback listener : listeners) {
            listener.onAdLoadFail(adUnitId, errorCode);
        }
    }

    @Override
    public void onAdOpened() {
        log("onAdOpened: " + adUnitId);
        for (AdCallback listener : listeners) {
            listener.onAdShow(adUnitId);
        }
    }

    @Override
    public void onAdClosed() {
        log("onAdClosed: " + adUnitId);
        for (AdCallback listener : listeners) {
            listener.onAdClosed(adUnitId);
        }
    }

    @Override
    public void onAdClicked() {
        log("onAdClicked: " + adUnitId);
        for (AdCallback listener : listeners) {
            listener.onAdClick(adUnitId);
        }
    }

    /**
     * Audience Network events are mapped onto the AdMob ones, so both SDKs drive the same state
     * and callbacks.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        onAdFailedToLoad(adError.getErrorCode());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        onAdLoaded();
    }

    @Override
    public void onAdClicked(Ad ad) {
        onAdClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // An Audience Network impression is reported to listeners as onAdShow.
        onAdOpened();
    }

    /**
     * A media download changes no state.
     */
    @Override
    public void onMediaDownloaded(Ad ad) {
    }
}
