/*
 * Process-wide singleton that sends tasks either to the main-thread Handler or to a background
 * TaskExecutor, and delivers events to subscribers. Dispatched tasks stay in a list until they
 * finish or are cancelled. Each task is posted through a WeakRunnable whose identity is stored on
 * the task, so it can later be removed from the handler or the executor. Events are delivered
 * synchronously, on the posting thread, to the subscribers of the event's exact class.
 */
package com.qq.e.comm.plugin.stream.task;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.plugin.stream.util.StreamLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dispatcher {
    Handler handler;
    private TaskExecutor executor = new TaskExecutor();
    /**
     * Subscribers per event class; a queue is created on first registration and its key is kept
     * even after the queue empties.
     */
    private final Map<Class<? extends Events.Event>, ConcurrentLinkedQueue<Subscriber>> listeners;
    /**
     * Tasks that have been dispatched but not yet finished or cancelled; this strong reference
     * keeps each task reachable while the scheduled wrapper holds it only weakly.
     */
    private final List<Task> tasks = new CopyOnWriteArrayList<>();

    /**
     * Holder idiom: the instance is created lazily and thread-safely the first time getInstance
     * touches this class.
     */
    private static class DispatcherHolder {
        private static final Dispatcher instance = new Dispatcher();
    }

    private Dispatcher() {
        handler = new Handler(Looper.getMainLooper());
        listeners = new ConcurrentHashMap<>();
    }

    public static Dispatcher getInstance() {

        return DispatcherHolder.instance;
    }

    @SuppressWarnings ("unchecked")
    void register(Class<? extends Events.Event> klass, Subscriber obj) {
        synchronized (listeners) {
            if (listeners.containsKey(klass)) {
                ConcurrentLinkedQueue<Subscriber> objs = listeners.get(klass);
                // A subscriber already in the queue is only warned about, so it still receives
                // each event once.
                if (!objs.contains(obj)) {
                    objs.add(obj);
                } else {
                    StreamLog.warn("Dispatcher", " same obj register twice");
                }
            } else {

                ConcurrentLinkedQueue<Subscriber> objs = new ConcurrentLinkedQueue<>();

                objs.add(obj);
                listeners.put(klass, objs);
            }
        }

    }

    void unregister(Class<? extends Events.Event> klass, Subscriber obj) {
        synchronized (listeners) {
            if (listeners.containsKey(klass)) {
                ConcurrentLinkedQueue<Subscriber> objs = listeners.get(klass);
                objs.remove(obj);
            }
        }
    }

    /**
     * Delivery matches event.getClass() exactly, so subscribers to a superclass such as Event do
     * not get subclass events. Each onEvent runs on the caller's thread, in registration order,
     * while the listeners lock is held.
     */
    public void post(Events.Event event) {
        synchronized (listeners) {
            if (listeners.containsKey(event.getClass())) {
                ConcurrentLinkedQueue<Subscriber> objs = listeners.get(event.getClass());
                for (Subscriber obj : objs) {
                    obj.onEvent(event);
                }
            }
        }

    }

    void dispatch(Task task) {
        dispatchDelayed(task, 0);
    }

    void dispatchDelayed(Task task, long delay) {
        synchronized (tasks) {
            StreamLog.verbose("Dispatcher", "task:" + task.toString() + " start in " + delay + "ms");
            tasks.add(task);
            // setDispatcher binds the task before its type picks the target: UI tasks go to the
            // main Looper and all others go to the executor, whose future is kept so cancel can
            // stop it.
            if (task.setDispatcher(this).getType() == Task.uiType) {

                boolean result = handler.postDelayed(wrapRunnable(task), delay);
                StreamLog.verbose("Dispatcher", "task " + task.toString() + " post in UI:" + result
                        + " delay:" + delay);
            } else {
                task.future = executor.scheduleDelayed(wrapRunnable(task), delay);
                StreamLog.verbose("Dispatcher", "task " + task.toString() + " post in IO delay:" + delay);
            }
        }
    }

    /**
     * 提供按tag cancel
     */
    public void cancelTasks(Object tag) {
        synchronized (tasks) {
            StreamLog.verbose("Dispatcher", " before cancel tasks:" + tasks.size());
            // The CopyOnWriteArrayList iterator walks a snapshot, so removing matched tasks inside
            // the loop cannot throw ConcurrentModificationException.
            for (Iterator<Task> taskIterator = tasks.iterator(); taskIterator.hasNext(); ) {
                Task task = taskIterator.next();
                List<Task> deletes = new CopyOnWriteArrayList<>();
                Object taskTag = task.getTag();
                // Tasks with a null tag never match; the runnable stored by wrapRunnable is the
                // object actually queued, so removal targets it.
                if (taskTag != null && taskTag.equals(tag)) {
                    if (task.getType() == Task.ioType) {
                        task.cancel();
                        executor.remove(task.runnable == null ? task : task.runnable);
                    } else {
                        handler.removeCallbacks(task.runnable == null ? task : task.runnable);
                    }
                    deletes.add(task);
                    StreamLog.verbose("Dispatcher", "task:" + task.toString() + " cancel");

                }
                tasks.removeAll(deletes);
            }
            StreamLog.verbose("Dispatcher", " cancel done tasks:" + tasks.size());
        }

    }

    void removeTask(Task task) {
        synchronized (tasks) {
            tasks.remove(task);
            if (task.getType() == Task.uiType) {
                handler.removeCallbacks(task.runnable != null ? task.runnable : task);
            } else {
                executor.remove(task.runnable != null ? task.runnable : task);
            }
        }
    }

    /**
     * Each call replaces task.runnable, so only the most recently posted wrapper can be removed
     * later.
     */
    final WeakRunnable wrapRunnable(Task task) {
        WeakRunnable weakRunnable = new WeakRunnable(task);
        task.runnable = weakRunnable;
        return weakRunnable;
    }

    public static class WeakRunnable implements Runnable {
        private WeakReference<Runnable> ref;

        public WeakRunnable(Runnable r) {
            ref = new WeakReference<>(r);
        }

        @Override
        public void run() {
            // Once the task has been collected, the reference is dropped and every later run does
            // nothing.
            if (ref != null) {
                Runnable r = ref.get();
                if (r == null) {
                    ref = null;
                } else {
                    r.run();
                }
            }

        }
    }

}
