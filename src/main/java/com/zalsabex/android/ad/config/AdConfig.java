/*
 * Holds the settings for one ad: source, unit id, auto-load flag, status callback, keywords and a
 * source factory. Values are gathered on the nested builder and copied into a new AdConfig by
 * build(). AdConfig has no setters, so its fields do not change after construction. The keyword
 * list, though, is the same object the builder was given, not a copy.
 */
package com.zalsabex.android.ad.config;

import com.zalsabex.android.ad.AdSourceFactory;
import com.zalsabex.android.ad.state.AdCallback;
import com.zalsabex.android.ad.format.AdSource;

import java.util.List;

/**
 * 每一个广告的配置类
 */

@SuppressWarnings("unused")
public class AdConfig {

    //广告源类型
    private AdSource source;
    //广告id
    private String adUnitId;
    //是否自动加载广告
    private boolean autoLoad;
    //广告状态的回调接口
    private AdCallback callback;
    //关键词
    private List<String> keywords;
    private AdSourceFactory controller;

    /**
     * Copies each builder field as it is, with no checks. Any setter that was never called leaves
     * null in the config, or false for autoLoad.
     */
    public AdConfig(AdConfigBuilder adConfigBuilder) {
        this.adUnitId = adConfigBuilder.adUnitId;
        this.autoLoad = adConfigBuilder.autoLoad;
        this.source = adConfigBuilder.source;
        this.callback = adConfigBuilder.callback;
        this.keywords = adConfigBuilder.keywords;
        this.controller = adConfigBuilder.controller;
    }

    public AdSourceFactory getController() {
        return controller;
    }

    public AdSource getSource() {
        return source;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public AdCallback getCallback() {
        return callback;
    }

    public static class AdConfigBuilder {

        private AdSource source;
        private String adUnitId;
        private boolean autoLoad;
        private AdCallback callback;
        private List<String> keywords;
        private AdSourceFactory controller;

        /**
         * Each setter returns the builder itself so calls can be chained. Calling the same setter
         * again overwrites the earlier value.
         */
        public AdConfigBuilder setController(AdSourceFactory controller) {
            this.controller = controller;
            return this;
        }

        public AdConfigBuilder setSource(AdSource source) {
            this.source = source;
            return this;
        }

        public AdConfigBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public AdConfigBuilder setAutoLoad(boolean autoLoad) {
            this.autoLoad = autoLoad;
            return this;
        }

        public AdConfigBuilder setKeywords(List<String> keywords) {
            this.keywords = keywords;
            return this;
        }

        public AdConfigBuilder setCallback(AdCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Can be called more than once; each call makes a separate config from the builder's
         * current values. Later setter calls do not affect configs already built, but changes made
         * to the same keyword list object show in all of them.
         */
        public AdConfig build() {
            return new AdConfig(this);
        }

    }
}
