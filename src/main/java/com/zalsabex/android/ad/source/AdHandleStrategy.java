package com.zalsabex.android.ad.source;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.zalsabex.android.ad.state.AdHolder;

/**
 * How one kind of ad is loaded, checked and handed to observers.
 *
 * @param <T> 广告类型
 */
public interface AdHandleStrategy<T> {
    /**
     * Starts a load whose results go to the holder; returns the ad object, or null when the ad
     * arrives later.
     */
    T load(Context context, AdRequest request, String adUnitId, AdHolder<T> holder);

    /**
     * True when the ad held now still counts, so no new load is needed. What counts depends on the
     * source.
     */
    boolean isValid(T ad);

    /**
     * Passes ads from adLiveData to observer once they are usable, and loading changes to
     * loadingObserver.
     */
    void observe(MutableLiveData<T> adLiveData, MutableLiveData<Boolean> loadingLiveData, LifecycleOwner owner,
                 Observer<T> observer, Observer<Boolean> loadingObserver);
}
