/*
 * Publishes a once-per-second countdown through live data. A Handler re-posts messages to itself
 * and holds the timer only weakly, so once the timer is discarded the chain of messages ends.
 */
package com.zalsabex.android.ad.timer;

import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CountdownTimer {
    private final MutableLiveData<Integer> countdown = new MutableLiveData<>();
    private TickHandler handler;
    private boolean running = false;

    /**
     * The Handler binds to the Looper of the thread that constructs it, and LiveData.setValue
     * needs the main thread, so construct the timer on the main thread.
     */
    public CountdownTimer() {
        handler = new TickHandler(this);
    }

    public MutableLiveData<Integer> getCountdown() {
        return countdown;
    }

    public void startCountdown(int count) {
        // Nothing in this class resets running, so only the first call on an instance starts a
        // countdown.
        if (running) return;
        running = true;
        Message message = handler.obtainMessage();
        message.arg1 = count;
        handler.sendMessage(message);
    }

    private void publishTick(int count) {
        countdown.setValue(count);
    }

    static class TickHandler extends Handler {
        WeakReference<CountdownTimer> owner;

        public TickHandler(CountdownTimer timer) {
            owner = new WeakReference<>(timer);
        }

        // Publishes the current count, then re-posts itself one second later
        // with the count decremented until it has gone below zero.
        @Override
        public void handleMessage(Message msg) {
            CountdownTimer timer = owner == null ? null : owner.get();
            int count = msg.arg1;
            if (timer != null) {
                timer.publishTick(count);
                // For example, startCountdown(2) publishes 2, 1, 0 and then -1, which stops the
                // chain.
                if (count >= 0) {
                    Message next = obtainMessage();
                    next.arg1 = count - 1;
                    sendMessageDelayed(next, 1000);
                }
            }
        }
    }

}
