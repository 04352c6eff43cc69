/*
 * Builds a report from the cached list of per-period summaries. It fills two horizontal bar
 * charts, one of period lengths and one of cycle lengths. It also fills a panel comparing the
 * latest period with what was expected, and a panel of the predicted period and cycle lengths.
 * Everything is filled once, in onViewCreated after super.onViewCreated. Each bar height grows
 * from zero to the bar's share of the largest value in its chart, scaled to one shared maximum
 * height. The latest period's start is judged against the previous start plus the cached cycle
 * length, and its length against the cached period length.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.bean.PeriodBriefInfo;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.DateFormatter;
import co.melrenex.pinkbird.util.UiUtils;
import co.melrenex.pinkbird.view.DoubleStateView;
import co.melrenex.pinkbird.view.PeriodStateView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends BaseFragment {

  @BindView(R.id.predictPeriodStateView)
  DoubleStateView predictPeriodStateView;

  @BindView(R.id.rvCycleLength)
  RecyclerView rvCycleLength;

  @BindView(R.id.rvPeriodLength)
  RecyclerView rvPeriodLength;

  @BindView(R.id.periodStateView)
  PeriodStateView periodStateView;

  /**
   * Every bar in both charts shares this height, so the tallest bar of each chart reaches the same
   * pixel height.
   */
  public static final int maxBarHeight = UiUtils.getDimenPixels(R.dimen.max_chart_bar_height);

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    populateViews();
  }

  private void populateViews() {
    // The last entry of this list is treated as the most recent period.
    ArrayList<PeriodBriefInfo> periodBriefInfoList = RecordCache.instance.getBriefInfoList();
    setHorizontalLayout(rvCycleLength);
    setHorizontalLayout(rvPeriodLength);
    setupPeriodLengthChart(periodBriefInfoList);
    setupCycleLengthChart(periodBriefInfoList);

    showPeriodStates(periodBriefInfoList);

    showPredictionStates();
  }

  private void setHorizontalLayout(RecyclerView recyclerView) {
    LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(horizontalLayoutManager);
  }

  private void showPeriodStates(final ArrayList<PeriodBriefInfo> periodBriefInfoList) {
    String stablStr = getString(R.string.stable);
    // period state
    PeriodBriefInfo recentCycleInfo = periodBriefInfoList.get(periodBriefInfoList.size() - 1);
    periodStateView.setPeriodDates(recentCycleInfo.getPeriodStartDay(),
        recentCycleInfo.getPeriodLength());

    // With a single period there is nothing earlier to predict from, so both states read as stable
    // and are not highlighted.
    if (periodBriefInfoList.size() == 1) {
      // first period
      periodStateView.setPeriodStartStateText(stablStr, false);
      periodStateView.setPeriodLengthStateText(stablStr, false);
    } else {
      // The expected start of the latest period is the previous period's start plus the cached
      // cycle length. For example, a previous start on day 0 with a cycle length of 28 gives an
      // expected start on day 28.
      CalendarDay lastPredictionDate = DateFormatter.plusDays(periodBriefInfoList.get(periodBriefInfoList.size() - 2).getPeriodStartDay(), RecordCache.instance.getCycleLength());
      int difference = DateFormatter.dayDifference(recentCycleInfo.getPeriodStartDay(),
          lastPredictionDate);

      // start date state
      if (Math.abs(difference) <= 7) {
        periodStateView.setPeriodStartStateText(stablStr, false);
      } else {
        String diffText;
        if (difference > 0) {
          diffText = getString(R.string.x_days_late, difference);
        } else {
          diffText = getString(R.string.x_days_early, Math.abs(difference));
        }
        periodStateView.setPeriodStartStateText(diffText, true);
      }

      // length state
      int lengthDifference = recentCycleInfo.getPeriodLength() - RecordCache.instance
          .getPeriodLength();

      // Any nonzero gap from the cached period length is spelled out. For example, a latest period
      // of 6 days against a cached 4 uses the longer plural with count 2, and 3 against 5 uses the
      // shorter plural with count 2.
      if (lengthDifference == 0) {
        periodStateView.setPeriodLengthStateText(stablStr, false);
      } else {
        String diffText = getPluralText(
            lengthDifference > 0 ? R.plurals.x_day_longer : R.plurals.x_day_short,
            lengthDifference > 0 ? lengthDifference : Math.abs(lengthDifference));
        // lengths from 3 to 7 days are not highlighted
        boolean highlight = !(recentCycleInfo.getPeriodLength() > 2 && recentCycleInfo.getPeriodLength() < 8);
        periodStateView.setPeriodLengthStateText(diffText, highlight);
      }
    }
  }

  private void showPredictionStates() {
    predictPeriodStateView.setLeftStateText(getString(R.string.period_length),
        getPluralText(R.plurals.text_days, RecordCache.instance.getPeriodLength()), false);
    predictPeriodStateView.setRightStateText(getString(R.string.cycle_length),
        getPluralText(R.plurals.text_days, RecordCache.instance.getCycleLength()), false);
    predictPeriodStateView.setTitle(getString(R.string.prediction));
  }

  /**
   * The count both selects the plural form and is passed as the format argument, so the number is
   * inserted into the chosen form.
   */
  private String getPluralText(@PluralsRes int pluralRes, int count) {
    return getResources().getQuantityString(pluralRes, count, count);
  }

  @Override
  int getLayoutId() {
    return R.layout.fragment_report;
  }

  private void setupPeriodLengthChart(final ArrayList<PeriodBriefInfo> periodBriefInfoList) {
    // Bars are scaled against the longest period in the list, so that period's bar reaches
    // maxBarHeight.
    final int maxPeriodLength = maxPeriodLength(periodBriefInfoList);
    final int defaultColor = UiUtils.getColor(R.color.pinkBase);
    final ArrayList<AbstractItem> items = new ArrayList<>();
    for (int index = 0; index < periodBriefInfoList.size(); index++) {
      PeriodBriefInfo periodBriefInfo = periodBriefInfoList.get(index);
      items.add(
          new BarItem().setLabel(formatDate(periodBriefInfo.getPeriodStartDay()))
              .setValue(periodBriefInfo.getPeriodLength())
              .setMaxValue(maxPeriodLength)
              .setColor(defaultColor)
              .setMaxBarHeight(maxBarHeight));
    }
    final FastItemAdapter<AbstractItem> adapter = new FastItemAdapter<>();
    adapter.add(items);
    rvPeriodLength.setAdapter(adapter);
  }

  private void setupCycleLengthChart(final ArrayList<PeriodBriefInfo> periodBriefInfoList) {
    final int maxCycleLength = maxCycleLength(periodBriefInfoList);
    final int defaultColor = UiUtils.getColor(R.color.light_blue_for_chart);
    final ArrayList<AbstractItem> items = new ArrayList<>();
    for (int index = 0; index < periodBriefInfoList.size(); index++) {
      PeriodBriefInfo periodBriefInfo = periodBriefInfoList.get(index);
      // Periods whose cycle length is zero or less get no bar, so this chart can have fewer bars
      // than the period-length chart.
      if (periodBriefInfo.getPeriodCycleLength() > 0) {
        items.add(new BarItem().setLabel(formatDate(periodBriefInfo.getPeriodStartDay()))
            .setValue(periodBriefInfo.getPeriodCycleLength())
            .setMaxValue(maxCycleLength)
            .setColor(defaultColor)
            .setMaxBarHeight(maxBarHeight));
      }
    }
    final FastItemAdapter<AbstractItem> adapter = new FastItemAdapter<>();
    adapter.add(items);
    rvCycleLength.setAdapter(adapter);
  }

  private int maxPeriodLength(ArrayList<PeriodBriefInfo> periodBriefInfoList) {
    // Because the maximum starts at 0, a list with no positive length returns 0.
    int max = 0;
    for (PeriodBriefInfo periodBriefInfo : periodBriefInfoList) {
      if (periodBriefInfo.getPeriodLength() > max) {
        max = periodBriefInfo.getPeriodLength();
      }
    }

    return max;
  }

  private int maxCycleLength(ArrayList<PeriodBriefInfo> periodBriefInfoList) {
    int max = 0;
    for (PeriodBriefInfo periodBriefInfo : periodBriefInfoList) {
      if (periodBriefInfo.getPeriodCycleLength() > max) {
        max = periodBriefInfo.getPeriodCycleLength();
      }
    }

    return max;
  }

  /**
   * Adds 1 to the month that CalendarDay reports, so a month index of 8 appears as 9 in the label;
   * the result is year/month/day.
   */
  private String formatDate(CalendarDay dateTime) {
    return dateTime.getYear() + "/" + AppUtils.formatTwoDigits(dateTime.getMonth() + 1)
        + "/" + AppUtils.formatTwoDigits(dateTime.getDay());
  }

  /**
   * One bar in a chart. The setters return the item so they can be chained. Binding sets the
   * label, writes the value as text on the bar, colours it and grows its height.
   */
  static class BarItem extends AbstractItem {

    protected int value;
    protected int maxValue;
    protected String label;
    int color;
    int maxBarHeight;

    public BarItem() {
    }

    public BarItem setMaxBarHeight(int maxBarHeight) {
      this.maxBarHeight = maxBarHeight;
      return this;
    }

    public BarItem setColor(int color) {
      this.color = color;
      return this;
    }

    public BarItem setLabel(String label) {
      this.label = label;
      return this;
    }
    public BarItem setValue(int value) {
      this.value = value;
      return this;
    }

    public BarItem setMaxValue(int maxValue) {
      this.maxValue = maxValue;
      return this;
    }

    /**
     * The cast holds because getViewHolder creates a BarViewHolder for this item's layout.
     */
    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, List list) {
      bindBar((BarViewHolder) viewHolder, list);
    }

    public void bindBar(final BarViewHolder viewHolder, List<Object> payloads) {
      super.bindView(viewHolder, payloads);
      animateBar(viewHolder);
    }

    private void animateBar(final BarViewHolder holder) {
      // The height is value / maxValue × maxBarHeight, computed in float and then rounded. For
      // example, value 5, maximum 7 and 300 px give round(214.29) = 214 px.
      int animEndHeight = Math.round(1.0f * value / maxValue * maxBarHeight);
      animateHeight(animEndHeight, holder);
    }

    private void animateHeight(final int animEndHeight, final BarViewHolder viewHolder) {
      // The animation starts at 0 on every bind, so a recycled bar grows again from empty. On each
      // frame, the new height is written into the bar's layout params and they are reapplied so
      // the view is laid out again.
      ValueAnimator anim = ValueAnimator.ofInt(0, animEndHeight);
      anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          View view = viewHolder.barView;
          int val = (Integer) valueAnimator.getAnimatedValue();
          ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
          layoutParams.height = val;
          view.setLayoutParams(layoutParams);
        }
      });
      anim.setDuration(500);
      anim.start();
      viewHolder.labelView.setText(label);
      // The value is formatted with the app locale so its digits follow that locale.
      viewHolder.barView.setText(String.format(LocaleConfig.getAppLocale(), "%d", value));
      viewHolder.barView.setBackgroundColor(color);
    }

    @Override
    public int getType() {
      // This id serves as the view type, so the adapter reuses bar holders only for bar items.
      return R.id.report_chart_bar_type;
    }

    @Override
    public int getLayoutRes() {
      return R.layout.bar_view_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
      return createViewHolder(v);
    }

    public BarViewHolder createViewHolder(final View v) {
      return new BarViewHolder(v);
    }
  }

  /**
   * Holds the bar text view, whose height is animated and which also shows the value, and the text
   * view for the date label.
   */
  static class BarViewHolder extends RecyclerView.ViewHolder {

    TextView barView;
    TextView labelView;

    private BarViewHolder(View itemView) {
      super(itemView);
      barView = itemView.findViewById(R.id.tvBar);
      labelView = itemView.findViewById(R.id.tvBarLabel);
    }
  }
}
