// Stand-in for AdModel of Tencent's GDT ad SDK (not served): one ad with its data and click url.
package com.qq.e.comm.plugin.model;

import android.text.TextUtils;

import com.qq.e.ads.stream.StreamADData;

public class AdModel {
    private final StreamADData adData;
    private final String clickUrl;

    public AdModel(StreamADData adData, String clickUrl) {
        this.adData = adData;
        this.clickUrl = clickUrl;
    }

    public StreamADData getAdData() {
        return adData;
    }

    public boolean hasClickUrl() {
        return !TextUtils.isEmpty(clickUrl);
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
