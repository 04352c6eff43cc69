/*
 * Creates the ad source that AdManager links to each new ad unit's loader.
 */
package com.zalsabex.android.ad;

import android.content.Context;

import com.zalsabex.android.ad.source.BaseAdSource;

public interface AdSourceFactory {

    BaseAdSource createSource(Context context, String adUnitId);
}
