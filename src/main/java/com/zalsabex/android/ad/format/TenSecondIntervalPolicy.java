/*
 * Allows showing only when less than ten seconds have passed since the last load, whatever the
 * unit id.
 */
package com.zalsabex.android.ad.format;

public class TenSecondIntervalPolicy implements AdIntervalPolicy {
    @Override
    public boolean shouldShow(long lastLoadedAt, long now, String adUnitId) {
        return now - lastLoadedAt < 10 * 1000;
    }
}
