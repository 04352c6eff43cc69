/*
 * Throttles attempts once the failure count reaches 4. Below that, every call is allowed. At 4 or
 * more, each call increments a running retry count. A call is allowed only when that count is a
 * multiple of the current interval, which starts at 10. Each allowed call doubles the interval, up
 * to 320, and posts ADEvent 3 with code 3001 on the main thread.
 */
package com.qq.e.comm.plugin.stream.util;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.plugin.stream.StreamAdManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ExponentialBackoff {

    private AtomicInteger failureCount;
    private AtomicInteger retryCount;
    private AtomicInteger retryInterval;

    public ExponentialBackoff() {
        this.failureCount = new AtomicInteger(0);  // ad error count
        this.retryCount = new AtomicInteger(0);    // 重试次数
        this.retryInterval = new AtomicInteger(10); // 重试间隔
    }

    public boolean shouldAttempt() {
        boolean allowed = true;
        if (this.failureCount.get() >= 4) {
            // This warning repeats on every call while the failure count is exactly 4, and stops
            // once it is higher.
            if (this.failureCount.get() == 4) {
                StreamLog.warn("ErrorExponentialCheck", "retry:" + this.retryCount.get() + " interval:" + this.retryInterval.get());
            }
            // Because retryCount never restarts, allowed calls fall at 10, 20, 40, 80, 160 and
            // 320, then at every multiple of 320: 640, 960 and so on.
            if (this.retryCount.incrementAndGet() % this.retryInterval.get() == 0) {
                this.retryInterval.set(this.retryInterval.get() * 2 <= 320 ? this.retryInterval.get() * 2 : 320);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (StreamAdManager.adListener != null) {
                            StreamAdManager.adListener.onADEvent(new ADEvent(3, new Object[]{Integer.valueOf(3001)}));
                        }
                    }
                });
                StreamLog.warn("ErrorExponentialCheck", "retry:" + this.retryCount.get() + " reset interval:" + this.retryInterval.get());

                return allowed;
            }
            allowed = false;
        }
        return allowed;
    }

    public void recordFailure() {
        this.failureCount.incrementAndGet();
    }

    /**
     * Setting the count below 4 ends throttling but keeps retryCount and the interval; reset
     * clears all three.
     */
    public void setFailureCount(int count) {
        this.failureCount.set(count);
    }

    public void reset() {
        this.failureCount.set(0);
        this.retryCount.set(0);
        this.retryInterval.set(10);
    }

}
