/*
 * Forwards to an AdaptiveContainer built on the given ViewGroup. A null view is ignored, and
 * attachView returns false for it. show makes the host visible. release hands off to the
 * container, which drops the host, so the manager is not usable afterwards.
 */
package com.qq.e.comm.plugin.stream.view;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.stream.view.AdaptiveView;

public class AdaptiveViewManager {
    private AdaptiveContainer container;

    public AdaptiveViewManager(ViewGroup viewGroup) {
        this.container = new AdaptiveContainer(viewGroup);
    }

    public void show() {
        this.container.setVisibility(View.VISIBLE);
    }

    public boolean attachView(AdaptiveView adaptiveView) {
        return adaptiveView != null && this.container.attachView(adaptiveView);
    }

    public void detachView(AdaptiveView adaptiveView) {
        if (adaptiveView != null) {
            this.container.detachView(adaptiveView);
        }
    }

    public void release() {
        this.container.release();
    }
}
