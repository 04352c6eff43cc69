/*
 * Decides from the load time, the current time and the unit id whether an ad may be shown.
 */
package com.zalsabex.android.ad.format;

public interface AdIntervalPolicy {
    boolean shouldShow(long lastLoadedAt, long now, String adUnitId);
}
