/*
 * Holds one cycle's computed dates as Calendar values: period start and end, ovulation start, day
 * and end, and the start of the next period. Two flags mark whether the start and the end are
 * predicted. Each setter stores the given Calendar reference itself, so later changes to that
 * Calendar show through this object.
 */
package co.melrenex.pinkbird.bean;

import co.melrenex.pinkbird.util.DateFormatter;

import java.util.Calendar;

public class PeriodData {
  /**
   * Kept apart from periodStart and printed on its own last line by toString.
   */
  private Calendar nextPeriodStart;
  private Calendar periodStart;
  private Calendar periodEnd;
  private Calendar ovulationStart;
  private Calendar ovulationDay;
  private Calendar ovulationEnd;
  /**
   * The two flags are named differently: predictedStart pairs with isPredictedStart, while
   * isPredictedEnd pairs with setPredictedEnd, so search for both spellings when renaming.
   */
  private boolean predictedStart;
  private boolean isPredictedEnd;


  public Calendar getOvulationDay() {
    return ovulationDay;
  }

  public void setOvulationDay(Calendar ovulationDay) {
    this.ovulationDay = ovulationDay;
  }

  public Calendar getOvulationEnd() {
    return ovulationEnd;
  }

  public void setOvulationEnd(Calendar ovulationEnd) {
    this.ovulationEnd = ovulationEnd;
  }

  public Calendar getOvulationStart() {
    return ovulationStart;
  }

  public void setOvulationStart(Calendar ovulationStart) {
    this.ovulationStart = ovulationStart;
  }

  public Calendar getPeriodEnd() {
    return periodEnd;
  }

  public void setPeriodEnd(Calendar periodEnd) {
    this.periodEnd = periodEnd;
  }

  public Calendar getPeriodStart() {
    return periodStart;
  }
  
  public boolean isPredictedEnd() {
    return isPredictedEnd;
  }

  public void setPredictedEnd(boolean predictedEnd) {
    isPredictedEnd = predictedEnd;
  }

  public boolean isPredictedStart() {
    return predictedStart;
  }

  public void setPredictedStart(boolean predictedStart) {
    this.predictedStart = predictedStart;
  }

  public void setPeriodStart(Calendar periodStart) {
    this.periodStart = periodStart;
  }

  public Calendar getNextPeriodStart() {
    return nextPeriodStart;
  }

  public void setNextPeriodStart(Calendar nextPeriodStart) {
    this.nextPeriodStart = nextPeriodStart;
  }

  @Override
  public String toString() {
    // Builds multi-line text with every date passed through DateFormatter.format, both flags, and
    // the next period start last, wrapped in asterisks so it stands out.
    return "\n"
        + "p-start=" + DateFormatter.format(periodStart)
        + " / p-end=" + DateFormatter.format(periodEnd) + "\n"
        + "o-start=" + DateFormatter.format(ovulationStart)
        + " / o-day=" + DateFormatter.format(ovulationDay) 
        + " / o-end=" + DateFormatter.format(ovulationEnd) + "\n"
        + "isPredictStart=" + predictedStart + " / isPredictedEnd=" + isPredictedEnd + "\n"
        + "*next-p-start*=" + DateFormatter.format(nextPeriodStart) + "\n";
  }
}
