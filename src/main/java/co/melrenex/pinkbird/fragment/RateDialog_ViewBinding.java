/*
 * Binds the dialog's single container view to layoutDialogContainer and clears it on unbind. A
 * missing or mistyped view throws at construction, and a second unbind throws
 * IllegalStateException.
 */
package co.melrenex.pinkbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class RateDialog_ViewBinding implements Unbinder {
  private RateDialog target;

  @UiThread
  public RateDialog_ViewBinding(RateDialog target, View source) {
    this.target = target;

    target.layoutDialogContainer = Utils.findRequiredViewAsType(source, R.id.layout_dialog_container, "field 'layoutDialogContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RateDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutDialogContainer = null;
  }
}
