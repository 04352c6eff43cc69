// Stand-in for Facebook Audience Network's Ad (audience-network-sdk 5.1.0 is served, but its classes
// carry no stack map frames and fail bytecode verification on this JVM): one ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    boolean isAdInvalidated();
}
