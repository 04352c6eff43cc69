// Stands in for domain.Event of the app's fork of compact-calendar-view (com.github.sundeepk).
package com.github.sundeepk.compactcalendarview.domain;

import android.graphics.drawable.Drawable;

/**
 * What CompactCalendarView draws on a day. The type is a set of bits: 1, 2 and 4 pick a circle
 * (solid, dashed, light), 8 fills that circle, 32 draws the mark drawable and 64 a small dot.
 * A non-zero text colour colours the day number.
 */
public class Event {
    private final int type;
    private int color;
    private int textColor;
    private Drawable markDrawable;
    private int size;

    public Event(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public Event setColor(int color) {
        this.color = color;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Event setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Drawable getMarkDrawable() {
        return markDrawable;
    }

    public Event setMarkDrawable(Drawable markDrawable) {
        this.markDrawable = markDrawable;
        return this;
    }

    public int getSize() {
        return size;
    }

    public Event setSize(int size) {
        this.size = size;
        return this;
    }
}
