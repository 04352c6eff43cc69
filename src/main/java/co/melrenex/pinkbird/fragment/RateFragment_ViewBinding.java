/*
 * Wires a RateFragment to its layout. The title and tips texts become fields, and the cancel and
 * other-action buttons become fields whose clicks go to onViewClick. The five stars get clicks
 * routed to onStarClick and are also gathered into the starsIv list. Every view with a listener is
 * kept in its own field so unbind can detach it. Missing or mistyped views throw during
 * construction, and unbind throws if it is called a second time.
 */
package co.melrenex.pinkbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class RateFragment_ViewBinding implements Unbinder {
  private RateFragment target;
  private View cancelView;
  private View otherActionView;
  /**
   * The star views are kept only for listener removal; the fragment reaches the stars through
   * starsIv.
   */
  private View star1View;
  private View star2View;
  private View star3View;
  private View star4View;
  private View star5View;

  @UiThread
  public RateFragment_ViewBinding(final RateFragment target, View source) {
    this.target = target;

    View view;
    target.rateTitleTv = Utils.findRequiredViewAsType(source, R.id.rate_title_tv, "field 'rateTitleTv'", TextView.class);
    target.rateTipsTv = Utils.findRequiredViewAsType(source, R.id.rate_tips_tv, "field 'rateTipsTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClick'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.other_action_tv, "field 'otherActionTv' and method 'onViewClick'");
    target.otherActionTv = Utils.castView(view, R.id.other_action_tv, "field 'otherActionTv'", TextView.class);
    otherActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Found as a plain View. The cast to ImageView happens on each click in castParam, which
    // throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.star1_iv, "method 'onStarClick'");
    star1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Each tap passes the clicked view, so onStarClick tells the stars apart by id. The
        // debouncing listener drops rapid repeat taps.
        target.onStarClick(Utils.<ImageView>castParam(p0, "doClick", 0, "onStarClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.star2_iv, "method 'onStarClick'");
    star2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarClick(Utils.<ImageView>castParam(p0, "doClick", 0, "onStarClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.star3_iv, "method 'onStarClick'");
    star3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarClick(Utils.<ImageView>castParam(p0, "doClick", 0, "onStarClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.star4_iv, "method 'onStarClick'");
    star4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarClick(Utils.<ImageView>castParam(p0, "doClick", 0, "onStarClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.star5_iv, "method 'onStarClick'");
    star5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarClick(Utils.<ImageView>castParam(p0, "doClick", 0, "onStarClick", 0));
      }
    });
    // The list order is star1 through star5, matching the 0-based index that onStarClick computes.
    // applyRating fills the stars up to that index, so reordering these ids would light the wrong
    // stars.
    target.starsIv = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.star1_iv, "field 'starsIv'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.star2_iv, "field 'starsIv'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.star3_iv, "field 'starsIv'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.star4_iv, "field 'starsIv'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.star5_iv, "field 'starsIv'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    RateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rateTitleTv = null;
    target.rateTipsTv = null;
    target.cancelTv = null;
    target.otherActionTv = null;
    // Nulls only the list reference; the listeners on the individual star views are cleared below.
    target.starsIv = null;

    // Removing the listeners releases the anonymous classes that capture the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    otherActionView.setOnClickListener(null);
    otherActionView = null;
    star1View.setOnClickListener(null);
    star1View = null;
    star2View.setOnClickListener(null);
    star2View = null;
    star3View.setOnClickListener(null);
    star3View = null;
    star4View.setOnClickListener(null);
    star4View = null;
    star5View.setOnClickListener(null);
    star5View = null;
  }
}
