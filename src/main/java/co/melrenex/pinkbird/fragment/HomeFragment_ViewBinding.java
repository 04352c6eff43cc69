/*
 * Connects a HomeFragment to its layout. Each view is looked up by id and stored in the fragment's
 * field, and six of them also get a click listener that forwards to the fragment's single onClick
 * handler. The binder keeps its own reference to every view that received a listener, because
 * unbind must detach those listeners after the fragment's fields are nulled. The dashboard, red
 * dot, no-records text and guide animation are bound without listeners. Construction happens once
 * per inflated view on the UI thread, and unbind is allowed exactly once afterward.
 */
package co.melrenex.pinkbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.MultiStateDashboardView;

import com.airbnb.lottie.LottieAnimationView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;
  /**
   * These six references exist only so unbind can call setOnClickListener(null). Each is set in
   * the constructor alongside the matching fragment field.
   */
  private View tvTipsTitleView;
  private View tvTipsContentView;
  private View tvMoreView;
  private View tipsLayoutView;
  private View ivReportView;
  private View ivPinkbirdView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is first found as a plain View, then cast for the field,
    // then given the listener.
    View view;
    target.dashboardView = Utils.findRequiredViewAsType(source, R.id.dvDashBoardView, "field 'dashboardView'", MultiStateDashboardView.class);
    view = Utils.findRequiredView(source, R.id.tvTipsTitle, "field 'tvTipsTitle' and method 'onClick'");
    target.tvTipsTitle = Utils.castView(view, R.id.tvTipsTitle, "field 'tvTipsTitle'", TextView.class);
    tvTipsTitleView = view;
    // DebouncingOnClickListener suppresses clicks that follow one another too quickly, so a double
    // tap reaches onClick once. onClick receives the clicked view and must tell the six sources
    // apart by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTipsContent, "field 'tvTipsContent' and method 'onClick'");
    target.tvTipsContent = Utils.castView(view, R.id.tvTipsContent, "field 'tvTipsContent'", TextView.class);
    tvTipsContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMore, "field 'tvMore' and method 'onClick'");
    target.tvMore = Utils.castView(view, R.id.tvMore, "field 'tvMore'", TextView.class);
    tvMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The whole tips container is clickable as well as its title and content, so a tap can arrive
    // with any of these three ids.
    view = Utils.findRequiredView(source, R.id.tips_ll, "field 'mTipsLl' and method 'onClick'");
    target.mTipsLl = Utils.castView(view, R.id.tips_ll, "field 'mTipsLl'", ViewGroup.class);
    tipsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReport, "field 'ivReport' and method 'onClick'");
    target.ivReport = Utils.castView(view, R.id.ivReport, "field 'ivReport'", ImageView.class);
    ivReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display only. It has no listener, so unbind has nothing to detach for it.
    target.ivRedDotReport = Utils.findRequiredViewAsType(source, R.id.red_dot_report, "field 'ivRedDotReport'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivPinkBird, "field 'ivPinkbird' and method 'onClick'");
    target.ivPinkbird = Utils.castView(view, R.id.ivPinkBird, "field 'ivPinkbird'", ImageView.class);
    ivPinkbirdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvNoRecords = Utils.findRequiredViewAsType(source, R.id.tvNoRecords, "field 'tvNoRecords'", TextView.class);
    target.lavHomeGuideRecordArrow = Utils.findRequiredViewAsType(source, R.id.lavHomeGuideRecordArrow, "field 'lavHomeGuideRecordArrow'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Throws on a second call, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dashboardView = null;
    target.tvTipsTitle = null;
    target.tvTipsContent = null;
    target.tvMore = null;
    target.mTipsLl = null;
    target.ivReport = null;
    target.ivRedDotReport = null;
    target.ivPinkbird = null;
    target.tvNoRecords = null;
    target.lavHomeGuideRecordArrow = null;

    // Detaching the listeners drops the anonymous classes' captured reference to the fragment,
    // which would otherwise stay reachable from the views.
    tvTipsTitleView.setOnClickListener(null);
    tvTipsTitleView = null;
    tvTipsContentView.setOnClickListener(null);
    tvTipsContentView = null;
    tvMoreView.setOnClickListener(null);
    tvMoreView = null;
    tipsLayoutView.setOnClickListener(null);
    tipsLayoutView = null;
    ivReportView.setOnClickListener(null);
    ivReportView = null;
    ivPinkbirdView.setOnClickListener(null);
    ivPinkbirdView = null;
  }
}
