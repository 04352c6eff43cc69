package com.zalsabex.android.ad.state;

/**
 * 广告状态的回调接口: told about each step of an ad unit's life, by unit id.
 */
public interface AdCallback {
    void onAdLoad(String adUnit);

    void onAdLoadSuccess(String adUnit);

    /**
     * errorCode is passed on as the ad SDK reported it.
     */
    void onAdLoadFail(String adUnit, int errorCode);

    void onAdShow(String adUnit);

    void onAdClosed(String adUnit);

    void onAdClick(String adUnit);
}
