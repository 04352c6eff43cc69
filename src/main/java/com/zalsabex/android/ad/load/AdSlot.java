package com.zalsabex.android.ad.load;

import android.arch.lifecycle.MutableLiveData;

/**
 * One ad position: the LiveData its ads go to, its unit id and when its last ad loaded.
 *
 * @param <T> 广告类型
 */
public interface AdSlot<T> {
    /**
     * Observers of this LiveData receive each ad posted for this slot.
     */
    MutableLiveData<T> getLiveData();

    String getAdUnitId();

    long getLoadTime();
}
