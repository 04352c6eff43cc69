/*
 * Declares a single boolean query, freeAd, that takes no arguments.
 */
package com.zalsabex.android.ad.format;

public interface AdSource {
    boolean freeAd();
}
