/*
 * Binds a NativeBannerAd to one inflated banner view that this layout holds as its first child.
 * setAd ignores null, and bindAd creates the child or reuses it. populateViews then unregisters
 * the previously bound ad, adds the ad options view, fills the texts and registers the title and
 * call-to-action for clicks.
 */
package com.zalsabex.android.ad;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAdLayout extends NativeAdLayout {
    private NativeBannerAd boundAd;

    public NativeBannerAdLayout(Context context) {
        super(context);
    }

    public NativeBannerAdLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeBannerAdLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAd(NativeBannerAd ad) {
        AdManager.log("NativeAdLayout set ad:" + ad);
        // A null ad leaves any earlier binding and visibility unchanged.
        if (ad == null) return;
        bindAd(ad);
    }

    private void bindAd(NativeBannerAd nativeBannerAd) {
        View view;
        if (getChildCount() == 0) {
            view = createAdView();
            if (view != null) {
                addView(view);
            }
        } else {
            view = getChildAt(0);
        }
        populateViews(view, nativeBannerAd);
    }

    private void populateViews(View adView, final NativeBannerAd ad) {
        if (adView == null) return;
        // Shown on each bind that has a view; nothing in this class hides it again.
        setVisibility(View.VISIBLE);

        // Unregister last ad
        if (boundAd != null) {
            // Releasing the old ad first stops it tracking the views that the new ad registers
            // below.
            boundAd.unregisterView();
        }
        boundAd = ad;

        // Add the ad options view into the choices container.
        RelativeLayout nativeAdContainer = adView.findViewById(AdResourceIds.ViewIds.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), ad, this);
        // Cleared first so that rebinding replaces the previous options view instead of stacking
        // another.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adView.findViewById(AdResourceIds.ViewIds.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(AdResourceIds.ViewIds.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(AdResourceIds.ViewIds.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(AdResourceIds.ViewIds.native_icon_view);
        TextView nativeAdCallToAction = adView.findViewById(AdResourceIds.ViewIds.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and call-to-action are clickable; the icon view is passed separately for
        // the ad to fill.
        ad.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    private View createAdView() {
        // Inflated against this layout to get its layout params, but not attached; bindAd adds it.
        return LayoutInflater.from(getContext()).inflate(AdResourceIds.LayoutIds.native_banner_ad_layout, this, false);
    }
}
