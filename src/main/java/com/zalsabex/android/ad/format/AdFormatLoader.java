/*
 * Defines one ad format's steps: start a load, test whether an ad is usable, wire live-data
 * observers to a lifecycle owner, and receive the slot that some formats deliver results through.
 */
package com.zalsabex.android.ad.format;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.zalsabex.android.ad.listener.AdHolder;
import com.zalsabex.android.ad.load.AdSlot;

public interface AdFormatLoader<T> {
    T load(Context context, AdRequest adRequest, String adUnitId, AdHolder holder);

    boolean isAdReady(T ad);

    void observeAd(MutableLiveData<T> adLiveData, MutableLiveData<Boolean> loadedLiveData, LifecycleOwner lifecycleOwner,
                   Observer<T> adObserver, Observer<Boolean> loadedObserver);

    void setSlot(AdSlot adSlot);
}
