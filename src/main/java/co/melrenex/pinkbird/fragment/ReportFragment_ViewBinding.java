/*
 * Binds the four report views of a ReportFragment by id and type when it is constructed, and sets
 * those fields to null on unbind. Each lookup fails with the quoted field name if the id is
 * missing or the view has another type. unbind clears the stored target first, so a second call
 * throws instead of clearing again.
 */
package co.melrenex.pinkbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.DoubleStateView;
import co.melrenex.pinkbird.view.PeriodStateView;

public class ReportFragment_ViewBinding implements Unbinder {
  private ReportFragment target;

  @UiThread
  public ReportFragment_ViewBinding(ReportFragment target, View source) {
    // Keeping the target lets unbind find the fields to clear and detect a repeated call.
    this.target = target;

    target.periodStateView = Utils.findRequiredViewAsType(source, R.id.periodStateView, "field 'periodStateView'", PeriodStateView.class);
    target.predictPeriodStateView = Utils.findRequiredViewAsType(source, R.id.predictPeriodStateView, "field 'predictPeriodStateView'", DoubleStateView.class);
    target.rvCycleLength = Utils.findRequiredViewAsType(source, R.id.rvCycleLength, "field 'rvCycleLength'", RecyclerView.class);
    target.rvPeriodLength = Utils.findRequiredViewAsType(source, R.id.rvPeriodLength, "field 'rvPeriodLength'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.periodStateView = null;
    target.predictPeriodStateView = null;
    target.rvCycleLength = null;
    target.rvPeriodLength = null;
  }
}
