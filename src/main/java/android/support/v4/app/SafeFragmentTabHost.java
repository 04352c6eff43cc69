package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab host for the main screen: the support library's FragmentTabHost, inflated from XML.
 */
public class SafeFragmentTabHost extends FragmentTabHost {

    public SafeFragmentTabHost(Context context) {
        super(context);
    }

    /**
     * Both constructors only pass through. Inflation from XML uses this one.
     */
    public SafeFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
