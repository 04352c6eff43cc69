// Stand-in for the Google Mobile Ads SDK's MobileAds (play-services-ads, not served). There is no ad
// service here: initialize only records the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    /**
     * Only stores the id; the SDK also starts its ad service.
     */
    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
