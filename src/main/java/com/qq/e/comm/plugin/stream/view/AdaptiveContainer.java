/*
 * Wraps a host ViewGroup. On construction it inflates the "view_xad_root" ConstraintLayout, adds
 * it to fill the host, and listens for global layout passes. The root holds at most one
 * AdaptiveView: attachView refuses while any child is present, and detachView removes one. release
 * removes the root, unregisters the listener and drops the host reference, so it must be the last
 * call.
 */
package com.qq.e.comm.plugin.stream.view;

import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.qq.e.ads.stream.view.AdaptiveView;
import com.qq.e.comm.plugin.util.ResourceHelper;

public class AdaptiveContainer implements ViewTreeObserver.OnGlobalLayoutListener {

    private ViewGroup container;
    private ConstraintLayout rootLayout;

    private int orientation;

    AdaptiveContainer(ViewGroup viewGroup) {
        this.container = viewGroup;
        inflateRoot();
    }

    private void inflateRoot() {
        this.rootLayout = (ConstraintLayout) LayoutInflater.from(this.container.getContext()).inflate(ResourceHelper.getLayoutId(this.container.getContext(), "view_xad_root"), null);

        // The root was inflated without a parent, so it has no layout params until it is added.
        // Adding it first gives it the host's default params, which are then set to fill the
        // parent.
        this.container.addView(this.rootLayout);
        ViewGroup.LayoutParams layoutParams = this.rootLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.rootLayout.setLayoutParams(layoutParams);
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // 0 equals Configuration.ORIENTATION_UNDEFINED, so the first layout pass records the real
        // orientation.
        this.orientation = 0;
    }

    boolean attachView(AdaptiveView adaptiveView) {
        // Returns false even when the existing child is this same view, so callers must call
        // detachView before attaching again.
        if (this.rootLayout.getChildCount() > 0) {
            return false;
        }
        this.rootLayout.removeView(adaptiveView);
        this.rootLayout.addView(adaptiveView);
        adaptiveView.updateParams();
        return true;
    }

    void detachView(AdaptiveView adaptiveView) {
        if (adaptiveView != null) {
            this.rootLayout.removeView(adaptiveView);
        }
    }

    void setVisibility(int visibility) {
        this.container.setVisibility(visibility);
    }

    /**
     * Detaches the root and removes the global layout listener from the container.
     */
    void release() {
        // The check skips removal when the root is no longer a child of the host.
        if (this.container.indexOfChild(this.rootLayout) != -1) {
            this.container.removeView(this.rootLayout);
        }
        this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        this.container = null;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        // On each layout pass the current resource orientation is stored in orientation.
        if (this.rootLayout != null && this.rootLayout.getResources() != null) {
            int newOrientation = this.rootLayout.getResources().getConfiguration().orientation;
            if (this.orientation != newOrientation) {
                this.orientation = newOrientation;
            }
        }
    }
}
