/*
 * Wires the app's ad units into the external ad library and reports ad events to analytics. init
 * builds one AdConfig whose factory maps each known unit id to an ad source class, and whose
 * callback logs load, load result, show and click events with the unit id and a readable name from
 * getUnitName. preloadAds then asks the library to request three of the four units; the splash
 * unit handled by the factory is not requested here. Ids, keywords and names are fixed strings, so
 * a new unit needs a branch in createSource, getUnitName and, if its shows are to be logged,
 * shouldReportShow.
 */
package co.melrenex.pinkbird.util;

import android.content.Context;
import android.text.TextUtils;

import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.SubscriptionFreeAdStrategy;

import com.zalsabex.android.ad.AdSourceFactory;
import com.zalsabex.android.ad.state.AdCallback;
import com.zalsabex.android.ad.config.AdConfig;
import com.zalsabex.android.ad.source.AdMobAdSource;
import com.zalsabex.android.ad.source.BaseAdSource;
import com.zalsabex.android.ad.source.FacebookAdSource;
import com.zalsabex.android.ad.source.OpenAdSource;
import com.zalsabex.android.ad.source.SplashAdSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdManager {
    /**
     * Each id requested here has a matching branch in the factory built by init, which is what
     * turns the id into a source object.
     */
    public static void preloadAds() {
        com.zalsabex.android.ad.AdManager.getInstance().requestAd("ca-app-pub-0000000000000000/2222222222");
        com.zalsabex.android.ad.AdManager.getInstance().requestAd("ca-app-pub-0000000000000000/1111111111");
        com.zalsabex.android.ad.AdManager.getInstance().requestAd("000000000000000_0000000000000000");
    }
    public static void init(Context context) {
        // Auto loading is turned off in this config, and preloadAds is the shown place where units
        // are requested explicitly.
        AdConfig adConfig = new AdConfig.AdConfigBuilder()
                .setAdUnitId("ca-app-pub-0000000000000000~0000000000")
                .setAutoLoad(false)
                .setController(new AdSourceFactory() {
            @Override
            public BaseAdSource createSource(Context context, String adUnit) {
                // Two unit ids share AdMobAdSource, the splash id gets an OpenAdSource wrapped in
                // a SplashAdSource, and the last id gets a FacebookAdSource; TextUtils.equals is
                // used, so a null adUnit matches no branch.
                if (TextUtils.equals("ca-app-pub-0000000000000000/1111111111", adUnit) || TextUtils.equals("ca-app-pub-0000000000000000/2222222222", adUnit)) {
                    return new AdMobAdSource();
                } else if (TextUtils.equals("ca-app-pub-0000000000000000/3333333333", adUnit)) {
                    return new SplashAdSource(new OpenAdSource());
                } else if (TextUtils.equals("000000000000000_0000000000000000", adUnit)) {
                    return new FacebookAdSource();
                }

                // Any other unit id, null included, yields null, so no source is built for it
                // here.
                return null;
            }
        })
                .setKeywords(Arrays.asList("04A04CDF9CEC2C0503066000537F4AC8", "DC65BBEC70613CF7750CF92C4A594283"))
                .setSource(new SubscriptionFreeAdStrategy()).setCallback(new AdCallback() {
                    @Override
                    public void onAdLoadFail(String adUnit, int errorCode) {
                        // Every logged event carries the unit id under the key palacement_id and
                        // the name from getUnitName; load failures also add the library's error
                        // code.
                        Map<String, Object> params = new HashMap<>();
                        params.put("palacement_id", adUnit);
                        params.put("unitname", getUnitName(adUnit));
                        params.put("errorCode", errorCode);
                        AnalyticsLogger.logEventWithParams(App.context, "ad_load_fail", params);
                    }

                    @Override
                    public void onAdShow(String adUnit) {
                        // Shows are logged only for the two units listed in shouldReportShow, so
                        // shows of the other two known units produce no event.
                        if (shouldReportShow(adUnit)) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("palacement_id", adUnit);
                            params.put("unitname", getUnitName(adUnit));
                            AnalyticsLogger.logEventWithParams(App.context, "ad_show", params);
                        }
                    }

                    @Override
                    public void onAdLoadSuccess(String adUnit) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("palacement_id", adUnit);
                        params.put("unitname", getUnitName(adUnit));
                        AnalyticsLogger.logEventWithParams(App.context, "ad_load_succ", params);
                    }

                    @Override
                    public void onAdLoad(String adUnit) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("palacement_id", adUnit);
                        params.put("unitname", getUnitName(adUnit));
                        AnalyticsLogger.logEventWithParams(App.context, "ad_load", params);
                    }

                    // Closing an ad produces no analytics event.
                    @Override
                    public void onAdClosed(String adUnit) {

                    }

                    @Override
                    public void onAdClick(String adUnit) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("palacement_id", adUnit);
                        params.put("unitname", getUnitName(adUnit));
                        // Clicks are logged under an app-prefixed event name, unlike the other
                        // events in this callback.
                        AnalyticsLogger.logEventWithParams(App.context, "pinkbird_ad_click", params);
                    }
                }).build();
        // The built config, callback and factory included, only reaches the library through this
        // call; the callbacks log with App.context rather than the context passed in.
        com.zalsabex.android.ad.AdManager.initialize(context, adConfig);
    }

    /**
     * Maps a unit id to its fixed display name for analytics; an unknown or null id gives an empty
     * string rather than null, so the unitname parameter is always filled.
     */
    public static String getUnitName(String adUnit) {
        if (TextUtils.equals(adUnit, "ca-app-pub-0000000000000000/1111111111")) {
            return "记录完内容、预测优化结束后";
        } else if (TextUtils.equals(adUnit, "ca-app-pub-0000000000000000/2222222222")) {
            return "图表页返回";
        } else if (TextUtils.equals(adUnit, "000000000000000_0000000000000000")) {
            return "日历页原生";
        } else if (TextUtils.equals(adUnit, "ca-app-pub-0000000000000000/3333333333")) {
            return "开屏广告";
        }
        return "";
    }

    private static boolean shouldReportShow(String adUnit) {
        return TextUtils.equals(adUnit, "ca-app-pub-0000000000000000/1111111111")
                || TextUtils.equals(adUnit, "ca-app-pub-0000000000000000/2222222222");
    }
}
