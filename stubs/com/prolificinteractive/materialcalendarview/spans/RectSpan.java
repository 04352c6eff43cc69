// Stands in for spans.RectSpan of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview.spans;

/** A bar of the given height at the bottom of a day: color up to today, alphaColor after. */
public class RectSpan {

    private final float height;
    private final int color;
    private final int alphaColor;

    public RectSpan(float height, int color, int alphaColor) {
        this.height = height;
        this.color = color;
        this.alphaColor = alphaColor;
    }

    public float getHeight() {
        return height;
    }

    public int getColor() {
        return color;
    }

    public int getAlphaColor() {
        return alphaColor;
    }
}
