/*
 * Binds the dialog's cancel and restore buttons to its fields and routes both clicks to the single
 * onBtnClick method, which tells them apart by view id. The two button views are kept so unbind
 * can detach their listeners after clearing the fields. unbind is allowed only once; a second call
 * throws IllegalStateException.
 */
package co.melrenex.pinkbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class RecoveryDialog_ViewBinding implements Unbinder {
  private RecoveryDialog target;
  private View cancelBtnView;
  private View restoreBtnView;

  @UiThread
  public RecoveryDialog_ViewBinding(final RecoveryDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvCancelBtn, "field 'tvCancelBtn' and method 'onBtnClick'");
    target.tvCancelBtn = Utils.castView(view, R.id.tvCancelBtn, "field 'tvCancelBtn'", TextView.class);
    cancelBtnView = view;
    // The debouncing listener suppresses rapid repeat taps on either button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    // Uses the fully qualified R class, which is the same class imported above, so the id resolves
    // identically.
    view = Utils.findRequiredView(source, co.melrenex.pinkbird.R.id.tvRestoreBtn, "field 'tvRestoreBtn' and method 'onBtnClick'");
    target.tvRestoreBtn = Utils.castView(view, co.melrenex.pinkbird.R.id.tvRestoreBtn, "field 'tvRestoreBtn'", TextView.class);
    restoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecoveryDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancelBtn = null;
    target.tvRestoreBtn = null;

    // Detaching the listeners drops their captured reference to the dialog.
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    restoreBtnView.setOnClickListener(null);
    restoreBtnView = null;
  }
}
