// Stand-in for Facebook Audience Network's NativeAdListener (audience-network-sdk 5.1.0 fails
// bytecode verification on this JVM).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
