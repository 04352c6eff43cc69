/*
 * Gives the compact calendar view up to two events per day from UserDataManager's cycle queries.
 * eventA is a period bar or the ovulation mark, and eventB is a predicted bar or fertile-day text.
 * Each Event is a shared static instance, so changing one returned Event changes it for every day.
 * A single Calendar and CalendarDay are reused on each call.
 */
package co.melrenex.pinkbird.calendar;

import android.util.Pair;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.util.UiUtils;

import com.github.sundeepk.compactcalendarview.IMultiEventProvider;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CycleEventProvider implements IMultiEventProvider {

  /**
   * Colors are read once, when the class loads.
   */
  private static final int pinkTitleColor = UiUtils.getColor(R.color.pink_title_color);
  private static final int ovulationColor = UiUtils.getColor(R.color.color_ovulation_date);
  private static final int whiteColor = UiUtils.getColor(R.color.white);

  /**
   * Recorded bars use white text on pink, while the predicted bars below use pink text.
   */
  private static final Event recordedStartEvent = new Event(9)
      .setColor(pinkTitleColor)
      .setTextColor(whiteColor);

  private static final Event recordedMiddleEvent = new Event(12)
      .setColor(pinkTitleColor)
      .setTextColor(whiteColor);

  private static final Event recordedEndEvent = new Event(10)
      .setColor(pinkTitleColor)
      .setTextColor(whiteColor);

  private static final Event predictedStartEvent = new Event(1)
      .setColor(pinkTitleColor)
      .setTextColor(pinkTitleColor);

  private static final Event predictedMiddleEvent = new Event(4)
      .setColor(pinkTitleColor)
      .setTextColor(pinkTitleColor);

  private static final Event predictedEndEvent=new Event(2)
      .setColor(pinkTitleColor)
      .setTextColor(pinkTitleColor);

  /**
   * The only event with a drawable and size, and it has no fill color.
   */
  private static final Event ovulationMarkEvent = new Event(48)
      .setTextColor(ovulationColor)
      .setMarkDrawable(UiUtils.loadBitmapDrawable(R.drawable.ic_ovu))
      .setSize(UiUtils.getDimenPixels(R.dimen.ovulatory_icon_size));

  private static final Event fertileDayEvent = new Event(16)
      .setTextColor(ovulationColor);

  /**
   * Overwritten by every getEventAtDay call, so concurrent calls would share one day.
   */
  private Calendar calendar = Calendar.getInstance();
  private CalendarDay day = CalendarDay.from(calendar);

  @Override
  public List<Event> getEventAtDay(long time) {
    calendar.setTimeInMillis(time);
    day.setTo(calendar);
    return eventsForDay(day);
  }

  /**
   * Returns null, not an empty list, when a day has no event, and otherwise a list with eventA
   * first.
   */
  private List<Event> eventsForDay(CalendarDay day) {
    // Days before the first record get nothing, not even a predicted or fertile mark.
    if (day.getDate().getTime() < RecordCache.instance.getFirstRecordTime()) {
      return null;
    }

    Event eventA = null;
    Event eventB = null;

    // A future day inside a recorded range is drawn in the predicted style.
    boolean isFuture = day.isAfter(App.today);

    // Branches run in priority order, and only the first match applies.
    if (isRecordedPeriodStart(day)) {
      eventA = recordedStartEvent;
    } else if (isRecordedPeriodEnd(day)) {
      // the recorded period end
      eventA = isFuture ? predictedEndEvent : recordedEndEvent;

      // With today's range ending on the 10th, a future end day on the 12th is dropped. A null
      // range or a null end keeps the event.
      Pair<CalendarDay, CalendarDay> periodRange
          = UserDataManager.INSTANCE.getPeriodRange(App.today);
      if (isFuture // don't draw beyond the range
          && periodRange != null
          && periodRange.second != null
          && day.isAfter(periodRange.second)) {
        eventA = null;
      }
    } else if (isInsideRecordedPeriod(day)) {
      eventA = isFuture ? predictedMiddleEvent : recordedMiddleEvent;
    } else if (day.isAfter(App.maxDate)) {
      return null;
    } else {
      // Predicted bars are never drawn before the last record time.
      if (day.getDate().getTime() >= RecordCache.instance.getLastRecordTime()) {
        if (isPredictedPeriodStart(day)) {
          eventB = predictedStartEvent;
        } else if (isPredictedPeriodEnd(day)) {
          eventB = predictedEndEvent;
        } else if (isInsidePredictedPeriod(day)) {
          eventB = predictedMiddleEvent;
        }
      }

      // The fertile-day text is a fallback and never replaces an eventB set above.
      if (eventB == null) {
        if (isFertileDay(day)) {
          eventB = fertileDayEvent;
        }
      }

      // the mark goes first in the list
      if (isOvulationDay(day)) {
        eventA = ovulationMarkEvent;
      }
    }

    List<Event> events = null;
    if (eventA != null) {
      events = new ArrayList<>();
      events.add(eventA);
    }

    if (eventB != null) {
      if (events == null) {
        events = new ArrayList<>();
      }
      events.add(eventB);
    }
    return events;
  }

  private boolean isRecordedPeriodStart(CalendarDay day) {
    return UserDataManager.INSTANCE.isPeriodDay(day);
  }

  private boolean isInsideRecordedPeriod(CalendarDay day) {
    return UserDataManager.INSTANCE.isWithinCycle(day);
  }

  private boolean isRecordedPeriodEnd(CalendarDay day) {
    return UserDataManager.INSTANCE.isLateDay(day);
  }

  private boolean isPredictedPeriodStart(CalendarDay day) {
    return UserDataManager.INSTANCE.isPredictedPeriod(day);
  }

  /**
   * Uses UserDataManager.isPredictedOvulation, and its result picks the predicted middle bar.
   */
  private boolean isInsidePredictedPeriod(CalendarDay day) {
    return UserDataManager.INSTANCE.isPredictedOvulation(day);
  }

  private boolean isPredictedPeriodEnd(CalendarDay day) {
    return UserDataManager.INSTANCE.isPredictedLate(day);
  }

  /**
   * Uses UserDataManager.isPredictedDay, and its result picks the fertile-day text.
   */
  private boolean isFertileDay(CalendarDay day) {
    return UserDataManager.INSTANCE.isPredictedDay(day);
  }

  private boolean isOvulationDay(CalendarDay day) {
    return UserDataManager.INSTANCE.isOvulationDay(day);
  }
}
