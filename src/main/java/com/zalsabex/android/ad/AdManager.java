/*
 * Keeps one process-wide ad coordinator that holds the app context and AdConfig, starts the Mobile
 * Ads SDK lazily on the first request, and caches one AdLoader per ad unit id. initialize must run
 * first, because later calls read config without a null check. requestAd and observeAdWithCallback
 * return false when the configured source reports freeAd; otherwise they create or reuse the
 * unit's loader and start a load, and observers are attached to the cached loader.
 */
package com.zalsabex.android.ad;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.zalsabex.android.common.log.DebugLogger;
import com.zalsabex.android.ad.config.AdConfig;
import com.zalsabex.android.ad.source.BaseAdSource;
import com.zalsabex.android.ad.load.AdLoader;

import java.util.HashMap;

public class AdManager {
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile AdManager instance;

    private Context context;

    private AdConfig config;
    /**
     * volatile for the same double-checked pattern in initSdk; set only after MobileAds.initialize
     * returns.
     */
    private volatile boolean initialized = false;

    private DebugLogger logger = new DebugLogger();

    /**
     * Keyed by ad unit id; entries are added by loadAd and never removed here, so each unit keeps
     * one loader for the manager's lifetime.
     */
    private HashMap<String, AdLoader> adLoaders = new HashMap<>(8);

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private DebugLogger getLogger() {
        return logger;
    }

    public static void log(String msg) {
        getInstance().getLogger().log("Ad::", msg);
    }

    private void initSdk() {
        if (!initialized) {
            synchronized (AdManager.class) {
                if (!initialized) {
                    // Debug logging follows the same isAutoLoad flag that isEnabled returns.
                    logger.setEnabled(config.isAutoLoad());
                    MobileAds.initialize(this.context, config.getAdUnitId());
                    initialized = true;
                }
            }
        }
    }

    public static void initialize(Context applicationContext, AdConfig config) {
        getInstance().storeConfig(applicationContext, config);
    }

    private void storeConfig(Context applicationContext, AdConfig config) {
        // Stores the application context, not the passed one, so the singleton does not keep an
        // Activity alive.
        this.context = applicationContext.getApplicationContext();
        this.config = config;
    }

    private boolean isFreeAd() {
        boolean freeAd = (config.getSource() != null && config.getSource().freeAd());
        log("isFreeAd=" + freeAd);
        return freeAd;
    }

    public boolean requestAd(String adUnitId) {
        // An empty id is rejected before the SDK is initialized, so no loader is created for it.
        if (isFreeAd() || TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        initSdk();
        loadAd(adUnitId);
        return true;
    }

    public boolean observeAd(LifecycleOwner lifecycleOwner, Observer<Object> observer, String adUnitId) {
        return observeAdWithCallback(lifecycleOwner, observer, null, adUnitId);
    }

    public boolean observeAdWithCallback(LifecycleOwner lifecycleOwner, Observer<Object> bridgeObserver, Observer<Boolean> isLoadingObserver, String adUnitId) {
        if (isFreeAd()) {
            return false;
        }

        requestAd(adUnitId);

        // Read after requestAd, which has already created the loader for any non-empty id.
        AdLoader loader = adLoaders.get(adUnitId);
        // With an empty id nothing is created, loader stays null, no observer is attached and
        // false is returned.
        if (loader == null) {
            loadAd(adUnitId);
        }

        if (loader != null) {
            loader.observe(lifecycleOwner, bridgeObserver, isLoadingObserver);
        }
        return loader != null;
    }

    private void loadAd(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        AdLoader adLoader = adLoaders.get(adUnitId);
        if (adLoader == null) {
            // The controller may return null; the loader is still created and cached, only without
            // a source link.
            BaseAdSource source = config.getController().createSource(this.context, adUnitId);
            adLoader = new AdLoader<>(this.context, adUnitId, source);
            if (source != null) {
                // 给callback和loader提供们关联关系
                source.attachLoader(adLoader);
            }
            adLoader.addListener(config.getCallback());
            adLoaders.put(adUnitId, adLoader);
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        // When isEnabled is true, each keyword is registered as a test device on the request.
        if (getInstance().isEnabled() && config.getKeywords() != null) {
            for (String keyword : config.getKeywords()) {
                builder.addTestDevice(keyword);
            }
        }
        // Runs on every call, including for a cached loader, so repeated requests start repeated
        // loads.
        adLoader.loadAd(builder.build());
    }

    public boolean isEnabled() {
        return config.isAutoLoad();
    }

}
