package com.zalsabex.android.ad.listener;

/**
 * Told about each step of an ad unit's life by AdHolder, by unit id.
 */
public interface AdCallback {
    /**
     * Every method takes the unit id, so one callback can serve several units.
     */
    void onAdStartLoad(String adUnitId);

    void onAdClosed(String adUnitId);

    void onAdFailedToLoad(String adUnitId, int errorCode);

    void onAdOpened(String adUnitId);

    void onAdLoaded(String adUnitId);

    void onAdClicked(String adUnitId);
}
