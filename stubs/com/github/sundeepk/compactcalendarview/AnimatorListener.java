// Stands in for AnimatorListener of the app's fork of compact-calendar-view (com.github.sundeepk).
package com.github.sundeepk.compactcalendarview;

import android.animation.Animator;

/** An Animator.AnimatorListener whose callbacks do nothing, so users override only what they need. */
public abstract class AnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
