/*
 * Binds the views of a CalendarFragment layout to the fragment's fields, and later releases them.
 * The constructor looks up each view in the source hierarchy by resource id and assigns it
 * directly to the fragment's package-visible field. unbind nulls the same eighteen fields so the
 * fragment no longer holds the view tree. No click listeners are attached here, so unbinding only
 * has to clear fields. The constructor runs on the UI thread after the layout is inflated, and
 * unbind may run only once per binding.
 */
package co.melrenex.pinkbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.PeriodCheckView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

public class CalendarFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the binding as already
   * released.
   */
  private CalendarFragment target;

  @UiThread
  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the requested
    // class, and the quoted field description goes into that error message. A layout change that
    // drops or retypes one of these views therefore fails here at bind time, not later as a null
    // dereference.
    target.ibtnPrevMonth = Utils.findRequiredViewAsType(source, R.id.ibtnPrevMonth, "field 'ibtnPrevMonth'", ImageView.class);
    target.ibtnNextMonth = Utils.findRequiredViewAsType(source, R.id.ibtnNextMonth, "field 'ibtnNextMonth'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", CompactCalendarView.class);
    // Field and id names differ here. todayBtn and textViewToday are also bound to two different
    // ids, tv_today and textview_today, so match on the id when editing the layout.
    target.periodCheckView = Utils.findRequiredViewAsType(source, R.id.periodSetup_View, "field 'periodCheckView'", PeriodCheckView.class);
    target.todayBtn = Utils.findRequiredViewAsType(source, R.id.tv_today, "field 'todayBtn'", TextView.class);
    target.recordNoneEditArea = Utils.findRequiredViewAsType(source, R.id.day_record_none_edit_area, "field 'recordNoneEditArea'", ViewGroup.class);
    // Bound without a type check, so the field receives whatever View carries this id.
    target.editFragmentHolder = Utils.findRequiredView(source, R.id.calendarEditItemsContainer, "field 'editFragmentHolder'");
    target.textViewToday = Utils.findRequiredViewAsType(source, R.id.textview_today, "field 'textViewToday'", TextView.class);
    target.ivReport = Utils.findRequiredViewAsType(source, R.id.ivReport, "field 'ivReport'", ImageView.class);
    target.ivRedDotReport = Utils.findRequiredViewAsType(source, R.id.red_dot_report, "field 'ivRedDotReport'", ImageView.class);
    target.bottomFrame = Utils.findRequiredViewAsType(source, R.id.bottomFrame, "field 'bottomFrame'", LinearLayout.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.llScrollContent, "field 'scrollContent'", LinearLayout.class);
    target.tvPeriodPredictImproving = Utils.findRequiredViewAsType(source, R.id.tvImprovePeriodPredicting, "field 'tvPeriodPredictImproving'", TextView.class);
    target.tvImprovePeriodFinish = Utils.findRequiredViewAsType(source, R.id.tvImprovePeriodFinish, "field 'tvImprovePeriodFinish'", TextView.class);
    target.lavImproveAnim = Utils.findRequiredViewAsType(source, R.id.lavImproveAnim, "field 'lavImproveAnim'", LottieAnimationView.class);
    target.llDescContainer = Utils.findRequiredViewAsType(source, R.id.llDescContainer, "field 'llDescContainer'", LinearLayout.class);
    target.ivDescClickFlag = Utils.findRequiredViewAsType(source, R.id.ivDescClickFlag, "field 'ivDescClickFlag'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarFragment target = this.target;
    // A second unbind call lands here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same fields the constructor filled. A field added to the constructor needs a
    // matching line here, or the fragment keeps a reference to the old view.
    target.ibtnPrevMonth = null;
    target.ibtnNextMonth = null;
    target.tvTitle = null;
    target.calendarView = null;
    target.periodCheckView = null;
    target.todayBtn = null;
    target.recordNoneEditArea = null;
    target.editFragmentHolder = null;
    target.textViewToday = null;
    target.ivReport = null;
    target.ivRedDotReport = null;
    target.bottomFrame = null;
    target.scrollContent = null;
    target.tvPeriodPredictImproving = null;
    target.tvImprovePeriodFinish = null;
    target.lavImproveAnim = null;
    target.llDescContainer = null;
    target.ivDescClickFlag = null;
  }
}
