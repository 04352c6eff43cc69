// Stands in for IMultiEventProvider of the app's fork of compact-calendar-view (com.github.sundeepk).
package com.github.sundeepk.compactcalendarview;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.util.List;

/** Gives the events drawn on one day; time is the start of that day in milliseconds. */
public interface IMultiEventProvider {
    List<Event> getEventAtDay(long time);
}
