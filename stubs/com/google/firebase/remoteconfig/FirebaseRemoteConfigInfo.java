// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (firebase-config 16.x, not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
