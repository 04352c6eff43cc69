// Stands in for DirectionButton of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/** An arrow image tinted with one colour. */
class DirectionButton extends ImageView {

    DirectionButton(Context context) {
        super(context);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
