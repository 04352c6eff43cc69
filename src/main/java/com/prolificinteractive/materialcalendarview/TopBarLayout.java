/*
 * Builds a horizontal bar with a past-arrow button, a centred title and a future-arrow button.
 * Each child gets a fixed resource id, which is how the title and buttons can be found from
 * outside. Arrow drawables come from the MaterialCalendarView styled attributes, with built-in
 * arrows used when an attribute is absent. setArrowColor tints both buttons alike.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

/**
 * A layout for displaying arrows and a title.
 */
public class TopBarLayout extends LinearLayout {

    private DirectionButton buttonPast;
    private DirectionButton buttonFuture;

    private int arrowColor = Color.BLACK;
    private Drawable leftArrowMask;
    private Drawable rightArrowMask;

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // From KitKat on, children and padding are not clipped; below it, both are clipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setClipToPadding(false);
            setClipChildren(false);
        } else {
            setClipChildren(true);
            setClipToPadding(true);
        }
        setOrientation(HORIZONTAL);

        // Children are added in the order past button, title, future button, which gives their
        // left-to-right order.
        buttonPast = new DirectionButton(getContext());
        buttonPast.setId(R.id.mcv_top_bar_past);
        TextView title = new TextView(getContext());
        title.setId(R.id.mcv_top_bar_title);
        buttonFuture = new DirectionButton(getContext());
        buttonFuture.setId(R.id.mcv_top_bar_future);

        // Both arrow buttons start INVISIBLE, and this class never changes their visibility.
        buttonFuture.setVisibility(INVISIBLE);

        buttonPast.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This image is replaced by setLeftArrowMask below unless reading the attributes throws
        // first.
        buttonPast.setImageResource(R.drawable.mcv_action_previous);
        buttonPast.setVisibility(INVISIBLE);

        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        leftParams.gravity = Gravity.CENTER_VERTICAL;
        addView(buttonPast, leftParams);

        // Uses the system display density, not the context's, to turn 110 dp into pixels: at
        // density 2.0 the title is at least 220 px wide.
        float density = Resources.getSystem().getDisplayMetrics().density;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        title.setGravity(Gravity.CENTER);
        title.setMinWidth((int) (110 * density));
        addView(title, params);

        buttonFuture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        rightParams.gravity = Gravity.CENTER_VERTICAL;
        addView(buttonFuture, rightParams);

        // Both arrow attributes are read from this TypedArray, which the finally block recycles
        // whether or not a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                co.melrenex.pinkbird.R.styleable.MaterialCalendarView, 0, 0);

        // Missing arrow drawables fall back to the built-in previous and next arrows.
        try {
            //Set arrow images (left arrow mask attribute)
            Drawable left = a.getDrawable(R.styleable.MaterialCalendarView_mcv_leftArrowMask);
            // No left-arrow attribute means the built-in previous arrow; the right arrow falls
            // back to the built-in next arrow the same way.
            if (left == null) {
                left = getResources().getDrawable(R.drawable.mcv_action_previous);
            }
            setLeftArrowMask(left);

            // Right arrow mask attribute
            Drawable right = a.getDrawable(R.styleable.MaterialCalendarView_mcv_rightArrowMask);
            if (right == null) {
                right = getResources().getDrawable(R.drawable.mcv_action_next);
            }
            setRightArrowMask(right);
        } catch (Exception e) {
            //Do nothing
        } finally {
            a.recycle();
        }
    }

    public int getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(int color) {
        // A colour of 0 (fully transparent) is ignored and the previous arrow colour is kept.
        if (color == 0) {
            return;
        }
        arrowColor = color;
        buttonPast.setColor(arrowColor);
        buttonFuture.setColor(arrowColor);
        invalidate();
    }

    public Drawable getLeftArrowMask() {
        return leftArrowMask;
    }

    public void setLeftArrowMask(Drawable drawable) {
        // Stores the drawable for getLeftArrowMask and shows it on the past button;
        // setRightArrowMask does the same for the future button.
        leftArrowMask = drawable;
        buttonPast.setImageDrawable(drawable);
    }

    public Drawable getRightArrowMask() {
        return rightArrowMask;
    }

    public void setRightArrowMask(Drawable drawable) {
        rightArrowMask = drawable;
        buttonFuture.setImageDrawable(drawable);
    }

}
