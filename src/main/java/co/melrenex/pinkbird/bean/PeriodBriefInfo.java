/*
 * Holds one period's start day, period length and cycle length, and orders instances by start day,
 * latest first, with null start days last.
 */
package co.melrenex.pinkbird.bean;

import android.support.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Date;

public class PeriodBriefInfo implements Comparable<PeriodBriefInfo> {

  public PeriodBriefInfo(CalendarDay periodStartDay, int periodLength, int periodCycleLength) {
    this.periodStartDay = periodStartDay;
    this.periodLength = periodLength;
    this.periodCycleLength = periodCycleLength;
  }

  private CalendarDay periodStartDay;
  private int periodLength;

  private int periodCycleLength;

  public CalendarDay getPeriodStartDay() {
    return periodStartDay;
  }

  public void setPeriodStartDay(CalendarDay periodStartDay) {
    this.periodStartDay = periodStartDay;
  }

  public int getPeriodLength() {
    return periodLength;
  }

  public void setPeriodLength(int periodLength) {
    this.periodLength = periodLength;
  }

  public int getPeriodCycleLength() {
    return periodCycleLength;
  }

  public void setPeriodCycleLength(int periodCycleLength) {
    this.periodCycleLength = periodCycleLength;
  }

  /**
   * Equal start days compare as 0.
   */
  @Override
  public int compareTo(@NonNull PeriodBriefInfo o) {
    // A null argument is treated like an instance with no start day.
    CalendarDay otherStartDay = o == null ? null : o.getPeriodStartDay();
    CalendarDay ownStartDay = getPeriodStartDay();
    Date periodStartDay2 = otherStartDay == null ? null : otherStartDay.getDate();
    Date periodStartDay1 = ownStartDay == null ? null : ownStartDay.getDate();
    // Null dates sort after real ones: a null other date gives -1 so this instance sorts first,
    // and a null own date gives 1.
    if (periodStartDay2 == null) {
      return (periodStartDay1 == null) ? 0 : -1;
    } else if (periodStartDay1 == null) {
      // The next line compares the other time against our own, which reverses the natural order:
      // own Jan 1 against other Jan 5 gives Long.compare(Jan 5, Jan 1) = 1, so this sorts after,
      // newest first.
      return 1;
    } else return Long.compare(periodStartDay2.getTime(), periodStartDay1.getTime());
  }
}
