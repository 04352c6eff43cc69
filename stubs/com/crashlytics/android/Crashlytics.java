// Stand-in for the Crashlytics kit (com.crashlytics.sdk.android:crashlytics, not served): does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
