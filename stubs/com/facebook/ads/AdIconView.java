// Stand-in for Facebook Audience Network's AdIconView (audience-network-sdk 5.1.0 fails bytecode
// verification on this JVM): the view showing an ad's icon.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdIconView extends MediaView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
