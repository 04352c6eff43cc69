/*
 * Keeps one lazily created, lock-guarded shared instance that passes each submitted Runnable to a
 * cached thread pool, which reuses idle threads and starts new ones when none are free.
 */
package co.melrenex.pinkbird.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {
    private static TaskRunner instance;
    private ExecutorService executor = Executors.newCachedThreadPool();

    private TaskRunner() {}

    public static TaskRunner getInstance() {
        synchronized (TaskRunner.class) {
            if (instance == null) {
                instance = new TaskRunner();
            }
        }
        return instance;
    }

    public void submit(Runnable task) {
        executor.submit(task);
    }
}
