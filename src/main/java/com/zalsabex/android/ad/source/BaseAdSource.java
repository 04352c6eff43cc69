package com.zalsabex.android.ad.source;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.zalsabex.android.ad.load.AdLoader;

/**
 * An ad source that AdManager creates per unit id and ties to that unit's loader.
 *
 * @param <T> 广告类型
 */
public abstract class BaseAdSource<T> implements AdHandleStrategy<T> {
    protected AdLoader<T> loader;

    /**
     * loader stays null until this is called.
     */
    public void attachLoader(AdLoader<T> loader) {
        this.loader = loader;
    }

    protected void observeLoading(MutableLiveData<Boolean> loadingLiveData, LifecycleOwner owner,
                                  Observer<Boolean> loadingObserver) {
        if (loadingObserver != null) {
            // Replaces any earlier loading observer for this owner. With no new observer, the old
            // ones are kept.
            loadingLiveData.removeObservers(owner);
            loadingLiveData.observe(owner, loadingObserver);
        }
    }
}
