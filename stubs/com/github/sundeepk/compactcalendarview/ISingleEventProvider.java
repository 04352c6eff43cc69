// Stands in for ISingleEventProvider of the app's fork of compact-calendar-view (com.github.sundeepk).
package com.github.sundeepk.compactcalendarview;

import com.github.sundeepk.compactcalendarview.domain.Event;

/** Gives the one event drawn on one day, or null; time is the start of that day in milliseconds. */
public interface ISingleEventProvider {
    Event getEventAtDay(long time);
}
