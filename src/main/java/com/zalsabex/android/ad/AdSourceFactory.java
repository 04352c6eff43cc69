package com.zalsabex.android.ad;

import android.content.Context;

import com.zalsabex.android.ad.source.AdSource2;

/**
 * Supplies the ad source for an ad unit; AdManager accepts a null result.
 */
public interface AdSourceFactory {

    AdSource2 createSource(Context context, String adUnitId);
}
