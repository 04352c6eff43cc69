/*
 * Scheduled executor with two core threads that run at Android background priority; Dispatcher
 * uses scheduleDelayed to run IO tasks after a delay in milliseconds.
 */
package com.qq.e.comm.plugin.stream.task;

import android.os.Process;
import android.support.annotation.NonNull;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ScheduledThreadPoolExecutor {

    TaskExecutor() {
        // A ScheduledThreadPoolExecutor does not grow past its core threads, so at most two
        // background tasks run at once.
        super(2, new PriorityThreadFactory());
    }

    static class PriorityThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new PriorityThread(r);
        }
    }

    @Override
    @NonNull
    public ScheduledFuture<?> schedule(@NonNull Runnable command, long delay, TimeUnit unit) {
        return super.schedule(command, delay, unit);
    }

    @NonNull
    ScheduledFuture<?> scheduleDelayed(@NonNull Runnable command, long delay) {
        return super.schedule(command, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return super.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    private static class PriorityThread extends Thread {
        PriorityThread(Runnable command) {
            super(command);
        }

        @Override
        public void run() {
            // The one-argument Process.setThreadPriority changes the calling thread, so it has to
            // run here on the new thread rather than in the factory.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }
}
