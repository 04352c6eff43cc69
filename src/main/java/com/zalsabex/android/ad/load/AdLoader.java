/*
 * Loads one ad unit through a pluggable strategy and publishes the result through LiveData. The
 * constructor creates an AdHolder and gives it the unit id. loadAd() asks the strategy to load and
 * stores what it returns in that holder as the value, then marks the holder as loading. observe()
 * hands the holder's value and loading LiveData, along with the caller's observers, to the
 * strategy. The holder is the state shared by all methods, and strategy.isValid on its current
 * value decides whether loadAd starts a load and whether observe clears the value first.
 */
package com.zalsabex.android.ad.load;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.zalsabex.android.ad.AdManager;
import com.zalsabex.android.ad.state.AdHolder;
import com.zalsabex.android.ad.state.AdCallback;
import com.zalsabex.android.ad.source.AdHandleStrategy;

/**
 * 代表一个具体的广告位或广告源
 *
 * @param <T> 广告类型
 */
@SuppressWarnings({"unused"})
public class AdLoader<T> {

    protected Context context;

    protected String adUnitId;

    protected final AdHandleStrategy<T> strategy;

    protected AdHolder<T> holder;

    // Set only in loadAd, just before a load starts, so requests turned away by the early returns
    // are never stored.
    private AdRequest lastRequest;

    public AdLoader(Context context,
                    String adUnitId,
                    AdHandleStrategy<T> strategy) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.strategy = strategy;
        // The holder gets the unit id here, before any listener is added or load is started
        // through it.
        holder = createHolder();
        if (holder != null) {
            holder.setAdUnitId(adUnitId);
        }
    }

    private AdHolder<T> createHolder() {
        return new AdHolder<T>();
    }

    public void addListener(AdCallback listener) {
        if (holder != null) {
            holder.addListener(listener);
        }
    }

    // Returns early, in this order, if a load is already in progress, if there is no strategy, or
    // if the strategy judges the current value still valid. Only otherwise is the request
    // remembered and a new load started.
    public void loadAd(AdRequest request) {
        AdManager.log("load ad start: " + adUnitId);

        // already loading
        if (isLoading()) {
            AdManager.log("ad already loading, just return: " + adUnitId);
            return;
        }

        // adHandleStrategy is null
        if (strategy == null) {
            AdManager.log("adHandleStrategy is null, just return: " + adUnitId);
            return;
        }

        // ad is valid
        if (strategy.isValid(getValue())) {
            AdManager.log("ad is valid, just return: " + adUnitId);
            return;
        }

        lastRequest = request;

        // The strategy receives the holder along with context, request and unit id. Its return
        // value is stored as the holder's value immediately, and loading is set to true before
        // startLoad() is called.
        T ad = strategy.load(context, request, adUnitId, holder);
        if (holder != null) {
            holder.setValue(ad);
            holder.setLoading(true);
            holder.startLoad();
        }

        AdManager.log("loading ad: " + adUnitId);
    }

    public void observe(LifecycleOwner owner,
                        Observer<T> observer,
                        Observer<Boolean> loadingObserver) {
        if (strategy == null) {
            return;
        }

        // Clearing a value the strategy rejects means the LiveData given to the strategy holds
        // null rather than that value.
        if (holder != null
                && !strategy.isValid(getValue())) { // ad is not valid, reset value as null
            holder.getLiveData().setValue(null);
        }

        strategy.observe(getLiveData(), getLoadingLiveData(), owner, observer, loadingObserver);
    }

    public MutableLiveData<T> getLiveData() {
        return holder == null ? null : holder.getLiveData();
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        return holder == null ? null : holder.getLoadingLiveData();
    }

    public T getValue() {
        // Null when there is no holder, no LiveData or no value set yet. Before the first load,
        // that null is what isValid receives in loadAd and observe.
        return holder == null || holder.getLiveData() == null ? null : holder.getLiveData().getValue();
    }

    public long getLoadTime() {
        // 0 when there is no holder; otherwise the value the holder records.
        return holder == null ? 0 : holder.getLoadTime();
    }

    private boolean isLoading() {
        return holder != null && holder.isLoading();
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
