// Stand-in for Facebook Audience Network's MediaView (audience-network-sdk 5.1.0 fails bytecode
// verification on this JVM): the view showing an ad's media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
