/*
 * Unit of work that runs a function on the background executor or the main thread, driven by a
 * time-ordered queue of parameters. Each submit or schedule adds a Param and asks the dispatcher
 * to run the task. run takes the earliest param, executes it, calls the result or error callback,
 * requeues repeating params, and finishes by dropping itself from the dispatcher. If no error
 * occurred and the condition accepts the result, the result is scheduled on the next task, which
 * is how then and zip build chains. The task is then dispatched again if another queued param is
 * already due.
 */
package com.qq.e.comm.plugin.stream.task;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.qq.e.comm.plugin.stream.util.StreamLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Queue;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;

public class Task<P, R> implements Runnable {
    protected Function<R, Boolean> condition;
    protected Function<R, Void> resultCallback;
    protected Function<Void, Void> completeCallback;
    protected Function<Exception, Void> errorCallback;
    Runnable runnable;
    Future<?> future;
    /**
     * Delay used when scheduling next with this task's result, not for this task's own start;
     * thenWith sets it.
     */
    protected long delay;
    protected Function<P, R> function;
    /**
     * Pending params ordered by Param time, earliest first.
     */
    Queue<Param<P>> queue;
    public Exception exception;
    private Object tag;
    protected Task<R, ?> next;
    /**
     * Volatile because run writes it on a worker or main thread while getStatus may read it from
     * another thread.
     */
    protected volatile int status;
    private Dispatcher dispatcher;
    protected R result;
    public static int uiType = 100;
    public static int ioType = 101;
    private int type;

    // 10001 idle, 10002 error, 10003 done, 10004 running
    @IntDef ({ 10001, 10002, 10003, 10004 })
    @Retention (RetentionPolicy.SOURCE)
    @interface TaskStatus {
    }

    public Task() {
        this(Dispatcher.getInstance());
    }

    Task(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        type = ioType;
        status = 10001;
        result = null;
        queue = new PriorityBlockingQueue<>();
    }

    public Task(Function<P, R> function) {
        this(Dispatcher.getInstance());
        this.function = function;
    }

    int getType() {
        return type;
    }

    Task<P, R> setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        return this;
    }

    public Task<P, R> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    Object getTag() {
        return tag;
    }

    protected void finish() {
        try {
            if (dispatcher != null) {
                dispatcher.removeTask(this);
            }
            if (completeCallback != null) {
                completeCallback.apply(null);
            }
        } catch (Exception e) {
        }
    }

    void addParam(P param) {
        addParamWithType(param, 0, 0);
    }

    void addParamDelayed(P param, long delay) {
        addParamWithType(param, delay, 0);
    }

    /**
     * time is an absolute deadline that sets queue order: a param submitted at 1000 ms with delay
     * 200 gets time 1200.
     */
    void addParamWithType(P param, long delay, @Param.ParamType int type) {
        queue.offer(new Param<P>(param, System.currentTimeMillis() + delay, delay, type));
    }

    public R getResult() {
        return result;
    }

    public Task<P, R> submit(P param) {
        addParam(param);
        // Only the param that makes the queue non-empty triggers a dispatch; params added while
        // others wait rely on the re-dispatch at the end of run.
        if (queue.size() == 1) {
            Dispatcher.getInstance().dispatch(this);
        }
        return this;
    }

    public R execute(P param) throws Exception {
        if (function != null) {
            return function.apply(param);
        }
        return null;
    }

    @Override
    public void run() {
        status = 10004;
        Param<P> param = null;
        long start = System.currentTimeMillis();
        try {
            param = queue.poll();
            result = execute(param.value);
            status = 10003;
            // An exception from resultCallback is caught by the same handler, so it also marks the
            // task as failed and blocks chaining.
            if (resultCallback != null) {
                resultCallback.apply(result);
            }
        } catch (Exception e) {
            StreamLog.verbose("Task", "error:" + e.getMessage());
            e.printStackTrace();
            onError(e);
        }

        // a repeating param is queued again for its next run
        if (param != null) {
            // With delay 500 and a run that started at 2000, the param returns to the queue with
            // time 2500.
            if (param.kind == 1) {
                param.time = param.delay + start;
                queue.add(param);
            }
        }
        // finish removes this task from the dispatcher and calls completeCallback before next is
        // scheduled.
        finish();
        try {
            if (next != null && status != 10002) {
                // A null condition always chains; next is scheduled after this task's delay, with
                // the result as its param.
                if (condition == null || condition.apply(result)) {
                    next.scheduleWith(delay, result);
                }
            }
            // The result is dropped once it has been passed on.
            result = null;
        } catch (Exception e) {
            StreamLog.verbose("Task", "error:" + e.getMessage());
        } finally {
            status = 10001;
        }
        Param<P> param1 = queue.peek();
        // Re-dispatch happens only when the earliest param was already due when this run started;
        // a param due later is not scheduled here.
        if (param1 != null && (param1.time - start <= 0) && dispatcher != null)
            dispatcher.dispatchDelayed(this, 0);
    }

    public Task<P, R> setFunction(Function<P, R> function) {
        this.function = function;
        return this;
    }

    public Task<P, R> setErrorCallback(Function<Exception, Void> errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    public Task<P, R> setResultCallback(Function<R, Void> resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public Task<P, R> setCondition(Function<R, Boolean> condition) {
        this.condition = condition;
        return this;
    }

    Task<P, R> setCompleteCallback(Function<Void, Void> completeCallback) {
        this.completeCallback = completeCallback;
        return this;
    }

    public <D> Task<R, D> then(Function<R, D> function) {
        return thenWith(0, function);
    }

    <D> Task<R, D> thenWith(long delay, Function<R, D> function) {
        Task<R, D> task = new Task<>(function);
        this.delay = delay;
        // Only one successor is kept, so calling then again replaces next.
        this.next = task;
        return task;
    }

    boolean cancel() {
        boolean b = false;
        next = null;
        exception = null;
        queue.clear();
        if (dispatcher != null) {
            dispatcher.removeTask(this);
        }
        // cancel(false) does not interrupt a run already in progress; future is only assigned for
        // executor dispatches, so UI tasks return false here.
        if (future != null && future.cancel(false)) {
            b = true;
        }
        return b;
    }

    public Task<P, R> setType(int type) {
        this.type = type;
        return this;
    }

    public Task<P, R> start() {
        return submit(null);
    }

    public Task<P, R> startDelayed(long delay) {
        return scheduleWith(delay, null);
    }

    /**
     * Unlike submit, this always dispatches, and without a dispatcher the param is not queued at
     * all.
     */
    Task<P, R> scheduleWith(long delay, P param) {
        if (dispatcher != null) {
            addParamDelayed(param, delay);
            dispatcher.dispatchDelayed(this, delay);
        }
        return this;
    }

    /**
     * Status 10002 is what stops run from scheduling next; exceptions thrown by errorCallback are
     * ignored.
     */
    protected void onError(Exception e) {
        status = 10002;
        try {
            exception = e;
            if (errorCallback != null) {
                errorCallback.apply(e);
            }
        } catch (Exception e1) {
        }
    }

    public static class Param<P> implements Comparable {
        P value;
        long time;
        @ParamType
        int kind;
        long delay;

        // 0 once, 1 repeating
        @IntDef ({ 0, 1 })
        @Retention (RetentionPolicy.SOURCE)
        @interface ParamType {
        }

        @Override
        public int compareTo(@NonNull Object o) {
            return compareTime((Param<P>) o);
        }

        public Param(P value, long time, long delay, int kind) {
            this.value = value;
            this.time = time;
            this.kind = kind;
            this.delay = delay;
        }

        public int compareTime(@NonNull Param<P> param) {
            // Difference of absolute times, so a smaller time sorts first in the priority queue.
            return (int) (time - param.time);
        }
    }

    public int getStatus() {
        return status;
    }

    public <T1, T2, R2> ZippedTask<R, T1, T2, R2> zip(Function<R, T1> function1, Function<R, T2> function2,
                                                      BiTaskFunction<T1, T2, R2> biTaskFunction) {
        ZippedTask<R, T1, T2, R2> zippedTask = new ZippedTask<>(new Task<R, T1>(function1),
                new Task<R, T2>(function2), biTaskFunction);
        // The zipped task becomes the successor and receives this task's result through the normal
        // chaining in run.
        next = zippedTask;
        return zippedTask;
    }
}
