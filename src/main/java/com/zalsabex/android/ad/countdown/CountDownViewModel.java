package com.zalsabex.android.ad.countdown;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zalsabex.android.ad.timer.CountdownTimer;

/**
 * Counts down once per second for a screen showing an ad; create it on the main thread.
 */
public class CountDownViewModel extends ViewModel {
    /**
     * Lives as long as the ViewModel, so the countdown carries on across configuration changes.
     */
    private final CountdownTimer timer = new CountdownTimer();

    public MutableLiveData<Integer> getCountDown() {
        // The timer's own LiveData, returned mutable, so observers get each tick directly.
        return timer.getCountdown();
    }

    public void startCountDown(int seconds) {
        timer.startCountdown(seconds);
    }
}
