/*
 * Marks each day that UserDataManager reports as recorded with one shared event in the
 * recorded-date color, and returns null for any other day. Each call converts the millisecond time
 * through a reused Calendar and CalendarDay, so concurrent calls would share that state.
 */
package co.melrenex.pinkbird.calendar;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.util.UiUtils;

import com.github.sundeepk.compactcalendarview.ISingleEventProvider;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;

public class RecordedDayEventProvider implements ISingleEventProvider {
 
  private Calendar calendar = Calendar.getInstance();
  private CalendarDay day = CalendarDay.from(calendar);

  private static final int recordedColor = UiUtils.getColor(R.color.color_date_recorded);
  /**
   * This one instance is returned for every recorded day, so changing it affects them all.
   */
  private static final Event recordedEvent = new Event(64).setColor(recordedColor);
  
  @Override
  public Event getEventAtDay(long time) {
    calendar.setTimeInMillis(time);
    day.setTo(calendar);
    return eventFor(day);
  }

  private Event eventFor(CalendarDay day) {
    if (UserDataManager.INSTANCE.isRecorded(day)) {
      return recordedEvent;
    }
    return null;
  }
}
