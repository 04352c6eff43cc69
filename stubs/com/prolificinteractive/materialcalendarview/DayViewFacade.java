// Stands in for DayViewFacade of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/** The decorations given to a day: spans over its label and whether it is disabled. */
public class DayViewFacade {

    private final List<Span> spans = new ArrayList<>();
    private boolean daysDisabled;

    List<Span> getSpans() {
        return spans;
    }

    public boolean areDaysDisabled() {
        return daysDisabled;
    }

    static class Span {
        Object span;
    }
}
