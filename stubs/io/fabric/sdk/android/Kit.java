// Stand-in for Fabric's io.fabric.sdk.android.Kit (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
