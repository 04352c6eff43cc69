// Stand-in for Facebook Audience Network's AdOptionsView (audience-network-sdk 5.1.0 fails bytecode
// verification on this JVM): the ad-choices view of one ad in its layout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    private final NativeAdBase ad;
    private final NativeAdLayout adLayout;

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
        this.ad = ad;
        this.adLayout = adLayout;
    }
}
