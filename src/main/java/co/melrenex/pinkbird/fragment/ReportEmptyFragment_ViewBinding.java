/*
 * Connects a fragment's record button to its field and its click handler, and undoes both on
 * unbind. The constructor stores the found view in the target and also here, so that unbind can
 * detach the listener later. unbind clears the stored target first, so a second call throws.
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

public class ReportEmptyFragment_ViewBinding implements Unbinder {
  private ReportEmptyFragment target;

  private View recordBtnView;

  @UiThread
  public ReportEmptyFragment_ViewBinding(final ReportEmptyFragment target, View source) {
    this.target = target;

    View view;
    // If the layout has no view with this id, findRequiredView throws, and the quoted text names
    // the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.tvRecordBtn, "field 'tvRecordBtn' and method 'onRecordBtnClicked'");
    target.tvRecordBtn = Utils.castView(view, R.id.tvRecordBtn, "field 'tvRecordBtn'", TextView.class);
    recordBtnView = view;
    // The debouncing listener ignores clicks that come too soon after an accepted one, so a quick
    // double tap calls onRecordBtnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordBtnClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportEmptyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRecordBtn = null;

    recordBtnView.setOnClickListener(null);
    recordBtnView = null;
  }
}
