// Stand-in for androidx/android.viewbinding.ViewBinding (databinding viewbinding 9.5.0, not served):
// the one-method interface that android.databinding.ViewDataBinding implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
