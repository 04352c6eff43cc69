/*
 * Hosts one inflated UnifiedNativeAdView as its first child and fills it from a UnifiedNativeAd.
 * setAd stores the ad, then createAdContentView creates the child on first use or reuses it.
 * onBindAd wires the headline, body, call-to-action, icon, advertiser and media views before it
 * hands the ad to the view. Subclasses can override onCreateContentView and getTargetWidth to
 * change the layout or the media sizing.
 */
package com.zalsabex.android.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdContainer extends FrameLayout {

    private UnifiedNativeAd ad;

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAd(UnifiedNativeAd ad) {
        AdManager.log("NativeAdLayout set ad:" + ad);
        // Assigned before binding because onBindAd checks this.ad, not its argument, and skips
        // binding when it is null.
        this.ad = ad;
        createAdContentView(ad);
    }

    protected void createAdContentView(UnifiedNativeAd ad) {
        UnifiedNativeAdView contentView;
        if (getChildCount() == 0) {
            contentView = onCreateContentView();
            if (contentView != null) {
                addView(contentView);
            }
        } else {
            // Reuses the child added on an earlier call; the cast assumes that child came from
            // onCreateContentView.
            contentView = (UnifiedNativeAdView) getChildAt(0);
        }
        onBindAd(contentView, ad);
    }

    protected void onBindAd(UnifiedNativeAdView holder, UnifiedNativeAd data) {
        if (holder == null || this.ad == null) {
            return;
        }
        // Any exception, such as a missing view id or a view of the wrong type, is printed and
        // ends binding, so setNativeAd is not reached.
        try {
            holder.setHeadlineView(holder.findViewById(AdResourceIds.ViewIds.ad_headline));
            holder.setBodyView(holder.findViewById(AdResourceIds.ViewIds.ad_body));
            holder.setCallToActionView(holder.findViewById(AdResourceIds.ViewIds.ad_call_to_action));
            holder.setIconView(holder.findViewById(AdResourceIds.ViewIds.ad_app_icon));
            holder.setAdvertiserView(holder.findViewById(AdResourceIds.ViewIds.ad_advertiser));
            ((TextView) holder.getHeadlineView()).setText(data.getHeadline());
            if (data.getAdvertiser() == null) {
                // GONE releases the advertiser view's space, while the body and call-to-action
                // below use INVISIBLE and keep theirs.
                holder.getAdvertiserView().setVisibility(View.GONE);
            } else {
                holder.getAdvertiserView().setVisibility(View.VISIBLE);
                ((TextView) holder.getAdvertiserView()).setText(data.getAdvertiser());
            }
            if (data.getBody() == null) {
                holder.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                holder.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) holder.getBodyView()).setText(data.getBody());
            }
            if (data.getCallToAction() == null) {
                holder.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                holder.getCallToActionView().setVisibility(View.VISIBLE);
                ((TextView) holder.getCallToActionView()).setText(data.getCallToAction());
            }
            if (data.getIcon() == null) {
                holder.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) holder.getIconView()).setImageDrawable(data.getIcon().getDrawable());
                holder.getIconView().setVisibility(View.VISIBLE);
            }
            MediaView mediaView = holder.findViewById(AdResourceIds.ViewIds.ad_media);
            holder.setMediaView(mediaView);

            BitmapDrawable bd;
            // Only a BitmapDrawable first image supplies a size; otherwise the media view keeps
            // the dimensions from its layout.
            if (data.getImages() != null && data.getImages().size() > 0 && data.getImages().get(0) != null && data.getImages().get(0).getDrawable() instanceof BitmapDrawable) {
                bd = (BitmapDrawable) data.getImages().get(0).getDrawable();
            } else {
                bd = null;
            }

            // Scale the media view to the first image's aspect ratio.
            if (bd != null && bd.getBitmap() != null && bd.getBitmap().getWidth() != 0) {
                final Bitmap bm = bd.getBitmap();
                int width = getTargetWidth();
                mediaView.getLayoutParams().width = width;
                // For example, a 1080-pixel target and a 600x300 bitmap give a media height of
                // 1080 * 300 / 600 = 540.
                mediaView.getLayoutParams().height = (int) (width * bm.getHeight() * 1.0f / bm.getWidth());
            }
            holder.setNativeAd(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getTargetWidth() {
        // Before the first layout pass getWidth is 0, so the screen width is used instead.
        if (getWidth() > 0) {
            return getWidth();
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected UnifiedNativeAdView onCreateContentView() {
        // Inflated without a parent, so addView gives it the container's default layout params.
        return (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(AdResourceIds.LayoutIds.native_ad_unified, null);
    }
}
