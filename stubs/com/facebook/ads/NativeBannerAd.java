// Stand-in for Facebook Audience Network's NativeBannerAd (audience-network-sdk 5.1.0 fails bytecode
// verification on this JVM): a native banner whose loads end with "no fill".
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        registerView(view);
    }
}
